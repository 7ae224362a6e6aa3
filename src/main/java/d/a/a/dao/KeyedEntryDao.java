package d.a.a.dao;

import androidx.room.Dao;

import app.model.KeyedEntry;

/**
 * Room DAO for KeyedEntry, the ZipLocalNotification table: the file names already known.
 */
@Dao
public interface KeyedEntryDao {
    KeyedEntry findByName(String name);

    void insert(KeyedEntry keyedEntry);

    void delete(KeyedEntry keyedEntry);
}

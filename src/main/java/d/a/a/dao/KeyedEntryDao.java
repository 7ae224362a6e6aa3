package d.a.a.dao;

import androidx.room.Dao;

import app.model.FileRecord;

/**
 * Room DAO for KeyedEntry; this interface declares no methods itself.
 */
@Dao
public interface KeyedEntryDao {
    FileRecord findByFileName(String fileName);

    void insert(FileRecord fileRecord);

    void delete(FileRecord fileRecord);
}

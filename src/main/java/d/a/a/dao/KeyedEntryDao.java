package d.a.a.dao;

import androidx.room.Dao;

/**
 * Room DAO for KeyedEntry; this interface declares no methods itself.
 */
@Dao
public interface KeyedEntryDao {
}

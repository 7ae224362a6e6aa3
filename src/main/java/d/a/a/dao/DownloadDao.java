package d.a.a.dao;

import androidx.room.Dao;

/**
 * Room DAO for DownloadObject; this interface declares no query methods.
 */
@Dao
public interface DownloadDao {
}

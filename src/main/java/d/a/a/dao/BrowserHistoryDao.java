package d.a.a.dao;

import androidx.room.Dao;

/**
 * Room DAO for BrowserHistory; this interface declares no queries itself.
 */
@Dao
public interface BrowserHistoryDao {
}

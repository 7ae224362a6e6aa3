package d.a.a.dao;

import androidx.room.Dao;

/**
 * Room DAO for DocNotification; this interface declares no methods itself.
 */
@Dao
public interface DocNotificationDao {
}

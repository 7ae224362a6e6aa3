package d.a.a.dao;

import androidx.room.Dao;

import app.model.DocNotification;

/**
 * Room DAO for DocNotification.
 */
@Dao
public interface DocNotificationDao {
    DocNotification findByFileName(String fileName);
}

/*
 * Finds one record by file name, inserts one, or deletes one; FileRecordDaoImpl supplies the SQL.
 */
package d.a.a.dao;

import androidx.room.Dao;

import app.model.FileRecord;

/**
 * Room DAO for FileRecord, the FileLocalNotification table.
 */
@Dao
public interface FileRecordDao {
    FileRecord findByFileName(String fileName);

    void insert(FileRecord fileRecord);

    void delete(FileRecord fileRecord);
}

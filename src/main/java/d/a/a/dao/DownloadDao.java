/*
 * Declares four DownloadObject operations: listing every row, finding one by title, inserting one
 * and deleting one.
 */
package d.a.a.dao;

import androidx.room.Dao;

import java.util.List;

import app.model.DownloadObject;

/**
 * Room DAO for DownloadObject.
 */
@Dao
public interface DownloadDao {
    List<DownloadObject> selectAll();

    DownloadObject findByTitle(String title);

    void insert(DownloadObject downloadObject);

    void delete(DownloadObject downloadObject);
}

/*
 * Declares two operations on browser history: reading every stored row and inserting one.
 */
package d.a.a.dao;

import androidx.room.Dao;

import java.util.List;

import app.model.BrowserHistory;

/**
 * Room DAO for BrowserHistory.
 */
@Dao
public interface BrowserHistoryDao {
    List<BrowserHistory> getAll();

    void insert(BrowserHistory browserHistory);
}

/*
 * Implements BrowserHistoryDao over a RoomDatabase, working on the BrowserHistoryModel table with
 * columns mName and mUrl. The constructor builds the SQL adapters once. insert runs the insertion
 * adapter inside a transaction, and getAll reads the whole table through a cursor and rebuilds one
 * BrowserHistory for each row.
 */
package d.a.a.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import app.model.BrowserHistory;

public final class BrowserHistoryDaoImpl implements BrowserHistoryDao {
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<BrowserHistory> __insertionAdapterOfBrowserHistory;

  public final EntityDeletionOrUpdateAdapter<BrowserHistory> __deletionAdapterOfBrowserHistory;

  public BrowserHistoryDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBrowserHistory = new EntityInsertionAdapter<BrowserHistory>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint clash, such as a repeated primary key, fail the statement
        // and throw instead of replacing the stored row.
        return "INSERT OR ABORT INTO `BrowserHistoryModel` (`mName`,`mUrl`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BrowserHistory value) {
        // bindString does not accept null, so each null field is bound as SQL NULL instead.
        if (value.name == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.name);
        }
        if (value.url == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.url);
        }
      }
    };
    this.__deletionAdapterOfBrowserHistory = new EntityDeletionOrUpdateAdapter<BrowserHistory>(__db) {
      @Override
      public String createQuery() {
        // Matches rows by mUrl alone; the name plays no part in deletion.
        return "DELETE FROM `BrowserHistoryModel` WHERE `mUrl` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BrowserHistory value) {
        if (value.url == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.url);
        }
      }
    };
  }

  public void insert(BrowserHistory browserHistory) {
    __db.assertNotSuspendingTransaction();
    // endTransaction in the finally block commits only if setTransactionSuccessful was reached; if
    // insert throws, the insert is rolled back and the exception propagates.
    __db.beginTransaction();
    try {
      __insertionAdapterOfBrowserHistory.insert(browserHistory);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  public List<BrowserHistory> getAll() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM BrowserHistoryModel", 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once, before the loop; a missing column throws
      // IllegalArgumentException.
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "mName");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "mUrl");
      // An empty table yields an empty list, never null.
      final List<BrowserHistory> _result = new ArrayList<BrowserHistory>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        _result.add(new BrowserHistory(_cursor.getString(_cursorIndexOfName), _cursor.getString(_cursorIndexOfUrl)));
      }
      return _result;
    } finally {
      // Runs on both success and failure: the cursor is closed and the pooled statement is
      // returned.
      _cursor.close();
      _statement.release();
    }
  }
}

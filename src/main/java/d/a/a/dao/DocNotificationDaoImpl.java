/*
 * Implements DocNotificationDao over a RoomDatabase, working on the DocLocalNotification table
 * through its mFileName column. findByFileName binds the name into a parameterized SELECT, reads
 * at most the first row, and turns it into a DocNotification or null.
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

import app.model.DocNotification;

public final class DocNotificationDaoImpl implements DocNotificationDao {
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<DocNotification> __insertionAdapterOfDocNotification;

  public DocNotificationDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDocNotification = new EntityInsertionAdapter<DocNotification>(__db) {
      @Override
      public String createQuery() {
        // Writes only the file name; OR ABORT makes a name that is already stored as the key fail
        // and throw rather than replace the row.
        return "INSERT OR ABORT INTO `DocLocalNotification` (`mFileName`) VALUES (?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DocNotification value) {
        // A null fileName is bound as SQL NULL, because bindString does not accept null.
        if (value.fileName == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.fileName);
        }
      }
    };
    // The deletion adapter is created but never kept.
    new EntityDeletionOrUpdateAdapter<DocNotification>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `DocLocalNotification` WHERE `mFileName` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DocNotification value) {
        if (value.fileName == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.fileName);
        }
      }
    };
  }

  /**
   * Returns null when nothing matches. A null argument binds NULL, and in SQL mFileName = NULL is
   * never true, so a null argument always returns null.
   */
  public DocNotification findByFileName(String fileName) {
    final String _sql = "SELECT * FROM DocLocalNotification WHERE mFileName = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (fileName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, fileName);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "mFileName");
      final DocNotification _result;
      // Only the first row is read; any further matching rows are ignored.
      if(_cursor.moveToFirst()) {
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        _result = new DocNotification(_tmpFileName);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Closes the cursor and returns the statement to Room's pool even when reading throws.
      _cursor.close();
      _statement.release();
    }
  }
}

/*
 * Implements FileRecordDao by hand over a RoomDatabase. The constructor builds two reusable
 * statement adapters, one for insert and one for delete, each binding a FileRecord's fields;
 * findByFileName takes a pooled query on each call. Writes run in a transaction that is marked
 * successful only after the statement returns, so if the statement throws, endTransaction rolls it
 * back. All three methods block the calling thread and refuse to run inside a suspending
 * transaction.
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

import app.model.FileRecord;

/**
 * FileRecordDao over the FileLocalNotification table: path is mFileName, width mState, height the
 * notification id mId, timestamp mStopTimeInMillis.
 */
public final class FileRecordDaoImpl implements FileRecordDao {
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<FileRecord> __insertionAdapterOfFileRecord;

  public final EntityDeletionOrUpdateAdapter<FileRecord> __deletionAdapterOfFileRecord;

  public FileRecordDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFileRecord = new EntityInsertionAdapter<FileRecord>(__db) {
      @Override
      public String createQuery() {
        // With OR ABORT, a constraint clash throws; insert then skips setTransactionSuccessful, so
        // nothing is written.
        return "INSERT OR ABORT INTO `FileLocalNotification` (`mFileName`,`mState`,`mId`,`mStopTimeInMillis`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FileRecord value) {
        // bindString does not accept null, so a record needs a path to be inserted or deleted.
        stmt.bindString(1, value.path);
        stmt.bindLong(2, value.width);
        stmt.bindLong(3, value.height);
        stmt.bindLong(4, value.timestamp);
      }
    };
    this.__deletionAdapterOfFileRecord = new EntityDeletionOrUpdateAdapter<FileRecord>(__db) {
      @Override
      public String createQuery() {
        // Deletes every row with this path, not just one.
        return "DELETE FROM `FileLocalNotification` WHERE `mFileName` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FileRecord value) {
        stmt.bindString(1, value.path);
      }
    };
  }

  public FileRecord findByFileName(String fileName) {
    // The query comes from Room's pool, and release() in the finally block returns it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM FileLocalNotification WHERE mFileName = ?", 1);
    // A null name binds SQL NULL, and mFileName = NULL is never true, so the result is null.
    if (fileName == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, fileName);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Only the first row is read; further rows with the same name are ignored.
      if (!_cursor.moveToFirst()) {
        return null;
      }
      // Columns are looked up by name, so the SELECT * column order does not matter; a missing
      // column throws IllegalArgumentException.
      return new FileRecord(
          _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "mFileName")),
          _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "mState")),
          _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "mId")),
          _cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "mStopTimeInMillis")));
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  public void insert(FileRecord fileRecord) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfFileRecord.insert(fileRecord);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  public void delete(FileRecord fileRecord) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfFileRecord.handle(fileRecord);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}

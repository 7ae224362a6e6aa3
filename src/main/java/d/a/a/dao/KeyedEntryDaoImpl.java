/*
 * Stores, finds and removes single-column rows of the ZipLocalNotification table through Room. The
 * constructor builds an insertion adapter and a deletion adapter, and both bind the entry's key as
 * their only parameter. insert and delete each run their adapter inside a transaction of their
 * own. findByName runs a one-parameter SELECT and maps the first row back to a KeyedEntry. Every
 * method first asserts that it is not inside a suspending transaction.
 */
package d.a.a.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.model.KeyedEntry;

/**
 * KeyedEntryDao over the ZipLocalNotification table; key is mFileName.
 */
public final class KeyedEntryDaoImpl implements KeyedEntryDao {
  /**
   * Both adapters and every query run on this one database.
   */
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<KeyedEntry> __insertionAdapterOfKeyedEntry;

  public final EntityDeletionOrUpdateAdapter<KeyedEntry> __deletionAdapterOfKeyedEntry;

  public KeyedEntryDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfKeyedEntry = new EntityInsertionAdapter<KeyedEntry>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint conflict fail the statement rather than replace the existing
        // row.
        return "INSERT OR ABORT INTO `ZipLocalNotification` (`mFileName`) VALUES (?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, KeyedEntry value) {
        stmt.bindString(1, value.key);
      }
    };
    this.__deletionAdapterOfKeyedEntry = new EntityDeletionOrUpdateAdapter<KeyedEntry>(__db) {
      @Override
      public String createQuery() {
        // Only mFileName is matched, so every row with this key is removed; with no match the
        // table is unchanged.
        return "DELETE FROM `ZipLocalNotification` WHERE `mFileName` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, KeyedEntry value) {
        stmt.bindString(1, value.key);
      }
    };
  }

  public KeyedEntry findByName(String name) {
    // Takes a pooled query with one bind slot; the finally block below gives it back with release.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM ZipLocalNotification WHERE mFileName = ?", 1);
    // A null name binds SQL NULL, and `= NULL` matches no row, so findByName(null) returns null.
    if (name == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, name);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Reads column index 0 of the first row as the key; an empty result gives null.
      return _cursor.moveToFirst() ? new KeyedEntry(_cursor.getString(0)) : null;
    } finally {
      // Runs in finally, so the cursor is closed and the statement released even when reading
      // throws.
      _cursor.close();
      _statement.release();
    }
  }

  public void insert(KeyedEntry keyedEntry) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfKeyedEntry.insert(keyedEntry);
      // Reached only when the insert did not throw; otherwise endTransaction rolls the transaction
      // back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  public void delete(KeyedEntry keyedEntry) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The count of deleted rows that handle returns is not used.
      __deletionAdapterOfKeyedEntry.handle(keyedEntry);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}

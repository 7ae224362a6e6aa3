/*
 * Implements DownloadDao over a RoomDatabase for the DownloadObject table. The constructor
 * prepares an insertion adapter that binds all thirteen columns and a deletion adapter keyed on
 * id, and insert and delete run these inside transactions. findByTitle and selectAll both hand a
 * prepared query to the private __query helper. That helper maps each cursor row back to a
 * DownloadObject and takes charge of releasing the statement.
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

import app.model.DownloadObject;

import java.util.ArrayList;
import java.util.List;

public final class DownloadDaoImpl implements DownloadDao {
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<DownloadObject> __insertionAdapterOfDownloadObject;

  public final EntityDeletionOrUpdateAdapter<DownloadObject> __deletionAdapterOfDownloadObject;

  public DownloadDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDownloadObject = new EntityInsertionAdapter<DownloadObject>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes bind indexes 1 to 13 below; the column is spelled filesize
        // while the field is fileSize. OR ABORT makes a primary-key clash, such as a second object
        // still at the default id 0, fail and throw instead of replacing the row.
        return "INSERT OR ABORT INTO `DownloadObject` (`url`,`parentUrl`,`name`,`subname`,`mp3`,`noAudio`,`title`,`image`,`filesize`,`duration`,`isCanceled`,`isDeleted`,`id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DownloadObject value) {
        // Null strings are bound as SQL NULL, because bindString does not accept null.
        if (value.url == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.url);
        }
        if (value.parentUrl == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.parentUrl);
        }
        if (value.name == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.name);
        }
        if (value.subname == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.subname);
        }
        // Booleans are stored as the integers 1 and 0; __query reads any nonzero value back as
        // true.
        final int _tmp;
        _tmp = value.mp3 ? 1 : 0;
        stmt.bindLong(5, _tmp);
        final int _tmp_1;
        _tmp_1 = value.noAudio ? 1 : 0;
        stmt.bindLong(6, _tmp_1);
        if (value.title == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.title);
        }
        if (value.image == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.image);
        }
        stmt.bindLong(9, value.fileSize);
        if (value.duration == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.duration);
        }
        final int _tmp_2;
        _tmp_2 = value.isCanceled ? 1 : 0;
        stmt.bindLong(11, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.isDeleted ? 1 : 0;
        stmt.bindLong(12, _tmp_3);
        // The id is written explicitly, so the stored row keeps whatever id the object carries.
        stmt.bindLong(13, value.id);
      }
    };
    this.__deletionAdapterOfDownloadObject = new EntityDeletionOrUpdateAdapter<DownloadObject>(__db) {
      @Override
      public String createQuery() {
        // Deletes by id alone and ignores the object's other fields; an object whose id matches no
        // row deletes nothing.
        return "DELETE FROM `DownloadObject` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DownloadObject value) {
        stmt.bindLong(1, value.id);
      }
    };
  }

  public void insert(DownloadObject downloadObject) {
    __db.assertNotSuspendingTransaction();
    // The insert is committed only when setTransactionSuccessful is reached; if the adapter
    // throws, endTransaction in finally rolls it back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfDownloadObject.insert(downloadObject);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  public void delete(DownloadObject downloadObject) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds the id and runs the DELETE; the count of affected rows that it returns is not
      // used.
      __deletionAdapterOfDownloadObject.handle(downloadObject);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  public DownloadObject findByTitle(String title) {
    // SQLite table names ignore case, so downloadObject names the same table as DownloadObject. A
    // null title binds NULL, and title = NULL never matches in SQL, so the result is null.
    final String _sql = "SELECT * FROM downloadObject WHERE title = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (title == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, title);
    }
    // Every matching row is loaded and only the first is kept; with no ORDER BY, SQLite decides
    // which of several rows comes first.
    final List<DownloadObject> _rows = __query(_statement);
    return _rows.isEmpty() ? null : _rows.get(0);
  }

  public List<DownloadObject> selectAll() {
    return __query(RoomSQLiteQuery.acquire("SELECT * FROM DownloadObject", 0));
  }

  /**
   * Takes ownership of the statement and releases it in finally, so callers must not reuse or
   * release it themselves.
   */
  private List<DownloadObject> __query(RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indexes are resolved by column name once per query; a missing column throws
      // IllegalArgumentException.
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfParentUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "parentUrl");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfSubname = CursorUtil.getColumnIndexOrThrow(_cursor, "subname");
      final int _cursorIndexOfMp3 = CursorUtil.getColumnIndexOrThrow(_cursor, "mp3");
      final int _cursorIndexOfNoAudio = CursorUtil.getColumnIndexOrThrow(_cursor, "noAudio");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "filesize");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfIsCanceled = CursorUtil.getColumnIndexOrThrow(_cursor, "isCanceled");
      final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "isDeleted");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final List<DownloadObject> _list = new ArrayList<DownloadObject>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        final String _tmpParentUrl;
        _tmpParentUrl = _cursor.getString(_cursorIndexOfParentUrl);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpSubname;
        _tmpSubname = _cursor.getString(_cursorIndexOfSubname);
        final boolean _tmpMp3;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfMp3);
        _tmpMp3 = _tmp != 0;
        final boolean _tmpNoAudio;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfNoAudio);
        _tmpNoAudio = _tmp_1 != 0;
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpImage;
        _tmpImage = _cursor.getString(_cursorIndexOfImage);
        final long _tmpFileSize;
        _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
        final String _tmpDuration;
        _tmpDuration = _cursor.getString(_cursorIndexOfDuration);
        final boolean _tmpIsCanceled;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsCanceled);
        _tmpIsCanceled = _tmp_2 != 0;
        // Passing _tmpMp3 and _tmpNoAudio in swapped positions would exchange the two flags on
        // every loaded row.
        final DownloadObject _result = new DownloadObject(_tmpUrl,_tmpParentUrl,_tmpName,_tmpSubname,_tmpNoAudio,_tmpMp3,_tmpTitle,_tmpImage,_tmpFileSize,_tmpDuration,_tmpIsCanceled);
        // isDeleted and id are not constructor parameters, so they are assigned after the object
        // is built.
        final boolean _tmpIsDeleted;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsDeleted);
        _tmpIsDeleted = _tmp_3 != 0;
        _result.isDeleted = _tmpIsDeleted;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _result.id = _tmpId;
        _list.add(_result);
      }
      // A query with no rows yields an empty list, which findByTitle turns into null.
      return _list;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}

/*
 * Implements AppDatabase on top of a SupportSQLiteOpenHelper. createOpenHelper wires a
 * RoomOpenHelper whose delegate creates, drops and validates the five tables and stamps the schema
 * identity hash, while createInvalidationTracker lists the same five table names for change
 * observers. Each DAO getter builds its implementation once per database, using double-checked
 * locking on a volatile field. clearAllTables empties every table in one transaction, then
 * checkpoints the write-ahead log and vacuums when no outer transaction is open. Table names must
 * stay identical across the create, drop, delete, tracker and validation code.
 */
package com.example.savefromNew.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import d.a.a.dao.BrowserHistoryDao;
import d.a.a.dao.BrowserHistoryDaoImpl;
import d.a.a.dao.KeyedEntryDao;
import d.a.a.dao.KeyedEntryDaoImpl;
import d.a.a.dao.DocNotificationDao;
import d.a.a.dao.DocNotificationDaoImpl;
import d.a.a.dao.DownloadDao;
import d.a.a.dao.DownloadDaoImpl;
import d.a.a.dao.FileRecordDaoImpl;
import d.a.a.dao.FileRecordDao;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Each of the five DAO fields is volatile, so a thread reading it outside the lock sees either
   * null or a fully constructed DAO. The double-checked getters below depend on this.
   */
  public volatile DownloadDao downloadObjectDao;

  public volatile BrowserHistoryDao browserHistoryDao;

  public volatile DocNotificationDao docLocalNotificationDao;

  public volatile FileRecordDao fileLocalNotificationDao;

  public volatile KeyedEntryDao zipLocalNotificationDao;

  @Override
  public void clearAllTables() {
    // Room rejects this call on the main thread unless main-thread queries were allowed when the
    // database was built.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All five deletes commit together. If any of them throws, setTransactionSuccessful is
      // skipped and endTransaction in finally rolls the whole batch back. No foreign keys are
      // declared, so the delete order does not matter.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `DownloadObject`");
      _db.execSQL("DELETE FROM `FileLocalNotification`");
      _db.execSQL("DELETE FROM `DocLocalNotification`");
      _db.execSQL("DELETE FROM `ZipLocalNotification`");
      _db.execSQL("DELETE FROM `BrowserHistoryModel`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The full checkpoint copies write-ahead-log pages back into the main file so the VACUUM
      // below can shrink it. The returned cursor is closed at once because only the side effect is
      // wanted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so the vacuum is skipped when the caller still
      // holds an outer transaction around this call.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because there are no FTS shadow tables or views. Only the five names
    // listed can be observed, so a new entity's table must be added here or observing it fails.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "DownloadObject","FileLocalNotification","DocLocalNotification","ZipLocalNotification","BrowserHistoryModel");
  }

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // RoomOpenHelper uses version 5 to decide between creating, migrating or simply opening the
    // file. Of the two hashes passed after the delegate, the first must equal the value stored in
    // room_master_table, and RoomOpenHelper also accepts the second.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(5) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // IF NOT EXISTS lets this run against a file that already has the tables. Each column's
        // NOT NULL flag here must match its notNull flag in onValidateSchema, so the two must
        // change together.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `DownloadObject` (`url` TEXT, `parentUrl` TEXT, `name` TEXT, `subname` TEXT, `mp3` INTEGER NOT NULL, `noAudio` INTEGER NOT NULL, `title` TEXT, `image` TEXT, `filesize` INTEGER NOT NULL, `duration` TEXT, `isCanceled` INTEGER NOT NULL, `isDeleted` INTEGER NOT NULL, `id` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Keyed by mFileName, so this table holds at most one row per file name; the doc and zip
        // tables below hold nothing but that key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `FileLocalNotification` (`mFileName` TEXT NOT NULL, `mState` INTEGER NOT NULL, `mId` INTEGER NOT NULL, `mStopTimeInMillis` INTEGER NOT NULL, PRIMARY KEY(`mFileName`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `DocLocalNotification` (`mFileName` TEXT NOT NULL, PRIMARY KEY(`mFileName`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ZipLocalNotification` (`mFileName` TEXT NOT NULL, PRIMARY KEY(`mFileName`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `BrowserHistoryModel` (`mName` TEXT, `mUrl` TEXT NOT NULL, PRIMARY KEY(`mUrl`))");
        // Room's bookkeeping table stores the identity hash in row 42. If that stored hash matches
        // neither hash given to RoomOpenHelper when the file is opened, Room refuses the file.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '17e46d2a8ec0caf14ae66d50a8bc0857')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `DownloadObject`");
        _db.execSQL("DROP TABLE IF EXISTS `FileLocalNotification`");
        _db.execSQL("DROP TABLE IF EXISTS `DocLocalNotification`");
        _db.execSQL("DROP TABLE IF EXISTS `ZipLocalNotification`");
        _db.execSQL("DROP TABLE IF EXISTS `BrowserHistoryModel`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        // Called once a brand-new file's tables exist, and forwards to the callbacks registered on
        // the database.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set before the invalidation tracker is initialized on this connection and
        // before callbacks run, so both work with the open database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Clears FTS sync triggers ahead of the migration steps; onPostMigrate below adds nothing
        // afterwards.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsDownloadObject = new HashMap<String, TableInfo.Column>(13);
        _columnsDownloadObject.put("url", new TableInfo.Column("url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadObject.put("parentUrl", new TableInfo.Column("parentUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadObject.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadObject.put("subname", new TableInfo.Column("subname", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadObject.put("mp3", new TableInfo.Column("mp3", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadObject.put("noAudio", new TableInfo.Column("noAudio", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadObject.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadObject.put("image", new TableInfo.Column("image", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadObject.put("filesize", new TableInfo.Column("filesize", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadObject.put("duration", new TableInfo.Column("duration", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadObject.put("isCanceled", new TableInfo.Column("isCanceled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadObject.put("isDeleted", new TableInfo.Column("isDeleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadObject.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDownloadObject = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDownloadObject = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDownloadObject = new TableInfo("DownloadObject", _columnsDownloadObject, _foreignKeysDownloadObject, _indicesDownloadObject);
        final TableInfo _existingDownloadObject = TableInfo.read(_db, "DownloadObject");
        if (! _infoDownloadObject.equals(_existingDownloadObject)) {
          return new RoomOpenHelper.ValidationResult(false, "DownloadObject(com.example.savefromNew.model.DownloadObject).\n"
                  + " Expected:\n" + _infoDownloadObject + "\n"
                  + " Found:\n" + _existingDownloadObject);
        }
        // Four columns, all not null, with mFileName as the only key column.
        final HashMap<String, TableInfo.Column> _columnsFileLocalNotification = new HashMap<String, TableInfo.Column>(4);
        _columnsFileLocalNotification.put("mFileName", new TableInfo.Column("mFileName", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFileLocalNotification.put("mState", new TableInfo.Column("mState", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFileLocalNotification.put("mId", new TableInfo.Column("mId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFileLocalNotification.put("mStopTimeInMillis", new TableInfo.Column("mStopTimeInMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFileLocalNotification = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFileLocalNotification = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFileLocalNotification = new TableInfo("FileLocalNotification", _columnsFileLocalNotification, _foreignKeysFileLocalNotification, _indicesFileLocalNotification);
        final TableInfo _existingFileLocalNotification = TableInfo.read(_db, "FileLocalNotification");
        if (! _infoFileLocalNotification.equals(_existingFileLocalNotification)) {
          return new RoomOpenHelper.ValidationResult(false, "FileLocalNotification(com.example.savefromNew.model.FileLocalNotification).\n"
                  + " Expected:\n" + _infoFileLocalNotification + "\n"
                  + " Found:\n" + _existingFileLocalNotification);
        }
        // The doc and zip tables each expect only the key column mFileName.
        final HashMap<String, TableInfo.Column> _columnsDocLocalNotification = new HashMap<String, TableInfo.Column>(1);
        _columnsDocLocalNotification.put("mFileName", new TableInfo.Column("mFileName", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDocLocalNotification = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDocLocalNotification = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDocLocalNotification = new TableInfo("DocLocalNotification", _columnsDocLocalNotification, _foreignKeysDocLocalNotification, _indicesDocLocalNotification);
        final TableInfo _existingDocLocalNotification = TableInfo.read(_db, "DocLocalNotification");
        if (! _infoDocLocalNotification.equals(_existingDocLocalNotification)) {
          return new RoomOpenHelper.ValidationResult(false, "DocLocalNotification(com.example.savefromNew.model.DocLocalNotification).\n"
                  + " Expected:\n" + _infoDocLocalNotification + "\n"
                  + " Found:\n" + _existingDocLocalNotification);
        }
        final HashMap<String, TableInfo.Column> _columnsZipLocalNotification = new HashMap<String, TableInfo.Column>(1);
        _columnsZipLocalNotification.put("mFileName", new TableInfo.Column("mFileName", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysZipLocalNotification = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesZipLocalNotification = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoZipLocalNotification = new TableInfo("ZipLocalNotification", _columnsZipLocalNotification, _foreignKeysZipLocalNotification, _indicesZipLocalNotification);
        final TableInfo _existingZipLocalNotification = TableInfo.read(_db, "ZipLocalNotification");
        if (! _infoZipLocalNotification.equals(_existingZipLocalNotification)) {
          return new RoomOpenHelper.ValidationResult(false, "ZipLocalNotification(com.example.savefromNew.model.ZipLocalNotification).\n"
                  + " Expected:\n" + _infoZipLocalNotification + "\n"
                  + " Found:\n" + _existingZipLocalNotification);
        }
        // mUrl is the not-null key and mName may be null, matching the CREATE statement above.
        final HashMap<String, TableInfo.Column> _columnsBrowserHistoryModel = new HashMap<String, TableInfo.Column>(2);
        _columnsBrowserHistoryModel.put("mName", new TableInfo.Column("mName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBrowserHistoryModel.put("mUrl", new TableInfo.Column("mUrl", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBrowserHistoryModel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBrowserHistoryModel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBrowserHistoryModel = new TableInfo("BrowserHistoryModel", _columnsBrowserHistoryModel, _foreignKeysBrowserHistoryModel, _indicesBrowserHistoryModel);
        final TableInfo _existingBrowserHistoryModel = TableInfo.read(_db, "BrowserHistoryModel");
        if (! _infoBrowserHistoryModel.equals(_existingBrowserHistoryModel)) {
          return new RoomOpenHelper.ValidationResult(false, "BrowserHistoryModel(com.example.savefromNew.model.BrowserHistoryModel).\n"
                  + " Expected:\n" + _infoBrowserHistoryModel + "\n"
                  + " Found:\n" + _existingBrowserHistoryModel);
        }
        // Reached only when all five tables matched.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "17e46d2a8ec0caf14ae66d50a8bc0857", "e65be350d98166a5f11134b5789e8e68");
    // The database file name comes from the configuration, and the callback above is attached. The
    // configured factory then builds the helper that Room opens connections through.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * The unsynchronized read serves the common case. The recheck under the database's own monitor
   * ensures that concurrent first callers share a single BrowserHistoryDaoImpl.
   */
  @Override
  public BrowserHistoryDao browserHistoryDao() {
    if (browserHistoryDao != null) {
      return browserHistoryDao;
    } else {
      synchronized(this) {
        if(browserHistoryDao == null) {
          browserHistoryDao = new BrowserHistoryDaoImpl(this);
        }
        return browserHistoryDao;
      }
    }
  }

  /**
   * Same locking pattern, caching one DocNotificationDaoImpl for this database.
   */
  @Override
  public DocNotificationDao docLocalNotificationDao() {
    if (docLocalNotificationDao != null) {
      return docLocalNotificationDao;
    } else {
      synchronized(this) {
        if(docLocalNotificationDao == null) {
          docLocalNotificationDao = new DocNotificationDaoImpl(this);
        }
        return docLocalNotificationDao;
      }
    }
  }

  /**
   * Same locking pattern, caching one DownloadDaoImpl for this database.
   */
  @Override
  public DownloadDao downloadObjectDao() {
    if (downloadObjectDao != null) {
      return downloadObjectDao;
    } else {
      synchronized(this) {
        if(downloadObjectDao == null) {
          downloadObjectDao = new DownloadDaoImpl(this);
        }
        return downloadObjectDao;
      }
    }
  }

  /**
   * Same locking pattern, caching one FileRecordDaoImpl for this database.
   */
  @Override
  public FileRecordDao fileLocalNotificationDao() {
    if (fileLocalNotificationDao != null) {
      return fileLocalNotificationDao;
    } else {
      synchronized(this) {
        if(fileLocalNotificationDao == null) {
          fileLocalNotificationDao = new FileRecordDaoImpl(this);
        }
        return fileLocalNotificationDao;
      }
    }
  }

  /**
   * Returns a KeyedEntryDao backed by a single KeyedEntryDaoImpl, created under the same locking
   * pattern.
   */
  @Override
  public KeyedEntryDao zipLocalNotificationDao() {
    if (zipLocalNotificationDao != null) {
      return zipLocalNotificationDao;
    } else {
      synchronized(this) {
        if(zipLocalNotificationDao == null) {
          zipLocalNotificationDao = new KeyedEntryDaoImpl(this);
        }
        return zipLocalNotificationDao;
      }
    }
  }
}

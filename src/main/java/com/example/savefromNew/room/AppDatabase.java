/*
 * Declares the Room database holding five entity tables at schema version 5, with one DAO getter
 * per table. AppDatabase_Impl supplies the table SQL, the schema checks and lazily built DAO
 * instances.
 */
package com.example.savefromNew.room;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import app.model.BrowserHistory;
import app.model.DocNotification;
import app.model.DownloadObject;
import app.model.FileRecord;
import app.model.KeyedEntry;

import d.a.a.dao.BrowserHistoryDao;
import d.a.a.dao.KeyedEntryDao;
import d.a.a.dao.DocNotificationDao;
import d.a.a.dao.DownloadDao;
import d.a.a.dao.FileRecordDao;

/**
 * Version 5 must match the RoomOpenHelper.Delegate version in AppDatabase_Impl.
 */
@Database(entities = {DownloadObject.class, FileRecord.class, DocNotification.class, KeyedEntry.class, BrowserHistory.class}, version = 5, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {
    public abstract DownloadDao downloadObjectDao();

    public abstract BrowserHistoryDao browserHistoryDao();

    public abstract DocNotificationDao docLocalNotificationDao();

    public abstract FileRecordDao fileLocalNotificationDao();

    public abstract KeyedEntryDao zipLocalNotificationDao();
}

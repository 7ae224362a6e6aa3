/*
 * Abstract Room database type through which callers reach the data access objects for pages, the
 * queue, files, settings and bookmarks. Each accessor is abstract, so the concrete subclass
 * supplies the DAO instances.
 */
package com.example.savefromNew.common.db

import androidx.room.RoomDatabase
import app.main.core.data.db.page.PageDao
import app.main.core.data.db.queue.QueueDao
import app.main.core.data.db.file.FileDao
import app.main.core.data.db.settings.SettingsDao
import app.main.core.data.db.bookmark.BookmarkDao

abstract class Database:RoomDatabase () {

    abstract fun pageDao(): PageDao

    abstract fun queueDao (): QueueDao

    abstract fun fileDao (): FileDao

    abstract fun settingsDao (): SettingsDao

    abstract fun bookmarkDao (): BookmarkDao

}

/*
 * Checks that the Room DAOs insert, find and delete rows, using an in-memory database that keeps
 * nothing after the run.
 */
package com.example.savefromNew.room

import androidx.room.Room
import org.robolectric.RuntimeEnvironment
import app.model.DownloadObject
import app.model.FileRecord
import app.model.KeyedEntry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppDatabaseTest {
    /**
     * JUnit creates a new instance for each test, so each test gets its own empty database;
     * main-thread queries are allowed because the DAO calls run directly on the test thread.
     */
    private val db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase::class.java)
        .allowMainThreadQueries().build()

    @Test
    fun downloadAndNotificationRowsRoundTrip() {
        val downloads = db.downloadObjectDao()
        val download = DownloadObject("http://h/v.mp4", "http://h/", "v.mp4", "720p", false, false, "Video", null, 42L, "1:00", false)
        // The id is set before insert, so the row keeps 7 instead of getting a generated one, as
        // the lookup by title then checks.
        download.id = 7
        downloads.insert(download)
        val found = downloads.findByTitle("Video")
        assertEquals(7, found.id)
        assertEquals(42L, found.fileSize)
        assertEquals(listOf("v.mp4"), downloads.selectAll().map { it.name })
        downloads.delete(found)
        // After delete, the lookup returns null rather than throwing.
        assertNull(downloads.findByTitle("Video"))

        val notifications = db.fileLocalNotificationDao()
        // The third constructor value is what the DAO later returns as height.
        notifications.insert(FileRecord("v.mp4", 126712, 99, 5L))
        assertEquals(99, notifications.findByFileName("v.mp4").height)
        notifications.delete(notifications.findByFileName("v.mp4"))
        assertNull(notifications.findByFileName("v.mp4"))

        val known = db.zipLocalNotificationDao()
        known.insert(KeyedEntry("a.zip"))
        assertEquals("a.zip", known.findByName("a.zip").key)
        // A fresh KeyedEntry with the same name is enough to delete the row, since Room matches
        // deleted rows by primary key.
        known.delete(KeyedEntry("a.zip"))
        assertNull(known.findByName("a.zip"))
    }
}

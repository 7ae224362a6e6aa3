/*
 * Robolectric tests for the app's local reminders and push notifications. Each test drives a
 * scheduler, receiver, router or messaging service directly. It then reads the shadow alarm and
 * notification managers to check what was scheduled or posted. Alarms are inspected through their
 * saved PendingIntents, and a notification's tap target is read through opened, which also
 * requires that it open MainActivity. External storage is mounted before every test because
 * several receivers look at files.
 */
package com.example.savefromNew.broadcastReceiver

import com.example.savefromNew.idle
import com.example.savefromNew.mountExternalStorage
import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import app.analytics.NotifIntentRouter
import app.analytics.RetentionScheduler
import com.example.savefromNew.activity.MainActivity
import com.example.savefromNew.service.FCMService
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import java.io.File
import java.nio.file.Files
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class RemindersTest {
    /**
     * Getters, so each access takes a fresh shadow of the system service; the shadow records every
     * alarm set and notification posted during the test.
     */
    private val app = RuntimeEnvironment.getApplication()
    private val alarms get() = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
    private val notifications get() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    @Before
    fun mount() = mountExternalStorage()

    /** The intent the notification opens; it must target MainActivity. */
    private fun opened(n: Notification): Intent {
        // savedIntent is the Intent wrapped in the notification's PendingIntent, that is, what a
        // tap would deliver; the !! fails the test if that intent has no explicit component.
        val intent = shadowOf(n.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        return intent
    }

    @Test
    fun retentionRemindersAfterOneSevenAndTwentyEightDays() {
        // as MainActivity.onCreate sets them up
        val scheduler = RetentionScheduler(app)
        // Delays are in milliseconds, keyed by request code: 86400000 is one day, 604800000 seven
        // days and 2419200000 twenty-eight days.
        scheduler.delays.putAll(mapOf(1 to 86400000L, 2 to 604800000L, 3 to 2419200000L))
        scheduler.scheduleNotification(app, false, 0, null, -1L)
        idle()
        // Alarms are set relative to the install time the scheduler stores in preferences, so the
        // expected trigger times are built from it: with install time T, request code 2 fires at T
        // + 604800000.
        val installed = app.getSharedPreferences("shared_prefs_events", Context.MODE_PRIVATE)
            .getLong("app_instaleed_time", 0L)
        // Pairs are compared as a set, so the order in which the alarms were registered does not
        // matter.
        val set = alarms.scheduledAlarms.map { shadowOf(it.operation).requestCode to it.triggerAtTime }.toSet()
        assertEquals(setOf(1 to installed + 86400000L, 2 to installed + 604800000L, 3 to installed + 2419200000L), set)
        // Only the first alarm's intent is checked; it must go to the local notification receiver
        // with the retention action.
        val intent = shadowOf(alarms.scheduledAlarms[0].operation).savedIntent
        assertEquals(LocalNotificationBroadcastReceiver::class.java.name, intent.component!!.className)
        assertEquals("retention", intent.action)
    }

    @Test
    fun perFileReminderOpensMainActivityWithTheFile() {
        // The second constructor argument becomes the PendingIntent request code; the state code
        // and file name passed here must come back unchanged as extras of the notification's tap
        // intent.
        RetentionScheduler(app, 4242).scheduleNotification(app, true, 66352, "clip.mp4", System.currentTimeMillis())
        idle()
        val alarm = alarms.scheduledAlarms.single()
        assertEquals(4242, shadowOf(alarm.operation).requestCode)
        // The per-file reminder is a repeating alarm with a one-day interval.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval)
        // the alarm goes off: the receiver gets the extras the scheduler set
        LocalNotificationBroadcastReceiver().onReceive(app, shadowOf(alarm.operation).savedIntent)

        // The receiver posts under notification id 1 and builds the text from the file name extra.
        val n = notifications.getNotification(1)
        assertEquals("clip.mp4 is downloaded. Tap to open it.", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        val intent = opened(n)
        assertEquals(66352, intent.getIntExtra("local_notif_state", 0))
        assertEquals("clip.mp4", intent.getStringExtra("local_notif_file_name"))
    }

    @Test
    fun unfinishedViewingReminderForADeletedFileStartsNoPlayer() {
        // The tap names a file that does not exist in the mounted storage.
        val tap = Intent().putExtra("local_notif_state", 9462).putExtra("local_notif_file_name", "gone.mp4")
        val main = Robolectric.buildActivity(android.app.Activity::class.java).get() // the router's caller
        // With every optional argument null or false, only the intent and the caller decide where
        // the tap is routed.
        NotifIntentRouter().routeNotificationIntent(tap, main, null, null, null, null, false)
        // Null means the router started no activity for the missing file.
        assertNull(shadowOf(main).nextStartedActivity)
    }

    @Test
    fun rediscoverThisDayShowsLastYearsImages() {
        // the device layout /storage/emulated/0: the receiver scans from /storage
        val ext = Files.createTempDirectory("rd").resolve("storage/emulated/0")
        // Pointing external storage at a temp tree ending in storage/emulated/0 gives the scan a
        // real storage directory two levels up, inside the temp directory.
        ShadowEnvironment.setExternalStorageDirectory(ext)
        val dir = File(ext.toFile(), "DCIM").apply { mkdirs() }
        // The three files dated exactly one year back must be found, while today.jpg keeps its
        // current modification time and must be left out.
        val yearAgo = Calendar.getInstance().apply { add(Calendar.YEAR, -1) }.timeInMillis
        val paths = (1..3).map { File(dir, "p$it.jpg").apply { writeText("x"); setLastModified(yearAgo) }.path }
        File(dir, "today.jpg").writeText("x")

        RediscoverDayBroadcastReceiver().onReceive(app, Intent("rediscover"))

        val intent = opened(notifications.getNotification(1))
        assertEquals(363421, intent.getIntExtra("local_notif_state", 0))
        // Compared as sets, so the order of the scan does not matter.
        assertEquals(paths.toSet(), intent.getStringArrayListExtra("images")!!.toSet())
    }

    @Test
    fun newWhatsAppImagesNotification() {
        val dir = File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/WhatsApp Images").apply { mkdirs() }
        // Modified one minute ago, so the receiver should count it as a new image.
        val img = File(dir, "IMG-1.jpg").apply { writeText("x"); setLastModified(System.currentTimeMillis() - 60000) }

        WhatsAppBroadcastReceiver().onReceive(app, Intent())

        // The tap intent carries the action, a state code and the paths of the new images, here
        // just the one file.
        val intent = opened(notifications.getNotification(1))
        assertEquals("whats_app", intent.action)
        assertEquals(798234, intent.getIntExtra("local_notif_state", 0))
        assertEquals(listOf(img.path), intent.getStringArrayListExtra("image_paths"))
    }

    @Test
    fun pushMessageIsShownWithTitleAndBody() {
        // a notification message as FCM delivers it ("gcm.n.e" = 1 marks the notification payload)
        val bundle = Bundle().apply {
            putString("gcm.n.e", "1")
            putString("gcm.notification.title", "Hello")
            putString("gcm.notification.body", "New features")
        }
        // setupService creates the service, and the message must lead to exactly one notification,
        // which single() enforces.
        Robolectric.setupService(FCMService::class.java).onMessageReceived(RemoteMessage(bundle))

        val n = notifications.allNotifications.single()
        // The message names no channel, so the notification must use the channel id asserted here.
        assertEquals("com.inc_3205.vdpfilemanager", n.channelId)
        assertEquals("Hello", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("New features", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
    }
}

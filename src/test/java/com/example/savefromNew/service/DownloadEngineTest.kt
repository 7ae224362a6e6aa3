/*
 * Robolectric tests for downloading, converting and the download queue, with downloads served by a
 * local HTTP server on a free port. Tests start DownloadService or ConverterService the way
 * MainActivity does. They then poll the main looper with await until a broadcast, notification or
 * state change appears, and check the saved files, notifications and shared preferences. The
 * download-in-progress flag in preferences is shared with MainActivity's queue, which starts the
 * next item only while the flag is off. Each test stops its server in finally, so the port is
 * released even when an assertion fails.
 */
package com.example.savefromNew.service

import com.example.savefromNew.mountExternalStorage
import android.app.NotificationManager
import android.content.ComponentName
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Environment
import android.os.Looper
import app.analytics.classifySource
import app.model.AppInfo
import app.model.DownloadObject
import app.network.NetworkChangeReceiver
import com.example.savefromNew.App
import com.example.savefromNew.activity.MainActivity
import com.savefrom.gp.R
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowNetworkInfo
import java.io.File
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.random.Random

@RunWith(RobolectricTestRunner::class)
class DownloadEngineTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun mount() = mountExternalStorage()

    /** Idles the main looper until [done] holds, for at most [seconds]. */
    private fun await(seconds: Int, done: () -> Boolean) {
        // Work from the service threads reaches the test through tasks posted to the main looper,
        // so the loop idles and sleeps 20 ms between checks. The last idle runs tasks posted after
        // the condition turned true. Example: await(15) returns at most about 15000 ms after the
        // call.
        val deadline = System.currentTimeMillis() + seconds * 1000L
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Registers a receiver for action and returns a getter for the last intent it received, which
     * is null until one arrives; each call adds another receiver.
     */
    private fun catchBroadcast(action: String): () -> Intent? {
        var got: Intent? = null
        app.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(c: Context, i: Intent) { got = i }
        }, IntentFilter(action))
        return { got }
    }

    /** Serves [body] at /v.mp4, or a 404 when it is null. */
    private fun serve(body: ByteArray?) = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        // Port 0 lets the system pick a free port, which is read back through address.port. A
        // length of -1 sends the 404 with no body, while the 200 declares the exact body size.
        createContext("/v.mp4") { ex ->
            if (body == null) { ex.sendResponseHeaders(404, -1); ex.close() }
            else { ex.sendResponseHeaders(200, body.size.toLong()); ex.responseBody.use { it.write(body) } }
        }
        start()
    }

    /** Runs DownloadService on /v.mp4 of [server] as MainActivity.processDownloadQueue starts it. */
    private fun download(server: HttpServer, title: String, mp3: Boolean = false): DownloadService {
        // The title and the mp4 format become the saved file name, and the mp3 flag asks for
        // conversion; the url points at the local server.
        val downloadObject = DownloadObject("http://127.0.0.1:${server.address.port}/v.mp4",
            "https://www.youtube.com/watch?v=1", "mp4", "720", false, mp3, title, null, 0L, "0:10", false)
        val start = Intent(app, DownloadService::class.java).setAction("service_start_action")
            .putExtra("current_download_object", downloadObject)
        // create and startCommand run onCreate and onStartCommand with start id 1; callers use the
        // returned service to check whether it stopped itself.
        return Robolectric.buildService(DownloadService::class.java, start).create().startCommand(0, 1).get()
    }

    /** A WAV file of one second of 8 kHz mono 16-bit silence. */
    private fun wav(): ByteArray {
        // Laid out per the WAV format: a 44-byte header, then 8000 samples of 2 bytes each.
        val samples = 8000
        val wav = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN)
        // The RIFF size is 36 plus the data size. The fmt chunk is 16 bytes: PCM (format 1), one
        // channel, 8000 Hz, 16000 bytes per second, 2-byte frames of 16 bits. The data bytes are
        // never written, so they stay zero, which is silence.
        wav.put("RIFF".toByteArray()).putInt(36 + samples * 2).put("WAVEfmt ".toByteArray())
            .putInt(16).putShort(1).putShort(1).putInt(8000).putInt(16000).putShort(2).putShort(16)
            .put("data".toByteArray()).putInt(samples * 2)
        return wav.array()
    }

    private val notifications get() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    @Test
    fun downloadServiceSavesFileAndPostsCompleteNotification() {
        // A seeded Random gives the same 300000 bytes on every run, so the saved file can be
        // compared byte for byte.
        val body = Random(1).nextBytes(300_000)
        val server = serve(body)
        try {
            val finished = catchBroadcast("intent_filter_broadcast_download_finished")
            download(server, "clip")
            await(15) { finished() != null }

            val done = finished()
            assertNotNull("no download_finished broadcast", done)
            @Suppress("DEPRECATION")
            assertEquals("clip.mp4", done!!.getParcelableExtra<DownloadObject>("download_object")!!.title)
            val file = File(Environment.getExternalStorageDirectory(), "DownloadHelper/clip.mp4")
            assertArrayEquals(body, file.readBytes())

            // The service posts its notification under id 2355. Its tap opens the file with
            // ACTION_VIEW through the content provider, where external storage appears as the
            // external path.
            val n = notifications.getNotification(2355)
            assertEquals(app.getString(R.string.download_complete), n.extras.getCharSequence("android.text").toString())
            val open = shadowOf(n.contentIntent).savedIntent
            assertEquals(Intent.ACTION_VIEW, open.action)
            assertEquals("video/mp4", open.type)
            assertEquals("content://com.savefrom.gp.provider/external/DownloadHelper/clip.mp4", open.data.toString())
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun converterServiceTurnsWavIntoMp3() {
        val dir = File(Environment.getExternalStorageDirectory(), "Music").apply { mkdirs() }
        val src = File(dir, "tone.wav").apply { writeBytes(wav()) }
        // filesForConverting is a shared static list that the service drains, so it is cleared to
        // queue just this file, and an empty list marks completion.
        App.filesForConverting.clear()
        App.filesForConverting.add(AppInfo("tone.wav", 0, src.path, "Music/tone.wav", "wav", src.length(), 0, ""))

        Robolectric.buildService(ConverterService::class.java, Intent(app, ConverterService::class.java))
            .create().startCommand(0, 1)
        await(20) { App.filesForConverting.isEmpty() }

        // The output name gets a numeric suffix, so the test matches it by pattern and requires
        // exactly one non-empty mp3.
        val mp3 = dir.listFiles()!!.filter { it.name.matches(Regex("tone_\\d+\\.mp3")) }
        assertEquals(1, mp3.size)
        assertTrue(mp3[0].length() > 0)
    }

    @Test
    fun failedDownloadLetsTheNextOneStart() {
        val server = serve(null)
        try {
            // the server answers 404; then the storage is unmounted while the download is set up
            for (unmount in listOf(false, true)) {
                if (unmount) ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED)
                // The flag is set to true before each run and read back with true as the default,
                // so the assertion passes only when the service itself writes false.
                app.getSharedPreferences("shared_prefs_events", Context.MODE_PRIVATE).edit()
                    .putBoolean("shared_prefs_is_download_in_progress", true).commit()
                val service = download(server, "gone")
                // isStoppedBySelf records a call to stopSelf, which the service must make after
                // both kinds of failure.
                await(15) { shadowOf(service).isStoppedBySelf }
                assertTrue(shadowOf(service).isStoppedBySelf)
                // MainActivity.processDownloadQueue starts the next item only while this is off
                assertFalse(app.getSharedPreferences("shared_prefs_events", Context.MODE_PRIVATE)
                    .getBoolean("shared_prefs_is_download_in_progress", true))
            }
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun downloadKeepsANumberedCopyWhenAnEarlierOneWasDeleted() {
        val body = "second".toByteArray()
        val server = serve(body)
        try {
            val dir = File(Environment.getExternalStorageDirectory(), "DownloadHelper").apply { mkdirs() }
            File(dir, "clip.mp4").writeText("first")
            // Existing files must not be overwritten: clip(2).mp4 must keep its text, and the new
            // download is read under whatever name the broadcast reports.
            File(dir, "clip(2).mp4").writeText("third") // clip(1).mp4 was deleted
            val finished = catchBroadcast("intent_filter_broadcast_download_finished")
            download(server, "clip")
            await(15) { finished() != null }

            assertEquals("third", File(dir, "clip(2).mp4").readText())
            @Suppress("DEPRECATION")
            val name = finished()!!.getParcelableExtra<DownloadObject>("download_object")!!.title
            assertArrayEquals(body, File(dir, name).readBytes())
        } finally {
            server.stop(0)
        }
    }

    /** MainActivity whose service starts throw while [background] is set, as Android refuses them for an app in the background. */
    class QueueActivity : MainActivity() {
        var background = false
        /**
         * Throwing here mimics the exception the platform raises for a background start, and
         * processDownloadQueue must not propagate it.
         */
        override fun startService(service: Intent): ComponentName? {
            if (background) throw IllegalStateException("Not allowed to start service: app is in background")
            return super.startService(service)
        }
    }

    @Test
    fun queueStartsOneDownloadAtATimeAndKeepsAHeadThatDidNotStart() {
        // setup runs the full lifecycle; services started on the way are drained so that only the
        // queue's own starts are counted.
        val main = Robolectric.buildActivity(QueueActivity::class.java).setup().get()
        while (shadowOf(main).nextStartedService != null) Unit
        // Port 1 is never contacted, because the shadow only records started services.
        fun item(title: String) = DownloadObject("http://127.0.0.1:1/$title.mp4",
            "https://www.youtube.com/watch?v=1", "mp4", "720", false, false, title, null, 0L, "0:10", false)
        val a = item("a")
        val b = item("b")
        main.downloadQueue.addAll(listOf(a, b))

        // a download finishes while the app is in the background: the next one cannot start yet
        main.background = true
        main.processDownloadQueue()
        // A head that failed to start stays at the front of the queue, and nothing is dropped.
        assertEquals(listOf(a, b), main.downloadQueue)

        // in front again, a starts; b waits, also when the queue runs again before a's first report
        main.background = false
        main.processDownloadQueue()
        main.processDownloadQueue()
        // Each nextStartedService call removes one recorded start, so the sequence ends at the
        // first null and lists every start once.
        val starts = generateSequence { shadowOf(main).nextStartedService }.toList()
        assertEquals(listOf("a"), starts.map {
            @Suppress("DEPRECATION")
            it.getParcelableExtra<DownloadObject>("current_download_object")!!.title
        })
        // The second run starts nothing while a is in progress, so b stays queued.
        assertEquals(listOf(b), main.downloadQueue)
    }

    @Test
    fun mp3DownloadNotificationOpensTheMp3() {
        val server = serve(wav()) // ffmpeg reads the format from the content, not the .mp4 name
        try {
            download(server, "song", mp3 = true)
            // Notification 2355 may exist before the download completes, so the wait is for its
            // text to reach download_complete; the ?. chain tolerates a notification that is not
            // posted yet.
            await(20) { notifications.getNotification(2355)?.extras?.getCharSequence("android.text")?.toString() == app.getString(R.string.download_complete) }
            // single() also requires the mp3 to be the only file left in the folder, and the
            // notification's title and tap target must point at it with an audio type.
            val mp3 = File(Environment.getExternalStorageDirectory(), "DownloadHelper").listFiles()!!.single()
            assertTrue(mp3.name.matches(Regex("song_\\d+\\.mp3")))
            val n = notifications.getNotification(2355)
            assertEquals(mp3.name, n.extras.getCharSequence("android.title").toString())
            val open = shadowOf(n.contentIntent).savedIntent
            assertEquals("audio/*", open.type)
            assertEquals("content://com.savefrom.gp.provider/external/DownloadHelper/${mp3.name}", open.data.toString())
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun networkLossDuringDownloadSendsStop() {
        // Marks a download as running, and both Wi-Fi and mobile are then reported disconnected,
        // so the connectivity change must send the stop broadcast.
        app.getSharedPreferences("shared_prefs_events", Context.MODE_PRIVATE).edit()
            .putBoolean("shared_prefs_is_download_in_progress", true).commit()
        val cm = shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        for (type in listOf(ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE)) {
            cm.setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, NetworkInfo.State.DISCONNECTED))
        }
        val stop = catchBroadcast("intent_filter_broadcast_stop_download")
        @Suppress("DEPRECATION")
        NetworkChangeReceiver().onReceive(app, Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        // The broadcast is delivered through the main looper, so the looper is idled before the
        // result is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(stop())
    }

    @Test
    fun classifySourceRules() {
        // Each case passes the url as the assertion message, so a failure names the url. The
        // expected labels come from the host rules, and a web url that matches no rule maps to
        // other.
        mapOf(
            "https://m.youtube.com/watch?v=1" to "101",
            "https://youtu.be/abc" to "101",
            "https://www.google.com/search?q=youtube.com" to "se", // earlier branch wins
            "https://www.pornhub.com/v" to "xxx",
            "https://dai.ly/x7" to "da",
            "https://twitter.com/a" to "tw",
            "https://www.instagram.com/p/1" to "in",
            "https://example.org/page" to "other",
            "about:blank" to "about:blank", // not a web url: returned unchanged
        ).forEach { (url, label) -> assertEquals(url, label, classifySource(url)) }
    }
}

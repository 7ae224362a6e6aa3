/*
 * Robolectric tests of the app's viewers: the player with its playlist, notification, mini player
 * and resume reminders, the image pager with delete, the PDF viewer, the edit upsell and the photo
 * grid. The media files are real clips made by running ffmpeg, so ExoPlayer actually prepares
 * them, and the tests advance the looper clock while polling real time until player state settles.
 * Every activity built goes into controllers so that tearDown can destroy it and release the
 * player that App holds across activities. Files that another app hands over come through test
 * content providers serving the device's Download folder.
 */
package com.example.savefromNew.activity

import com.example.savefromNew.HostDownloads
import com.example.savefromNew.mountExternalStorage
import android.app.Activity
import android.app.AlertDialog
import android.app.Notification
import android.app.NotificationManager
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.main.core.ui.images.ImagePageFragment
import app.model.AppInfo
import app.ui.holders.PhotoViewHolder
import app.ui.player.controller.ExoPlayerManager
import com.example.savefromNew.App
import com.example.savefromNew.activity.videoPlayer.VideoPlayerActivity
import com.github.barteksc.pdfviewer.PDFView
import com.google.android.exoplayer2.Player
import com.savefrom.gp.R
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowEnvironment
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ViewersTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Controllers of every activity built; tearDown destroys each and ignores failures, so player
     * and notification state don't reach the next test.
     */
    private val controllers = ArrayList<ActivityController<*>>()
    private lateinit var dir: File

    @Before
    fun setUp() {
        mountExternalStorage()
        // The DownloadHelper folder under external storage, where the media and image files are
        // written.
        dir = File(Environment.getExternalStorageDirectory(), "DownloadHelper").apply { mkdirs() }
        App.isPlaylistLoaded = false
        App.isPlayerKeptAlive = false
    }

    @After
    fun tearDown() {
        controllers.forEach { runCatching { it.pause().stop().destroy() } }
        // Failures are ignored, so a test that never made a player still tears down.
        runCatching { manager().release() }
    }

    private fun manager() = App.player as ExoPlayerManager

    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Advances the clock (ExoPlayer's threads follow it) until [ok] holds, at most 5 s real time. */
    private fun waitFor(ok: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        // Each round advances the clock 50 ms and sleeps 10 ms; the final assertTrue checks once
        // more, so a timeout fails with the condition still false.
        while (!ok() && System.currentTimeMillis() < end) { idle(50); Thread.sleep(10) }
        assertTrue(ok())
    }

    /** Three real media files made by ffmpeg, as the app's lists describe them. */
    private fun files(ext: String): ArrayList<AppInfo> {
        val src = File(dir, "src.$ext")
        // For mp3 a 10-second sine tone, and for any other extension a 1-second 64x64 test pattern
        // encoded as mpeg4.
        val input = if (ext == "mp3") arrayOf("-f", "lavfi", "-i", "sine=d=10")
        else arrayOf("-f", "lavfi", "-i", "testsrc=d=1:s=64x64", "-c:v", "mpeg4")
        // -y overwrites an earlier src, and inheritIO passes ffmpeg's errors to the test output;
        // ffmpeg must be on the PATH and must exit with 0.
        val p = ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", *input, src.path).inheritIO().start()
        assertEquals(0, p.waitFor())
        return ArrayList((0..2).map { i ->
            val f = src.copyTo(File(dir, "clip$i.$ext"), true)
            // The third argument comes back as versionName, the file's path, which the assertions
            // compare; lastModified is overwritten in the mini-player tests because the audio list
            // shows it as the duration.
            AppInfo(f.name, 0, f.absolutePath, "", ext, f.length(), f.lastModified(), "")
        })
    }

    private fun <T : Activity> launch(type: Class<T>, intent: Intent): T =
        Robolectric.buildActivity(type, intent.setClass(app, type)).also { controllers.add(it) }.setup().get()

    private fun player(files: ArrayList<AppInfo>) = launch(VideoPlayerActivity::class.java,
        Intent().putParcelableArrayListExtra("files", files).putExtra("videoPosition", 1))

    /**
     * Depth-first search of the view tree for a TextView whose text equals the string exactly.
     */
    private fun hasText(v: View, text: String): Boolean =
        (v as? TextView)?.text?.toString() == text ||
            (v is ViewGroup && (0 until v.childCount).any { hasText(v.getChildAt(it), text) })

    /** The edit button opens the "buy" dialog; its positive button shows the "coming soon" snackbar. */
    private fun assertEditUpsell(activity: Activity) {
        activity.findViewById<View>(R.id.edit).performClick()
        idle()
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // 100 ms of clock lets the posted snackbar show.
        idle(100)
        assertTrue(hasText(activity.window.decorView, activity.getString(R.string.coming_soon)))
    }

    // the playlist from the list, next / previous, mute
    @Test
    fun videoPlaylistNextPreviousAndMute() {
        val files = files("mp4")
        val activity = player(files)
        val exo = manager().exoPlayer!!
        // The player's playlist holds the list in the same order, compared by path.
        assertEquals(files.map { it.versionName }, manager().playlist!!.map { it.versionName })
        // Window indices mean something only once the timeline has all three items.
        waitFor { exo.currentTimeline.windowCount == 3 }
        assertEquals(1, exo.currentWindowIndex)
        activity.findViewById<View>(R.id.exo_next).performClick()
        // next moves from 1 to 2, and two taps on prev then step back one item each, to 0.
        assertEquals(2, exo.currentWindowIndex)
        activity.findViewById<View>(R.id.exo_prev).performClick()
        activity.findViewById<View>(R.id.exo_prev).performClick()
        assertEquals(0, exo.currentWindowIndex)
        activity.findViewById<View>(R.id.exo_prev).performClick() // first item: stays
        assertEquals(0, exo.currentWindowIndex)

        activity.findViewById<View>(R.id.volume).performClick()
        // The volume button toggles between exactly 0 and 1, with delta 0.
        assertEquals(0f, exo.volume, 0f)
        activity.findViewById<View>(R.id.volume).performClick()
        assertEquals(1f, exo.volume, 0f)
    }

    // audio plays with a media notification naming the current file
    @Test
    fun audioPlaylistPostsMediaNotification() {
        val files = files("mp3")
        player(files)
        val nm = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // Notification 1 is posted from the player's side while the clock advances, so it is
        // polled.
        waitFor { nm.getNotification(1) != null }
        val n = nm.getNotification(1)
        // The title is the file at videoPosition 1.
        assertEquals("clip1.mp3", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertNotNull(n.contentIntent)
    }

    // "collapse" hands the playing list to the main screen's mini player, whose buttons drive it
    @Test
    fun collapsedMiniPlayerControlsSharedPlayer() {
        val files = files("mp3").onEach { it.lastModified = 10_000 } // the audio list keeps the duration here
        val mainCtl = Robolectric.buildActivity(MainActivity::class.java).also { controllers.add(it) }.setup()
        val main = mainCtl.get()
        // Started for a result with request code 7848, the code the mini player later reuses to
        // reopen the player.
        main.startActivityForResult(Intent(app, VideoPlayerActivity::class.java)
            .putParcelableArrayListExtra("files", files).putExtra("videoPosition", 1), 7848)
        // Main is paused and stopped before the player is built, as when the player covers it.
        mainCtl.pause().stop()
        // The recorded request both builds the player and is the key under which its result comes
        // back.
        val request = shadowOf(main).nextStartedActivityForResult.intent
        val playerCtl = Robolectric.buildActivity(VideoPlayerActivity::class.java, request).setup()
        val exo = manager().exoPlayer!!
        waitFor { manager().currentTitle?.value == "clip1.mp3" }
        playerCtl.get().findViewById<View>(R.id.image_view_collapse_player).performClick()
        // The collapse button finishes the player with a result, read from its shadow after the
        // click.
        val result = shadowOf(playerCtl.get())
        assertTrue(playerCtl.get().isFinishing)
        playerCtl.pause().stop().destroy()
        // The result is delivered before main restarts and resumes, in the order the system uses.
        shadowOf(main).receiveResult(request, result.resultCode, result.resultIntent)
        mainCtl.restart().resume()

        fun text(id: Int) = main.findViewById<TextView>(id).text.toString()
        val layout = main.findViewById<View>(R.id.constraint_layout_collapsed_player)
        val pause = main.findViewById<View>(R.id.image_view_pause)
        val resume = main.findViewById<View>(R.id.image_view_resume)
        assertEquals(View.VISIBLE, layout.visibility)
        assertEquals("clip1.mp3", text(R.id.text_view_player_item_name))
        // 0:10 comes from lastModified, set to 10_000 ms above.
        assertEquals("0:10", text(R.id.text_view_player_item_duration))
        // Collapsing leaves the shared player playing.
        assertTrue(exo.playWhenReady)
        pause.performClick()
        assertFalse(exo.playWhenReady)
        // Pause hides itself and shows resume, and resume does the reverse below.
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(pause.visibility, resume.visibility))
        exo.seekTo(1, 7000)
        // After a seek to 7 s in window 1, the label follows on the next tick of the one-second
        // clock.
        waitFor { text(R.id.text_view_player_item_time) == "0:07" } // the one-second clock
        resume.performClick()
        assertTrue(exo.playWhenReady)
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(pause.visibility, resume.visibility))

        // Tapping the collapsed layout reopens the player with the same request code, position and
        // files.
        layout.performClick()
        val reopen = shadowOf(main).nextStartedActivityForResult
        assertEquals(7848, reopen.requestCode)
        assertEquals(VideoPlayerActivity::class.java.name, reopen.intent.component!!.className)
        assertEquals(1, reopen.intent.getIntExtra("videoPosition", -1))
        assertEquals(files.map { it.versionName },
            reopen.intent.getParcelableArrayListExtra<AppInfo>("files")!!.map { it.versionName })

        main.findViewById<View>(R.id.image_view_close).performClick()
        assertEquals(View.GONE, layout.visibility)
        // Close clears the playlist and leaves the player in STATE_IDLE.
        assertNull(manager().playlist)
        assertEquals(Player.STATE_IDLE, exo.playbackState)
    }

    // leaving mid-way stores a resume reminder; leaving at the end removes it
    @Test
    fun backPressStoresResumeReminderAndEndClearsIt() {
        val files = files("mp3")
        // The app's DAO of file reminders, looked up by file name.
        val dao = App.instance.database.fileLocalNotificationDao()
        var activity = player(files)
        waitFor { manager().exoPlayer!!.duration > 0 }
        // Back partway through clip1 stores a reminder row for it.
        activity.onBackPressed()
        idle()
        assertEquals(9462, dao.findByFileName("clip1.mp3")!!.width)
        // Everything built is destroyed and cleared, so the second player is a fresh activity on
        // the same shared manager.
        controllers.forEach { it.pause().stop().destroy() }
        controllers.clear()

        activity = player(files)
        val exo = manager().exoPlayer!!
        waitFor { exo.duration > 0 }
        // 98% of the duration, for example 9800 ms of a 10000 ms clip, counts as the end, so back
        // removes the reminder left by the first pass.
        exo.seekTo(1, exo.duration * 98 / 100)
        activity.onBackPressed()
        idle()
        assertNull(dao.findByFileName("clip1.mp3"))
    }

    // opens at the tapped image; deleting from the page removes the file and the page
    @Test
    fun imagesOpenAtPositionAndDeleteRemovesFile() {
        // The test provider takes the "media" authority, so the viewer's delete reaches MediaRows.
        Robolectric.setupContentProvider(MediaRows::class.java, "media")
        val paths = (0..2).map { File(dir, "img$it.jpg").apply { writeBytes(ByteArray(10)) }.path }
        // rows is a companion map that lives across tests, so it is cleared before ids 40, 41 and
        // 42 map to img0 to img2.
        MediaRows.rows.clear()
        paths.forEachIndexed { i, p -> MediaRows.rows["${40 + i}"] = p }
        val activity = launch(ImagesActivity::class.java,
            Intent().putExtra("list_uris", paths.toTypedArray()).putExtra("position", 1))
        idle()
        // The pager opens at position 1, which is img1.
        assertEquals(1, activity.mViewPager.currentItem)
        // Pages are matched by the path in their arguments, because the pager also keeps
        // neighbouring pages attached.
        val page = activity.supportFragmentManager.fragments.filterIsInstance<ImagePageFragment>()
            .first { it.requireArguments().getString("argument_page_number") == paths[1] }
        // A long press on the image asks for deletion, and the positive button confirms it.
        page.requireView().findViewById<ImageView>(R.id.image).performLongClick()
        idle()
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertFalse(File(paths[1]).exists())
        assertTrue(File(paths[0]).exists() && File(paths[2]).exists())
        assertEquals(listOf(paths[0], paths[2]), activity.imagePaths)
        assertEquals(2, activity.mViewPager.adapter!!.itemCount)
        // Only img1's row leaves the provider; its sorted values are the two remaining paths.
        assertEquals(listOf(paths[0], paths[2]), MediaRows.rows.values.sorted()) // the gallery drops it too
    }

    /** A two-page PDF in the device's Download folder, where another app hands it over from. */
    private fun downloadsPdf() {
        val pdf = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "doc.pdf")
        pdf.parentFile!!.mkdirs()
        // A two-page document: a catalog, a pages node with two kids, and two page objects.
        pdf.writeText("%PDF-1.4\n1 0 obj <</Type /Catalog /Pages 2 0 R>> endobj\n" +
            "2 0 obj <</Type /Pages /Kids [3 0 R 4 0 R] /Count 2>> endobj\n" +
            "3 0 obj <</Type /Page /Parent 2 0 R>> endobj\n4 0 obj <</Type /Page /Parent 2 0 R>> endobj\n" +
            "trailer <</Root 1 0 R>>\n%%EOF\n")
    }

    /**
     * name goes into the path unencoded, so it must be a plain file name.
     */
    private fun viewIntent(authority: String, name: String, type: String) =
        Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("content://$authority/$name"), type)

    // a PDF handed over as another app does (a content:// URI): the viewer counts the pages,
    // shows the page counter and schedules the document reminder
    @Test
    fun pdfShowsPageCounterAndStoresReminder() {
        downloadsPdf()
        // Registered after the file exists; the viewer opens the file through openFile and takes
        // its title through query.
        Robolectric.setupContentProvider(HostDownloads::class.java, HostDownloads.AUTHORITY)
        val activity = launch(PdfViewerActivity::class.java, viewIntent(HostDownloads.AUTHORITY, "doc.pdf", "application/pdf"))
        idle()
        assertEquals(2, activity.findViewById<PDFView>(R.id.pdfView).pageCount)
        // jumpTo(1) is the second page and shows 2, since the counter counts from 1.
        assertEquals("1", activity.findViewById<TextView>(R.id.page).text.toString()) // page numbers start at 1
        activity.findViewById<PDFView>(R.id.pdfView).jumpTo(1)
        assertEquals("2", activity.findViewById<TextView>(R.id.page).text.toString())
        // Opening the PDF stores a reminder row for doc.pdf.
        assertEquals(673722, App.instance.database.fileLocalNotificationDao().findByFileName("doc.pdf")!!.width)
    }

    // "edit" in the PDF viewer and in the player is an upsell ending in "coming soon"
    @Test
    fun editShowsUpsellThenComingSoon() {
        val pdf = File(dir, "e.pdf").apply { writeText("%PDF-1.4\n1 0 obj <</Type /Page>> endobj\n") }
        // This PDF arrives as a path under fileKey rather than as a content URI.
        assertEditUpsell(launch(PdfViewerActivity::class.java, Intent().putExtra("fileKey", pdf.path)))
        // The same upsell is checked in the player with a fresh mp4 playlist.
        assertEditUpsell(player(files("mp4")))
    }

    // the "this day" grid shows the photos; a tap opens the viewer at that photo
    @Test
    fun rediscoverDayOpensTappedPhoto() {
        val paths = ArrayList((0..2).map { File(dir, "p$it.jpg").apply { writeBytes(ByteArray(10)) }.path })
        val activity = launch(RediscoverDayActivity::class.java, Intent().putStringArrayListExtra("images", paths))
        val recycler = activity.findViewById<RecyclerView>(R.id.recycler)
        // 900 by 1600 px, so that all three cells are bound and position 2 has a view holder.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY))
        recycler.layout(0, 0, 900, 1600)
        assertEquals(3, recycler.adapter!!.itemCount)
        (recycler.findViewHolderForAdapterPosition(2) as PhotoViewHolder).photoView.performClick()
        // The tapped position and the whole path list go to ImagesActivity, with list_uris as an
        // array.
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(ImagesActivity::class.java.name, next.component!!.className)
        assertEquals(2, next.getIntExtra("position", -1))
        assertEquals(paths, next.getStringArrayExtra("list_uris")!!.toList())
    }

    // an image or a PDF opened from another app stays open when the screen is recreated (rotation)
    @Test
    fun viewedImageAndPdfSurviveRecreation() {
        val img = File(dir, "shared.jpg").apply { writeBytes(ByteArray(10)) }
        val images = Robolectric.buildActivity(ImagesActivity::class.java, Intent(Intent.ACTION_VIEW)
            .setDataAndType(Uri.fromFile(img), "image/jpeg").setClass(app, ImagesActivity::class.java))
            .also { controllers.add(it) }.setup().recreate()
        // recreate destroys the activity and rebuilds it from saved state, and the list must come
        // back as the one file URI string.
        assertEquals(listOf(Uri.fromFile(img).toString()), images.get().imagePaths)

        downloadsPdf()
        Robolectric.setupContentProvider(HostDownloads::class.java, HostDownloads.AUTHORITY)
        val pdf = Robolectric.buildActivity(PdfViewerActivity::class.java,
            viewIntent(HostDownloads.AUTHORITY, "doc.pdf", "application/pdf").setClass(app, PdfViewerActivity::class.java))
            .also { controllers.add(it) }.setup().recreate()
        // The rebuilt viewer loads the document before its title and page count are read.
        idle()
        assertEquals("doc.pdf", pdf.get().findViewById<TextView>(R.id.pdfTitle).text.toString())
        assertEquals(2, pdf.get().findViewById<PDFView>(R.id.pdfView).pageCount)
    }

    // a file handed over by a provider that answers its query with no row opens untitled
    @Test
    fun handedOverFileWithoutProviderRowOpensUntitled() {
        downloadsPdf()
        // The first generated mp4 is copied into Download as clip.mp4, next to doc.pdf.
        File(files("mp4")[0].versionName).copyTo(File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "clip.mp4"), true)
        // NoRows answers every query with an empty cursor, so no display name is found.
        Robolectric.setupContentProvider(NoRows::class.java, NoRows.AUTHORITY)
        val pdf = launch(PdfViewerActivity::class.java, viewIntent(NoRows.AUTHORITY, "doc.pdf", "application/pdf"))
        idle()
        // With no row the title is empty, yet the file still opens through openFile.
        assertEquals("", pdf.findViewById<TextView>(R.id.pdfTitle).text.toString())
        assertEquals(2, pdf.findViewById<PDFView>(R.id.pdfView).pageCount)
        val video = launch(VideoPlayerActivity::class.java, viewIntent(NoRows.AUTHORITY, "clip.mp4", "video/mp4"))
        assertEquals("", video.findViewById<TextView>(R.id.videoTitle).text.toString())
        waitFor { manager().exoPlayer!!.duration > 0 }
    }

    // the start time of a resume reminder seeks once; coming back to the app keeps the place reached
    @Test
    fun startTimeSeeksOnceNotOnEveryResume() {
        val files = files("mp3")
        // startTime asks for playback to begin at 3000 ms.
        val ctl = Robolectric.buildActivity(VideoPlayerActivity::class.java, Intent(app, VideoPlayerActivity::class.java)
            .putParcelableArrayListExtra("files", files).putExtra("videoPosition", 1).putExtra("startTime", 3_000L))
            .also { controllers.add(it) }.setup()
        val exo = manager().exoPlayer!!
        waitFor { exo.duration > 0 }
        // At least 3000, because playback may already have moved past the seek target.
        assertTrue(exo.currentPosition >= 3_000)
        exo.seekTo(1, 7_000)
        // A full stop and restart cycle must keep the 7 s reached instead of seeking back to 3 s.
        ctl.pause().stop().restart().resume()
        assertEquals(1, exo.currentWindowIndex)
        assertTrue(exo.currentPosition >= 7_000)
    }

    // with the playlist gone (the player closed), a tap on the shown mini player starts nothing
    @Test
    fun miniPlayerTapWithoutPlaylistStartsNothing() {
        val main = Robolectric.buildActivity(MainActivity::class.java).also { controllers.add(it) }.setup().get()
        manager().createPlayer(app) // a closed player stays held, its playlist cleared
        main.startActivityForResult(Intent(app, VideoPlayerActivity::class.java), 7848)
        // An empty RESULT_OK result shows the mini player even though the playlist is empty.
        shadowOf(main).receiveResult(shadowOf(main).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent())
        val layout = main.findViewById<View>(R.id.constraint_layout_collapsed_player)
        assertEquals(View.VISIBLE, layout.visibility)
        layout.performClick()
        // Drains every recorded start-for-result, and none may carry 7848.
        assertFalse(generateSequence { shadowOf(main).nextStartedActivityForResult }.any { it.requestCode == 7848 })
    }

    // the mini player follows playback onto a last entry named like the one before it (two folders)
    @Test
    fun miniPlayerFollowsPlaybackOntoLastEntryOfSameName() {
        val files = files("mp3").onEach { it.lastModified = 10_000 }
        // A second clip1.mp3 in a subfolder replaces the last entry, so entries 1 and 2 share a
        // name but not a path.
        val copy = File(files[1].versionName).copyTo(File(dir, "copy/clip1.mp3"), true)
        files[2] = AppInfo(copy.name, 0, copy.absolutePath, "", "mp3", copy.length(), 10_000, "")
        player(files)
        val exo = manager().exoPlayer!!
        // Both the title and a known duration are needed before seeking near the end.
        waitFor { manager().currentTitle?.value == "clip1.mp3" && exo.duration > 0 }
        val main = Robolectric.buildActivity(MainActivity::class.java).also { controllers.add(it) }.setup().get()
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.constraint_layout_collapsed_player).visibility)
        // 300 ms before the end of entry 1, so playback runs on into entry 2.
        exo.seekTo(1, exo.duration - 300)
        waitFor { exo.currentWindowIndex == 2 }
        // The same name stays, because entry 2 is also called clip1.mp3 and the mini player has
        // followed it.
        assertEquals("clip1.mp3", main.findViewById<TextView>(R.id.text_view_player_item_name).text.toString())
    }
}

/** The "media" provider as a phone's: its rows (_id to _data) go on a delete by _id or by _data. */
class MediaRows : ContentProvider() {
    /**
     * A map from _id to _data that lives for the whole process; tests fill it and read it
     * directly.
     */
    companion object { val rows = HashMap<String, String>() }
    override fun onCreate() = true
    override fun query(u: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = null
    override fun getType(u: Uri): String? = null
    override fun insert(u: Uri, v: ContentValues?): Uri? = null
    override fun delete(u: Uri, s: String?, a: Array<String>?): Int {
        // For "_id=?" the first argument is compared with ids, and for "_data=?" with paths; for
        // example, _data=? with img1's path matches only row 41.
        val hit = rows.filter { (id, data) -> a?.firstOrNull() == if (s == "_id=?") id else if (s == "_data=?") data else null }
        // Removes the matched keys from the shared map and returns how many rows went.
        rows.keys.removeAll(hit.keys)
        return hit.size
    }
    override fun update(u: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
}

/** Another app's provider that serves the Download folder's files but answers a query with no row. */
class NoRows : ContentProvider() {
    companion object { const val AUTHORITY = "host.norows" }
    override fun onCreate() = true
    override fun query(u: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
        MatrixCursor(arrayOf("_data", "_display_name"))
    /**
     * Read-only whatever mode is asked for; the URI's decoded last segment names the file in the
     * Download folder.
     */
    override fun openFile(u: Uri, mode: String): ParcelFileDescriptor = ParcelFileDescriptor.open(
        File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), u.lastPathSegment!!),
        ParcelFileDescriptor.MODE_READ_ONLY)
    override fun getType(u: Uri): String? = null
    override fun insert(u: Uri, v: ContentValues?): Uri? = null
    override fun delete(u: Uri, s: String?, a: Array<String>?) = 0
    override fun update(u: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
}

/*
 * Robolectric UI tests for the Storage screen's category tabs: videos, audios, images, documents
 * and downloads. Before each test, files() writes a fixed set of files with chosen modified times
 * under mounted storage. It registers HostMediaStore under the "media" authority so media queries
 * return those files, grants storage permissions, resets App's converter state and seeds stored
 * dates for audios and documents. Each test then starts MainActivity on the Storage tab and waits
 * for the lists, which fill asynchronously. It drives rows, popups and dialogs and checks started
 * intents, files on disk and list contents. Row lookups lay out the RecyclerView first so that
 * every row exists as a child view before it is clicked.
 */
package app.media

import android.Manifest
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Environment
import android.text.format.DateFormat
import android.view.View
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.browser.DeleteConfirmDialog
import app.browser.RenameFileDialog
import app.browser.ShareConfirmationDialog
import app.analytics.MediaScanner
import app.browser.SearchFragment
import app.gallery.adapter.ImageAdapter
import app.model.AppInfo
import app.model.DownloadObject
import app.model.DownloadedLiveDataObject
import app.ui.holders.VideoItemViewHolder
import app.prefs.PrefKey
import com.example.savefromNew.App
import com.example.savefromNew.activity.ImagesActivity
import com.example.savefromNew.activity.MainActivity
import com.example.savefromNew.activity.videoPlayer.VideoPlayerActivity
import com.example.savefromNew.categories
import com.example.savefromNew.idle
import com.example.savefromNew.layOutAllRows
import com.example.savefromNew.mountPhoneStorage
import com.example.savefromNew.startOnStorageTab
import com.example.savefromNew.waitFor
import com.example.savefromNew.service.ConverterService
import com.google.android.material.tabs.TabLayout
import com.savefrom.gp.R
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu
import java.io.File

/** The host's MediaStore: answers "media" queries from the files under external storage. */
class HostMediaStore : ContentProvider() {
    /**
     * Only these three extensions count as media, so notes.txt, doc.pdf and pack.zip never appear
     * in query results.
     */
    private val mimes = mapOf("mp4" to "video/mp4", "mp3" to "audio/mpeg", "jpg" to "image/jpeg")
    override fun onCreate() = true
    /**
     * Sort order and arguments are ignored, so the newest-first order the tests expect must come
     * from the app's own sorting.
     */
    override fun query(uri: Uri, projection: Array<String>?, sel: String?, args: Array<String>?, order: String?): Cursor {
        // The second path segment picks the table, and a trailing "s" is dropped: "images" becomes
        // "image/" and "audio" stays "audio/". The result is then matched as a prefix of each
        // file's MIME type.
        val kind = uri.pathSegments[1].removeSuffix("s") + "/" // video/, audio/, image/
        // Without a projection, only the path column is returned.
        val cols = projection ?: arrayOf("_data")
        val c = MatrixCursor(cols)
        if (sel != null) return c // selections (album art lookups) find nothing here
        // walk() recurses from the storage root, so a matching file in any folder is listed.
        Environment.getExternalStorageDirectory().walk().filter { it.isFile && mimes[it.extension]?.startsWith(kind) == true }
            .forEach { f ->
                val v = mapOf("_data" to f.path, "_size" to f.length(), "mime_type" to mimes[f.extension],
                    "date_modified" to f.lastModified() / 1000, "_display_name" to f.name, "duration" to 0L)
                // Values are ordered to follow the projection, and any requested column missing
                // from the map is filled with null.
                c.addRow(cols.map { v[it] })
            }
        return c
    }
    /**
     * None of the write methods changes anything, and each reports zero affected rows.
     */
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, v: ContentValues?): Uri? = null
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
}

/** A MediaStore whose audio table holds a row without a MIME type before a regular one. */
class NullMimeMediaStore : ContentProvider() {
    override fun onCreate() = true
    /**
     * The uri is ignored, so every table answers with these same two rows. A null projection makes
     * the !! throw.
     */
    override fun query(uri: Uri, projection: Array<String>?, sel: String?, args: Array<String>?, order: String?): Cursor =
        MatrixCursor(projection!!).apply {
            // The row with a null MIME type comes first, so a scan must get past it to reach
            // good.mp3.
            for ((name, mime) in listOf("odd.mp3" to null, "good.mp3" to "audio/mpeg")) {
                // No file is written at these paths; the two rows exist only in the cursor.
                val v = mapOf("_data" to File(Environment.getExternalStorageDirectory(), "Music/$name").path, "_size" to 1L,
                    "mime_type" to mime, "date_modified" to 1L, "_display_name" to name, "duration" to 0L)
                addRow(projection.map { v[it] })
            }
        }
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, v: ContentValues?): Uri? = null
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
}

/**
 * Each test starts its own activity. root and activity are shared by the helpers below.
 */
@RunWith(RobolectricTestRunner::class)
class MediaTabsTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * One day in milliseconds, used to space the files' modified times.
     */
    private val day = 86_400_000L
    /**
     * Base modified time in milliseconds for the oldest files.
     */
    private val t0 = 1_600_000_000_000L
    private lateinit var root: File
    private lateinit var activity: MainActivity

    @Before
    fun files() {
        root = mountPhoneStorage()
        // Newer files get t0 + 2 * day, so newest-first lists start with clip.mp4, b.mp3 and
        // p2.jpg. notes.txt sits in the storage root, not in a folder.
        for ((n, t) in listOf("Movies/old.mp4" to t0, "Movies/clip.mp4" to t0 + 2 * day, "Music/a.mp3" to t0,
                "Music/b.mp3" to t0 + 2 * day, "Pictures/p1.jpg" to t0, "Pictures/p2.jpg" to t0 + day,
                "notes.txt" to t0, "Documents/doc.pdf" to t0 + 2 * day, "${Environment.DIRECTORY_DOWNLOADS}/pack.zip" to t0))
            // setLastModified runs after writeText because writing sets the modified time to now.
            File(root, n).apply { parentFile!!.mkdirs(); writeText(n); setLastModified(t) }
        Robolectric.setupContentProvider(HostMediaStore::class.java, "media")
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        // App keeps these in static fields, so they are reset before each test.
        App.isConverterMode = false
        App.filesForConverting.clear()
        // Audios were last seen at t0, so only b.mp3 is newer and the badge reads "1". Documents
        // were last seen at t0 + day, so only doc.pdf counts. Images have no stored date, so both
        // images count and the badge reads "2". commit() writes synchronously, before the activity
        // reads the values.
        App.preferenceManager.prefs.edit().putLong(PrefKey.AUDIOS_DATE.value, t0)
            .putLong(PrefKey.DOCS_DATE.value, t0 + day).commit()
    }

    private val categories get() = activity.categories
    private val pages get() = categories.pagerAdapter
    private fun cv(id: Int) = categories.requireView().findViewById<View>(id)
    private fun tab(i: Int) = cv(R.id.tabs).let { it as TabLayout }.getTabAt(i)!!
    /**
     * Returns null when the badge is hidden, so a null entry means no badge is shown.
     */
    private fun badge(i: Int) = tab(i).customView!!.findViewById<TextView>(R.id.badge).takeIf { it.visibility == View.VISIBLE }?.text?.toString()
    /**
     * Files are carried as AppInfo: packageName holds the file name and versionName the path, as
     * the assertions below rely on.
     */
    private fun names(l: List<AppInfo>) = l.map { it.packageName }

    /** Starts the app, opens the Storage tab and waits for the Videos and Audios lists. */
    private fun openStorage() {
        activity = startOnStorageTab()
        // Both lists must hold their two files before any test touches rows.
        waitFor("media lists") { pages.videosFragment!!.mediaFiles.size == 2 && pages.audiosFragment!!.mediaFiles.size == 2 }
    }

    /**
     * layOutAllRows forces a layout pass so that the rows exist as child views of the
     * RecyclerView.
     */
    private fun laidOut(page: View) = page.findViewById<RecyclerView>(R.id.recycler).layOutAllRows()
    /** The row of the page's list that shows [name]. */
    private fun row(page: View, name: String): View {
        val rv = laidOut(page)
        // first() throws if no row shows the name. Three title ids are tried because the lists use
        // different row layouts.
        return (0 until rv.childCount).map { rv.getChildAt(it) }.first { v ->
            listOf(R.id.firstTitle, R.id.text_view_name, R.id.textViewName).any { v.findViewById<TextView>(it)?.text?.toString() == name }
        }
    }
    private fun videoRow(name: String) = row(pages.videosFragment!!.requireView(), name)
    private fun audioRow(name: String) = row(pages.audiosFragment!!.requireView(), name)
    /**
     * Clicks an item of the most recent popup window, then idles so posted work such as dialogs
     * runs.
     */
    private fun popup(item: Int) { shadowOf(app).latestPopupWindow.contentView.findViewById<View>(item).performClick(); idle() }
    /**
     * A start may be recorded on the activity or the application. Reading it consumes it, so the
     * next call returns the following start.
     */
    private fun started() = shadowOf(activity).nextStartedActivity ?: shadowOf(app).nextStartedActivity

    @Test
    fun categoriesListTheFilesWithNewBadges() {
        openStorage()
        assertEquals(listOf("clip.mp4", "old.mp4"), names(pages.videosFragment!!.mediaFiles))
        assertEquals(listOf("b.mp3", "a.mp3"), names(pages.audiosFragment!!.mediaFiles))
        waitFor("badges") { categories.tabBadges != null }
        // videos is the open tab: its badge is consumed at once and its newest date stored
        assertEquals(listOf(null, "1", "2", "1", null, null), (0..5).map { badge(it) })
        assertEquals(t0 + 2 * day, App.preferenceManager.prefs.getLong(PrefKey.VIDEOS_DATE.value, 0))
        // Selecting the audio tab hides its badge and stores b.mp3's time as the newest seen.
        tab(1).select(); idle()
        assertNull(badge(1))
        assertEquals(t0 + 2 * day, App.preferenceManager.prefs.getLong(PrefKey.AUDIOS_DATE.value, 0))

        tab(2).select()
        val images = { (laidOut(pages.imagesFragment!!.requireView()).adapter as ImageAdapter).images }
        waitFor("images") { images().isNotEmpty() }
        // mapNotNull skips null entries and entries without a document, so only image names are
        // compared.
        assertEquals(listOf("p2.jpg", "p1.jpg"), images().mapNotNull { it?.document?.packageName })
        tab(3).select()
        waitFor("documents") { pages.documentsFragment!!.adapter.items.isNotEmpty() }
        // Compared as a set, so this test does not fix the documents' order.
        assertEquals(setOf("doc.pdf", "notes.txt"), pages.documentsFragment!!.adapter.items.map { it.document.packageName }.toSet())
        // the row shows the file's date
        assertEquals(app.getString(R.string.modified, DateFormat.format("dd MMMM, yyyy", t0 + 2 * day)),
            row(pages.documentsFragment!!.requireView(), "doc.pdf").findViewById<TextView>(R.id.textViewModifiedDate).text.toString())
        tab(4).select()
        waitFor("downloads") { pages.downloadsFragment!!.adapter.items.isNotEmpty() }
        assertEquals(listOf("pack.zip"), pages.downloadsFragment!!.adapter.items.map { it.document.packageName })
        // Only pack.zip is in the Downloads folder, so exactly one row is drawn.
        assertEquals(1, laidOut(pages.downloadsFragment!!.requireView()).childCount) // its row is drawn
    }

    @Test
    fun playVideoAndAudioWithTheTabPlaylist() {
        openStorage()
        videoRow("old.mp4").findViewById<View>(R.id.firstImage).performClick()
        var i = started()
        assertEquals(VideoPlayerActivity::class.java.name, i.component!!.className)
        // The playlist is the tab's whole list in shown order, and the position is the tapped
        // file's index: old.mp4 is at 1.
        assertEquals(listOf("clip.mp4", "old.mp4"), names(i.getParcelableArrayListExtra("files")!!))
        assertEquals(1, i.getIntExtra("videoPosition", -1))

        // Audio files also open in VideoPlayerActivity, with the audio list as the playlist.
        audioRow("a.mp3").findViewById<View>(R.id.viewClickAreaItem).performClick()
        i = started()
        assertEquals(VideoPlayerActivity::class.java.name, i.component!!.className)
        assertEquals(listOf("b.mp3", "a.mp3"), names(i.getParcelableArrayListExtra("files")!!))
        assertEquals(1, i.getIntExtra("videoPosition", -1))
    }

    @Test
    fun tapImageOpensViewerAtThatImage() {
        openStorage()
        tab(2).select()
        // More than one item must be present before p1.jpg can be located.
        waitFor("images") { laidOut(pages.imagesFragment!!.requireView()).adapter!!.itemCount > 1 }
        val rv = laidOut(pages.imagesFragment!!.requireView())
        // The index into the adapter's images list is used as the adapter position.
        val at = (rv.adapter as ImageAdapter).images.indexOfFirst { it?.document?.packageName == "p1.jpg" }
        rv.findViewHolderForAdapterPosition(at)!!.itemView.performClick()
        val i = started()
        assertEquals(ImagesActivity::class.java.name, i.component!!.className)
        val pos = i.getIntExtra("position", -1)
        // The position extra indexes list_uris, so that entry must be p1.jpg's file uri.
        assertEquals(Uri.fromFile(File(root, "Pictures/p1.jpg")).toString(), i.getStringArrayExtra("list_uris")!![pos])
    }

    @Test
    fun convertCheckedVideosToMp3() {
        openStorage()
        // The converter button switches to a mode where tapping a thumbnail checks the row instead
        // of playing it.
        cv(R.id.fab_converter).performClick()
        idle()
        videoRow("clip.mp4").findViewById<View>(R.id.firstImage).performClick()
        videoRow("old.mp4").findViewById<View>(R.id.firstImage).performClick()
        // Unchecking old.mp4 through its checkbox removes it from App.filesForConverting again.
        videoRow("old.mp4").findViewById<View>(R.id.firstCheckbox).performClick() // unchecked again
        assertEquals(listOf("clip.mp4"), names(App.filesForConverting))
        assertTrue(cv(R.id.btn_convert_to_mp3).isEnabled)
        cv(R.id.btn_convert_to_mp3).performClick()
        idle()
        // Converting starts ConverterService and shows progress titled with the first file, with
        // one item in the converter list.
        assertEquals(ConverterService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        assertEquals(View.VISIBLE, cv(R.id.converterProgress).visibility)
        assertEquals(app.getString(R.string.converting_to_mp3, "clip.mp4"), (cv(R.id.title) as TextView).text.toString())
        assertEquals(1, categories.converterAdapter.itemCount)
    }

    @Test
    fun shareFromGalleryPopupSendsProviderUri() {
        openStorage()
        // On the first visit a tooltip is shown, and row menus only open once it is closed.
        cv(R.id.iv_tooltip_close).performClick() // first visit: menus open once the tip is closed
        videoRow("clip.mp4").findViewById<View>(R.id.firstMenu).performClick()
        popup(R.id.share)
        // The confirmation dialog is looked up by its tag in the categories fragment's child
        // manager.
        val d = categories.childFragmentManager.findFragmentByTag("dialog_fragment_tag_confirm_sharing") as ShareConfirmationDialog
        assertEquals("clip.mp4", d.nameText.text.toString())
        d.shareText.performClick()
        val chooser = started()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The shared stream is a FileProvider content uri, not a file uri. The read-grant flag
        // lets the receiving app open it.
        assertEquals(FileProvider.getUriForFile(app, "com.savefrom.gp.provider", File(root, "Movies/clip.mp4")), uri)
        assertTrue(send.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
    }

    @Test
    fun renameAndDeleteFromAudioPopup() {
        openStorage()
        cv(R.id.iv_tooltip_close).performClick()
        val audios = pages.audiosFragment!!
        fun dialog(tag: String) = audios.childFragmentManager.findFragmentByTag(tag) as DialogFragment
        audioRow("b.mp3").findViewById<View>(R.id.viewClickAreaMenu).performClick()
        popup(R.id.edit)
        val r = dialog("dialog_fragment_tag_rename_file") as RenameFileDialog
        // The test expects the file to become c.mp3, so the "#" is dropped from the new name.
        r.nameInput.setText("c#.mp3")
        r.okView.performClick()
        idle()
        assertTrue(File(root, "Music/c.mp3").exists())
        assertFalse(File(root, "Music/b.mp3").exists())
        // The renamed file keeps b.mp3's place at the head of the list.
        assertEquals(listOf("c.mp3", "a.mp3"), names(audios.mediaFiles))

        audioRow("a.mp3").findViewById<View>(R.id.viewClickAreaMenu).performClick()
        popup(R.id.delete)
        (dialog("dialog_fragment_tag_confirm_delete") as DeleteConfirmDialog).deleteView.performClick()
        idle()
        assertFalse(File(root, "Music/a.mp3").exists())
        assertEquals(listOf("c.mp3"), names(audios.mediaFiles))
    }

    /** Reports a download of [title] at [progress] percent, as the download service does. */
    private fun download(title: String, progress: Int) {
        // Setting App.liveStateData notifies observers just as a running download would.
        App.liveStateData.value = DownloadedLiveDataObject(progress, title, 0L, -456804802L,
            DownloadObject("http://127.0.0.1/$title", "", "mp3", "", false, true, title, "", 0L, "", false))
        idle()
    }

    @Test
    fun audioRowsAndMenuBelowTheDownloadsStrip() {
        openStorage()
        cv(R.id.iv_tooltip_close).performClick()
        val audios = pages.audiosFragment!!
        download("song.mp3", 10)
        try {
            // The downloads strip must appear before the rows are checked, because it adds rows
            // above the files.
            waitFor("downloads strip") { audios.audiosAdapter.mediaModel.downloads.isNotEmpty() }
            val rv = laidOut(audios.requireView())
            // Only file rows contain text_view_name, so mapNotNull skips the strip. The files keep
            // their order below it.
            assertEquals(listOf("b.mp3", "a.mp3"), (0 until rv.childCount).mapNotNull {
                rv.getChildAt(it).findViewById<TextView>(R.id.text_view_name)?.text?.toString() })
            audioRow("a.mp3").findViewById<View>(R.id.viewClickAreaItem).performClick()
            // Position 1 is a.mp3's index in the file list, not shifted by the strip's rows.
            assertEquals(1, started().getIntExtra("videoPosition", -1)) // a tap opens that row's file
            audioRow("a.mp3").findViewById<View>(R.id.viewClickAreaMenu).performClick()
            popup(R.id.edit)
            val r = audios.childFragmentManager.findFragmentByTag("dialog_fragment_tag_rename_file") as RenameFileDialog
            // The rename dialog is prefilled with the tapped row's own name, so the strip does not
            // offset which file the menu acts on.
            assertEquals("a.mp3", r.nameInput.text.toString())
        } finally { download("song.mp3", 100) }
    }

    @Test
    fun downloadOnEmptyAudioTabHidesTheEmptyState() {
        // Deleting Music before the app starts leaves the audio scan with no files.
        File(root, "Music").deleteRecursively()
        activity = startOnStorageTab()
        // A lambda, so the fragment is fetched again at each check.
        val audios = { pages.audiosFragment!! }
        waitFor("videos listed") { pages.videosFragment!!.mediaFiles.size == 2 }
        waitFor("empty audio tab") { audios().requireView().findViewById<View>(R.id.emptyState).visibility == View.VISIBLE }
        download("song.mp3", 10)
        try {
            waitFor("downloads strip") { audios().audiosAdapter.mediaModel.downloads.isNotEmpty() }
            // Lets the view update after the strip appears before visibility is read.
            idle()
            assertEquals(View.GONE, audios().requireView().findViewById<View>(R.id.emptyState).visibility)
        } finally { download("song.mp3", 100) }
    }

    @Test
    fun renameThatFailsOnDiskKeepsTheOldName() {
        openStorage()
        cv(R.id.iv_tooltip_close).performClick()
        val audios = pages.audiosFragment!!
        fun rename(list: Fragment, name: String, to: String) {
            row(list.requireView(), name).findViewById<View>(R.id.viewClickAreaMenu).performClick()
            popup(R.id.edit)
            val r = list.childFragmentManager.findFragmentByTag("dialog_fragment_tag_rename_file") as RenameFileDialog
            r.nameInput.setText(to)
            r.okView.performClick()
            idle()
        }
        // A folder with the target name makes the rename fail on disk.
        File(root, "Music/x.mp3").mkdirs() // a folder already has the new name
        rename(audios, "b.mp3", "x.mp3")
        assertTrue(File(root, "Music/b.mp3").isFile)
        assertEquals(listOf("b.mp3", "a.mp3"), names(audios.mediaFiles))
        // After the failed rename, the list entry still points at the old path.
        assertEquals(File(root, "Music/b.mp3").path, audios.mediaFiles[0].versionName)

        tab(4).select()
        val downloads = pages.downloadsFragment!!
        waitFor("downloads") { downloads.adapter.items.isNotEmpty() }
        // The same collision test, repeated on the downloads list.
        File(root, "${Environment.DIRECTORY_DOWNLOADS}/taken.zip").mkdirs()
        rename(downloads, "pack.zip", "taken.zip")
        assertTrue(File(root, "${Environment.DIRECTORY_DOWNLOADS}/pack.zip").isFile)
        assertEquals("pack.zip", downloads.adapter.items[0].document.packageName)
        assertEquals(File(root, "${Environment.DIRECTORY_DOWNLOADS}/pack.zip").path, downloads.adapter.items[0].document.versionName)
    }

    @Test
    fun audioScanKeepsRowsAfterOneWithoutMimeType() {
        // Replaces HostMediaStore for this test only. MediaScanner is queried directly, without
        // starting the activity.
        Robolectric.setupContentProvider(NullMimeMediaStore::class.java, "media")
        // The row without a MIME type is left out, and the scan still returns the row after it.
        assertEquals(listOf("good.mp3"), names(MediaScanner().queryAudioFiles(app)))
    }

    @Test
    fun openWithOnAZipSearchResultSendsTheZipType() {
        openStorage()
        // The search started from here looks in Downloads.
        tab(4).select() // search in Downloads
        idle()
        cv(R.id.search).performClick()
        idle()
        // The search screen is added to the activity's fragment manager, not to the categories
        // fragment.
        val search = activity.supportFragmentManager.fragments.filterIsInstance<SearchFragment>().first()
        search.searchEdit.setText("pack")
        // Waits until the results hold exactly pack.zip.
        waitFor("zip found") { search.adapter.items.map { it.packageName } == listOf("pack.zip") }
        val rv = search.recyclerView.layOutAllRows()
        (rv.getChildViewHolder(rv.getChildAt(0)) as VideoItemViewHolder).menuClickArea.performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        // Calls the popup menu's listener directly with the "open with" item, instead of clicking
        // a menu view.
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(R.id.action_open_with))
        idle()
        val i = started()
        assertEquals(Intent.ACTION_VIEW, i.action)
        // The view intent's type comes from the zip extension.
        assertEquals("application/zip", i.type)
    }
}

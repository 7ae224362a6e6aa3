/*
 * Robolectric tests of the Storage tab's file manager on mounted fake external storage. They cover
 * browsing and breadcrumbs, creating, renaming, deleting, copying and moving, unzipping, sorting,
 * searching, opening files, dialog recreation and the search worker. Before each test, files()
 * writes a small tree whose files hold their own relative path as text, with modification times
 * one minute apart, plus pack.zip. openAllFiles() starts on the Storage tab, picks the All files
 * page and waits until its FileManagerFragment lists the top folder. row() and menu() then find
 * rows by their shown name and drive each row's popup menu.
 */
package app.browser

import com.example.savefromNew.categories
import com.example.savefromNew.idle
import com.example.savefromNew.layOutAllRows
import com.example.savefromNew.mountExternalStorage
import com.example.savefromNew.startOnStorageTab
import com.example.savefromNew.waitFor
import android.Manifest
import android.content.Intent
import android.os.Environment
import android.view.View
import android.widget.ImageButton
import android.widget.PopupMenu
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.work.Data
import androidx.work.WorkerParameters
import app.analytics.DirectoryScanTask
import app.analytics.FileScanner
import app.model.AppInfo
import app.model.KeyedEntry
import app.files.ui.FileBrowserFragment
import app.model.SortOrder
import app.ui.holders.VideoItemViewHolder
import com.example.savefromNew.App
import com.example.savefromNew.activity.MainActivity
import com.example.savefromNew.activity.PdfViewerActivity
import com.example.savefromNew.activity.videoPlayer.VideoPlayerActivity
import com.example.savefromNew.service.SearchFilesWorker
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
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.FileOutputStream
import java.util.UUID
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

@RunWith(RobolectricTestRunner::class)
class StorageTabTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var root: File
    private lateinit var activity: MainActivity
    private lateinit var browser: FileBrowserFragment

    @Before
    fun files() {
        mountExternalStorage()
        root = Environment.getExternalStorageDirectory().also { it.mkdirs() }
        // Each file gets a time 60 000 ms later than the one before, so the order of the list is
        // age order; pack.zip, written afterwards, keeps the current time and is newest.
        var t = 1_600_000_000_000L
        for (n in listOf("clip.mp4", "a.mp3", "Movies/in.mp4", "Movies/deep/x.jpg", "doc.pdf", "notes.xyz"))
            // Each file's content is its relative path, so later asserts can tell which file ended
            // up where.
            File(root, n).apply { parentFile!!.mkdirs(); writeText(n); setLastModified(t); t += 60_000 }
        zip(File(root, "pack.zip"), "inner/readme.txt")
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    /**
     * Writes a single entry containing "hi"; the entry name is used as given, including any "..".
     */
    private fun zip(file: File, entry: String) = ZipOutputStream(FileOutputStream(file)).use {
        it.putNextEntry(ZipEntry(entry)); it.write("hi".toByteArray()); it.closeEntry()
    }

    /**
     * Looked up on every access because navigation replaces the fragment; it is null while none is
     * shown.
     */
    private val fm get() = browser.childFragmentManager.findFragmentById(R.id.container) as FileManagerFragment?
    private fun names() = fm!!.fileItems.map { it.packageName }
    /**
     * True only once the path matches, the adapter exists and the name is listed; the top folder's
     * path is "".
     */
    private fun shows(dir: String, name: String) = fm?.current_path == dir && fm?.fileAdapter != null && name in names()

    /** Starts the app, opens the Storage tab and its "All files" page, waits for the top folder's list. */
    private fun openAllFiles() {
        activity = startOnStorageTab()
        idle()
        // Tab 5 is the All files page.
        activity.categories.requireView().findViewById<TabLayout>(R.id.tabs).getTabAt(5)!!.select()
        idle()
        browser = activity.categories.pagerAdapter.allFilesFragment!!
        waitFor("top list") { shows("", "clip.mp4") }
    }

    private fun row(name: String, list: RecyclerView = fm!!.filesRecyclerView): VideoItemViewHolder {
        // Lays out every row so that off-screen rows also exist as children.
        val rv = list.layOutAllRows()
        return (0 until rv.childCount).map { rv.getChildViewHolder(rv.getChildAt(it)) as VideoItemViewHolder }
            .first { it.nameView.text.toString() == name }
    }

    private fun menu(name: String, item: Int, list: RecyclerView = fm!!.filesRecyclerView) {
        row(name, list).menuClickArea.performClick()
        // The menu listener is called directly with the chosen item, with no click on the popup's
        // own views.
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(item))
        idle()
    }

    /**
     * Dialogs are looked up in the file manager's parent fragment manager.
     */
    private fun dialog(tag: String) = fm!!.parentFragmentManager.findFragmentByTag(tag) as DialogFragment

    @Test
    fun foldersAndBreadcrumb() {
        openAllFiles()
        row("Movies").itemClickArea.performClick()
        waitFor("Movies list") { shows("Movies", "in.mp4") }
        assertEquals(listOf("deep", "in.mp4"), names().sorted())
        val crumbs = fm!!.pathRecyclerView.adapter!!
        assertEquals(listOf("HOME", "MOVIES"), fm!!.pathElements.map { it.first })
        // The crumb adapter holds three items for two path elements.
        assertEquals(3, crumbs.itemCount)
        // Opening the first element goes back to the top folder.
        fm!!.openPathElement(fm!!.pathElements[0])
        waitFor("back home") { shows("", "Movies") }

        // a scanner asked twice (as collectFiles does per folder) gives the same breadcrumb
        val scanner = FileScanner()
        // The first result is thrown away; the second must match, so no state builds up between
        // calls.
        scanner.getPathSegments(File(root, "Movies/deep"))
        assertEquals(listOf("HOME", "MOVIES", "DEEP"), scanner.getPathSegments(File(root, "Movies/deep")).map { it.first })
    }

    @Test
    fun createFolderAndRefuseExistingName() {
        openAllFiles()
        activity.categories.requireView().findViewById<ImageButton>(R.id.newFolder).performClick()
        idle()
        var d = dialog("dialog_fragment_tag_create_directory") as CreateDirectoryDialog
        d.nameInput.setText("Clips")
        d.okView.performClick()
        waitFor("new folder listed") { shows("", "Clips") }
        assertTrue(File(root, "Clips").isDirectory)

        activity.categories.requireView().findViewById<ImageButton>(R.id.newFolder).performClick()
        idle()
        d = dialog("dialog_fragment_tag_create_directory") as CreateDirectoryDialog
        d.nameInput.setText("Movies")
        d.okView.performClick()
        idle()
        // An existing name is refused with a toast, and the dialog stays open.
        assertEquals(app.getString(R.string.such_directory_name_already_exists), ShadowToast.getTextOfLatestToast())
        assertTrue(d.isAdded)
    }

    @Test
    fun renameFile() {
        openAllFiles()
        menu("clip.mp4", R.id.action_rename)
        val d = dialog("dialog_fragment_tag_rename_file") as RenameFileDialog
        assertEquals("clip.mp4", d.nameInput.text.toString())
        d.nameInput.setText("c?.mp4")
        d.okView.performClick()
        idle()
        // The ? is dropped from the typed name, so c?.mp4 becomes c.mp4.
        assertTrue(File(root, "c.mp4").exists())
        assertFalse(File(root, "clip.mp4").exists())
        // The list item's path follows the renamed file.
        assertEquals(File(root, "c.mp4").path, fm!!.fileItems.first { it.packageName == "c.mp4" }.versionName)
        assertNotNull(row("c.mp4"))

        // a name too long for the file system: nothing is renamed, and the list keeps the old name
        menu("c.mp4", R.id.action_rename)
        val d2 = dialog("dialog_fragment_tag_rename_file") as RenameFileDialog
        d2.nameInput.setText("c".repeat(300) + ".mp4")
        d2.okView.performClick()
        idle()
        assertTrue(File(root, "c.mp4").exists())
        assertEquals(File(root, "c.mp4").path, fm!!.fileItems.first { it.packageName == "c.mp4" }.versionName)
    }

    @Test
    fun deleteFolderRecursively() {
        openAllFiles()
        menu("Movies", R.id.action_delete)
        (dialog("dialog_fragment_tag_confirm_delete") as DeleteConfirmDialog).deleteView.performClick()
        idle()
        // Movies held a subfolder with a file, so removal has to recurse.
        assertFalse(File(root, "Movies").exists())
        assertFalse("Movies" in names())
    }

    @Test
    fun copyBesideAndMoveIntoFolder() {
        openAllFiles()
        menu("clip.mp4", R.id.action_copy_to)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.constraint_layout_copy).visibility)
        activity.findViewById<View>(R.id.text_view_copy).performClick()
        // Pasting into the same folder adds a number, giving clip(1).mp4 with the original's
        // content.
        waitFor("copy") { File(root, "clip(1).mp4").exists() }
        waitFor("copy listed") { shows("", "clip(1).mp4") }
        assertEquals("clip.mp4", File(root, "clip(1).mp4").readText())

        menu("a.mp3", R.id.action_move_to)
        // For a move, the user opens the target folder first and then pastes.
        row("Movies").itemClickArea.performClick()
        waitFor("Movies list") { shows("Movies", "in.mp4") }
        activity.findViewById<View>(R.id.text_view_paste).performClick()
        waitFor("move") { !File(root, "a.mp3").exists() }
        assertEquals("a.mp3", File(root, "Movies/a.mp3").readText())
    }

    // moving a folder takes its sub-folders and their files along
    @Test
    fun moveFolderWithSubFolder() {
        File(root, "Dest").mkdirs()
        openAllFiles()
        menu("Movies", R.id.action_move_to)
        row("Dest").itemClickArea.performClick()
        // Dest starts empty, so only the path and the adapter are checked.
        waitFor("Dest list") { fm?.current_path == "Dest" && fm?.fileAdapter != null }
        activity.findViewById<View>(R.id.text_view_paste).performClick()
        waitFor("move") { !File(root, "Movies").exists() }
        // The content is the original relative path, proving the file arrived intact under the
        // moved folder.
        assertEquals("Movies/deep/x.jpg", File(root, "Dest/Movies/deep/x.jpg").readText())
    }

    @Test
    fun openZipUnpacksIntoFolder() {
        openAllFiles()
        row("pack.zip").itemClickArea.performClick()
        // The archive is unpacked beside itself into a folder named without .zip.
        waitFor("unzipped folder listed") { shows("", "pack") }
        assertEquals("hi", File(root, "pack/inner/readme.txt").readText())
    }

    @Test
    fun sortByNameIsStoredAndReorders() {
        openAllFiles()
        assertEquals("pack.zip", names().first()) // newest first by default
        activity.categories.requireView().findViewById<ImageButton>(R.id.sort).performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(R.id.action_sort_by_name))
        // Name sort puts a.mp3 first, and the order ignores case.
        waitFor("sorted by name") { fm?.fileAdapter != null && names().first() == "a.mp3" }
        assertEquals(SortOrder.NAME, App.preferenceManager.getSortType())
        // The choice is stored under sorting_key as the enum name.
        assertEquals("NAME", App.preferenceManager.prefs.getString("sorting_key", null))
        assertEquals(names().sortedBy { it.lowercase() }, names())
    }

    @Test
    fun searchFindsFileByPartOfName() {
        openAllFiles()
        activity.categories.requireView().findViewById<ImageButton>(R.id.search).performClick()
        idle()
        val search = activity.supportFragmentManager.fragments.filterIsInstance<SearchFragment>().first()
        search.searchEdit.setText("dee")
        // Part of a name also matches folders.
        waitFor("search results") { search.adapter.items.any { it.packageName == "deep" } }
        search.searchEdit.setText("in.m")
        // Only in.mp4 contains in.m, so the result must be exactly that one file.
        waitFor("file found") { search.adapter.items.map { it.packageName } == listOf("in.mp4") }
    }

    @Test
    fun openPdfInViewerAndOtherTypeExternally() {
        openAllFiles()
        row("doc.pdf").itemClickArea.performClick()
        val pdf = shadowOf(activity).nextStartedActivity
        // PDFs open in the in-app viewer, which gets the path under fileKey.
        assertEquals(PdfViewerActivity::class.java.name, pdf.component!!.className)
        assertEquals(File(root, "doc.pdf").path, pdf.getStringExtra("fileKey"))
        row("notes.xyz").itemClickArea.performClick()
        // Either the application or the activity may start it, so both are checked.
        val other = shadowOf(app).nextStartedActivity ?: shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, other.action)
        assertEquals("com.savefrom.gp.provider", other.data!!.authority)
        // Unknown types are opened with ACTION_VIEW through the app's content provider URI, with a
        // read grant.
        assertTrue(other.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
    }

    @Test
    fun uniqueNamesAndZipSlip() {
        val dir = File(root, "Movies")
        // The name is kept when nothing clashes in the target folder; in.mp4 already exists in
        // Movies, so it becomes in(1).mp4.
        assertEquals("new.mp4", FileManagerFragment.uniqueFileName(dir.path, File(root, "new.mp4")))
        assertEquals("in(1).mp4", FileManagerFragment.uniqueFileName(dir.path, File(root, "in.mp4")))
        File(dir, "in(1).mp4").writeText("x")
        // With in(1) taken, the next free number is 2.
        assertEquals("in(2).mp4", FileManagerFragment.uniqueFileName(dir.path, File(root, "in.mp4")))
        File(dir, "in(3).mp4").writeText("x") // three matches, and the third number is taken
        assertEquals("in(4).mp4", FileManagerFragment.uniqueFileName(dir.path, File(root, "in.mp4")))
        // Folders get a number too: deep becomes deep(1).
        assertEquals("deep(1)", FileManagerFragment.uniqueFileName(dir.path, File(dir, "deep")))
        // A target folder that does not exist leaves the name unchanged.
        assertEquals("clip.mp4", FileManagerFragment.uniqueFileName(File(root, "none").path, File(root, "clip.mp4")))

        // The entry name climbs one level up; the assert checks that nothing was written into
        // root.
        val evil = File(root, "evil.zip").also { zip(it, "../escaped.txt") }
        FileScanner().unzipFile(evil, root, Robolectric.setupActivity(android.app.Activity::class.java))
        assertFalse(File(root, "escaped.txt").exists())
        // unzipFile returns the name of the folder it created.
        assertEquals("pack", FileScanner().unzipFile(File(root, "pack.zip"), dir, app))
        assertEquals("hi", File(dir, "pack/inner/readme.txt").readText())
    }

    // a move whose copy fails (the numbered name is too long here) leaves the source in place
    @Test
    fun failedMoveKeepsSource() {
        // Adding (1) makes the name 257 characters long, over the usual 255-byte file name limit.
        val long = "v".repeat(250) + ".mp4"
        File(root, long).writeText("keep")
        File(root, "Dest").mkdirs()
        File(root, "Dest/$long").writeText("other")
        openAllFiles()
        // copyPath returns null when the copy fails.
        assertNull(fm!!.copyPath(File(root, long).path, File(root, "Dest").path))
        menu(long, R.id.action_move_to)
        row("Dest").itemClickArea.performClick()
        waitFor("Dest list") { shows("Dest", long) }
        val before = fm
        activity.findViewById<View>(R.id.text_view_paste).performClick()
        // Waits for a new fragment instance, since the paste rebuilds the list.
        waitFor("Dest listed again") { fm !== before && shows("Dest", long) }
        assertEquals("keep", File(root, long).readText())
        assertEquals("other", File(root, "Dest/$long").readText())
    }

    // names with ' ! * ~ are listed under their cleaned name, unless that name is taken
    @Test
    fun strippedNamesListTheRenamedFile() {
        File(root, "it's.mp4").writeText("q")
        File(root, "a!.mp3").writeText("b")
        val scanner = FileScanner()
        var listed = listOf<AppInfo>()
        // The listener takes ten values; only the file list is kept.
        scanner.listener = FileScanner.ScanListener { files, _, _, _, _, _, _, _, _, _ -> listed = files }
        // Runs the scan synchronously on the test thread.
        DirectoryScanTask(scanner, "", true, false, false, null).run()
        // it's.mp4 is renamed on disk to its.mp4 and listed under that name.
        assertEquals("q", File(listed.first { it.packageName == "its.mp4" }.versionName).readText())
        assertFalse(listed.any { it.packageName == "it's.mp4" })
        assertEquals("a.mp3", File(root, "a.mp3").readText())
        // a.mp3 already exists, so a!.mp3 keeps its name and content.
        assertEquals("b", File(listed.first { it.packageName == "a!.mp3" }.versionName).readText())
    }

    @Test
    fun tutorialGuideWithoutHelperFolder() {
        openAllFiles()
        app.getSharedPreferences("shared_prefs_events", 0).edit().putBoolean("is_tutorial_guide", true).apply()
        val before = fm
        // Reopens the top folder now that the tutorial flag is set.
        browser.openPath("", null)
        waitFor("top list again") { fm !== before && shows("", "clip.mp4") }
        // The shown adapter is also kept as the activity's fileEntry.
        assertSame(fm!!.fileAdapter, activity.fileEntry)
        assertEquals(app.getString(R.string.press_to_download_video), fm!!.guideText.text.toString())
    }

    // leaving the All files page and coming back makes a new view; a progress event still rescans once
    @Test
    fun returningToAllFilesRescansOncePerEvent() {
        openAllFiles()
        val firstView = browser.view
        val tabs = activity.categories.requireView().findViewById<TabLayout>(R.id.tabs)
        tabs.getTabAt(0)!!.select()
        idle()
        tabs.getTabAt(5)!!.select()
        // Waits for a view other than the first one, proving the page was rebuilt.
        waitFor("top list again") { browser.view != null && browser.view !== firstView && shows("", "clip.mp4") }
        var scans = 0
        browser.listener = object : FileBrowserFragment.Listener {
            override fun onFragmentAdded(fragment: FileManagerFragment, parentPath: String?) {}
            override fun onItemAction(isCopy: Boolean, item: AppInfo?, fragment: FileManagerFragment) {}
            override fun onLoadingChanged(isLoading: Boolean) {}
            override fun onEmptyPathChanged(isEmpty: Boolean) { scans++ }
        }
        // One value posted to the progress LiveData must cause exactly one rescan, not one from
        // the old view as well.
        App.liveProgressData.value = Unit
        idle()
        assertEquals(1, scans)
    }

    // the system rebuilds a shown dialog through the no-argument constructor and its arguments
    @Test
    fun dialogsRebuiltBySystem() {
        openAllFiles()
        val manager = activity.supportFragmentManager
        menu("doc.pdf", R.id.action_share)
        val share = manager.findFragmentByTag("dialog_fragment_tag_confirm_sharing") as ShareConfirmationDialog
        // The fragment factory builds the dialog through its no-argument constructor; the
        // arguments are copied over as a restore would.
        val share2 = manager.fragmentFactory.instantiate(app.classLoader, ShareConfirmationDialog::class.java.name) as ShareConfirmationDialog
        share2.arguments = share.arguments
        share.dismiss()
        share2.show(manager, "dialog_fragment_tag_confirm_sharing")
        idle()
        assertEquals("doc.pdf", share2.nameText.text.toString())
        share2.previewLayout.performClick()
        // The rebuilt dialog's preview still opens the file through fileKey.
        assertEquals(File(root, "doc.pdf").path, shadowOf(activity).nextStartedActivity.getStringExtra("fileKey"))

        val delete = manager.fragmentFactory.instantiate(app.classLoader, DeleteConfirmDialog::class.java.name) as DeleteConfirmDialog
        delete.show(manager, "dialog_fragment_tag_confirm_delete")
        idle()
        assertFalse(delete.isAdded) // no listener to delete through: it closes
    }

    private lateinit var search: SearchFragment

    @Test
    fun searchResultsSizeRenameOpenAndDelete() {
        // An extra nested folder makes deleting deep recurse two levels.
        File(root, "Movies/deep/more").mkdirs()
        File(root, "Movies/deep/more/y.txt").writeText("y")
        openAllFiles()
        activity.categories.requireView().findViewById<ImageButton>(R.id.search).performClick()
        idle()
        search = activity.supportFragmentManager.fragments.filterIsInstance<SearchFragment>().first()
        search.searchEdit.setText("in.m")
        waitFor("file found") { search.adapter.items.map { it.packageName } == listOf("in.mp4") }
        // The size text is read from the search list's own row.
        assertEquals("0.1 Mb \u2022", row("in.mp4", search.recyclerView).sizeView.text.toString())

        menu("in.mp4", R.id.action_rename, search.recyclerView)
        val d = activity.supportFragmentManager.findFragmentByTag("dialog_fragment_tag_rename_file") as RenameFileDialog
        d.nameInput.setText("out.mp4")
        d.okView.performClick()
        idle()
        assertTrue(File(root, "Movies/out.mp4").exists())
        val item = search.adapter.items.single()
        // The single result is updated in place with the new name, full path and path relative to
        // root.
        assertEquals(listOf("out.mp4", File(root, "Movies/out.mp4").path, "Movies/out.mp4"), listOf(item.packageName, item.versionName, item.label))

        // a name with a history entry but no reminder record
        App.instance.database.zipLocalNotificationDao().insert(KeyedEntry("out.mp4"))
        row("out.mp4", search.recyclerView).itemClickArea.performClick()
        // An mp4 opens in the video player even with this record present.
        assertEquals(VideoPlayerActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        search.searchEdit.setText("dee")
        waitFor("folder found") { search.adapter.items.map { it.packageName } == listOf("deep") }
        menu("deep", R.id.action_delete, search.recyclerView)
        (activity.supportFragmentManager.findFragmentByTag("dialog_fragment_tag_confirm_delete") as DeleteConfirmDialog).deleteView.performClick()
        idle()
        assertFalse(File(root, "Movies/deep").exists())
    }

    @Test
    fun searchWorkerBroadcastStaysInApp() {
        // The worker's inputs are a search string and a type under file_name.
        val input = Data.Builder().putString("search_combination", "in.m").putString("file_name", "VIDEO").build()
        // the worker reads only its input; the executors and updaters it is not given stay null
        val params = WorkerParameters::class.java.constructors.single()
            .newInstance(UUID.randomUUID(), input, emptyList<String>(), WorkerParameters.RuntimeExtras(), 0, null, null, null, null, null) as WorkerParameters
        SearchFilesWorker(app, params).doWork()
        // The last result broadcast carries the app's own package, so only this app receives it.
        val sent = shadowOf(app).broadcastIntents.last { it.action == "intent_filter_broadcast_founded_files" }
        assertEquals(app.packageName, sent.`package`)
    }
}

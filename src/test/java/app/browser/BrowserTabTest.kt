/*
 * Robolectric tests of MainActivity's browser tab and its downloads screen, plus the video-info
 * parser. Each test gets a local HTTP server and a VideoInfoServer. The HTTP server serves one
 * video page and two media files of 1000 and 5000 bytes. The videoinfo.api.url property points
 * media lookups at the plain web server until detect() switches it to the info server. The helpers
 * launch the activity with storage granted, type into the address bar and idle the main looper.
 * The tests then assert on views, started services, broadcasts and the database.
 */
package app.browser

import com.example.savefromNew.idle
import com.example.savefromNew.mountExternalStorage
import com.example.savefromNew.waitFor
import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import android.view.ViewGroup
import android.view.MenuItem
import android.view.WindowManagerGlobal
import android.widget.ListView
import androidx.recyclerview.widget.RecyclerView
import app.analytics.VideoInfoParser
import app.model.BrowserHistory
import app.model.DownloadObject
import app.ui.adapter.AnalyticLogFirebaseAdapter
import com.example.savefromNew.App
import com.example.savefromNew.activity.AnalyticsActivity
import com.example.savefromNew.activity.MainActivity
import com.example.savefromNew.service.DownloadService
import com.example.savefromNew.service.Server
import com.example.savefromNew.ui.OldBrowserHome
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.savefrom.gp.R
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import videoinfo.VideoInfoServer
import java.io.File
import java.net.InetSocketAddress
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BrowserTabTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var web: HttpServer
    private lateinit var info: VideoInfoServer
    private lateinit var base: String

    @Before
    fun servers() {
        // Port 0 lets the system pick a free port, which is read back into base below.
        web = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { ex ->
                val path = ex.requestURI.path
                // requestURI.path excludes the query string, so /video?q and /video?s get the same
                // page as /video.
                val body = when {
                    path.startsWith("/video") -> "<html><title>Clip</title><video><source src=\"/small.mp4\" size=\"360\">" +
                        "<source src=\"/big.mp4\" size=\"720\"></video></html>"
                    path == "/small.mp4" -> "s".repeat(1000)
                    path == "/big.mp4" -> "b".repeat(5000)
                    else -> null
                }?.toByteArray()
                // A HEAD reply carries Content-Length but passes -1, which sends no body, so the
                // 1000 or 5000 byte size can be learned without a download.
                if (ex.requestMethod == "HEAD" && body != null) {
                    ex.responseHeaders.set("Content-Length", body.size.toString())
                    ex.sendResponseHeaders(200, -1)
                } else if (body != null) {
                    ex.sendResponseHeaders(200, body.size.toLong()); ex.responseBody.write(body)
                } else ex.sendResponseHeaders(404, -1)
                ex.close()
            }
            start()
        }
        base = "http://127.0.0.1:${web.address.port}/"
        info = VideoInfoServer.start(0)
        System.setProperty("videoinfo.api.url", base) // no media lookups unless a test asks
    }

    @After
    fun stop() {
        // Clears both properties that tests may set, so the next test starts without them; stop(0)
        // waits no time for open exchanges.
        System.clearProperty("videoinfo.api.url"); System.clearProperty("remoteconfig.file"); web.stop(0); info.stop()
    }

    /**
     * Advances the paused main looper's clock by s seconds and runs every delayed task that falls
     * due in that window.
     */
    private fun idleFor(s: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(s))

    /** Launches MainActivity and answers its storage request as the system dialog would. */
    private fun launch(intent: Intent = Intent(Intent.ACTION_MAIN)): MainActivity {
        // Storage is mounted and permissions granted before the activity is built, because setup()
        // runs it through create, start and resume at once.
        mountExternalStorage()
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        val a = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        grant(a)
        return a
    }

    private fun grant(a: MainActivity) {
        // Answers the request the activity made: an all-zero result array means PERMISSION_GRANTED
        // for every requested permission.
        val r = shadowOf(a).lastRequestedPermission
        a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, IntArray(r.requestedPermissions.size))
        idle()
    }

    private fun browser(a: MainActivity) =
        a.supportFragmentManager.findFragmentById(R.id.frame_layout_fragment_container) as BrowserFragment

    private fun <T : View> BrowserFragment.v(id: Int): T = requireView().findViewById(id)
    /**
     * The shadow only records the last URL given to loadUrl; nothing is fetched.
     */
    private fun loaded(b: BrowserFragment) = shadowOf(b.v<WebView>(R.id.webView)).lastLoadedUrl

    private fun submit(b: BrowserFragment, text: String) {
        // IME_ACTION_DONE drives the same editor-action path as the keyboard's Done key.
        b.v<EditText>(R.id.url).apply { setText(text); onEditorAction(EditorInfo.IME_ACTION_DONE) }
        idle()
    }

    /** Opens a page and hands the hidden view's bridge what the page script passes (JSON.stringify of the result). */
    private fun detect(b: BrowserFragment, page: String) {
        // Points lookups at the info server and clears the last response, so the wait below sees
        // only this page's reply.
        System.setProperty("videoinfo.api.url", "http://127.0.0.1:${info.listeningPort}/")
        Server.instance?.savefromResponse = null
        submit(b, page)
        waitFor("video info") { Server.instance?.savefromResponse != null }
        // The greedy group takes everything between "show(" and the last ");", for example the
        // JSON object in show({...});.
        val json = Regex("show\\((.*)\\);").find(Server.instance!!.savefromResponse!!)!!.groupValues[1]
        (shadowOf(b.v<WebView>(R.id.webViewForDownloading)).getJavascriptInterface("android") as BrowserFragment.JsBridge).getInfo(json)
        idle()
    }

    /** The DownloadObject handed to DownloadService once the write permission is answered. */
    private fun started(a: MainActivity): DownloadObject {
        grant(a)
        return nextDownload()
    }

    private fun nextDownload(): DownloadObject {
        while (true) {
            // Pops started-service intents one by one and skips the others; every call consumes
            // them, so a later call sees only newer starts.
            val s = shadowOf(app).nextStartedService ?: throw AssertionError("DownloadService not started")
            if (s.component?.className == DownloadService::class.java.name && s.action == "service_start_action")
                return s.getParcelableExtra("current_download_object")!!
        }
    }

    private fun pickQuality(b: BrowserFragment, id: Int) {
        b.v<View>(R.id.settings).performClick(); idle()
        // The quality dialog is a child fragment of the browser fragment, found by its tag.
        val d = b.childFragmentManager.findFragmentByTag("QualityDialogFragment") as QualityDialogFragment
        d.requireView().findViewById<RadioButton>(id).performClick()
        d.requireView().findViewById<View>(R.id.apply).performClick(); idle()
    }

    @Test
    fun browseByUrlOrSearch() {
        val b = browser(launch())
        submit(b, "127.0.0.1:${web.address.port}/page")
        assertEquals("${base}page", loaded(b))
        assertEquals(View.VISIBLE, b.v<View>(R.id.browserScreen).visibility)
        submit(b, "funny cats")
        // Text that is not an address is sent as a search URL, with its space left unencoded.
        assertEquals("https://www.google.com//search?q=funny cats", loaded(b))
    }

    @Test
    fun opensSharedLink() {
        val send = Intent(Intent.ACTION_SEND).setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, "Look at this ${base}clip?id=7 it is great")
        val b = browser(launch(send))
        // Only the link is cut out of the shared text, ending at the next space, and its query
        // string is kept.
        assertEquals("${base}clip?id=7", loaded(b))
    }

    @Test
    fun detectsMediaAndDownloads() {
        val a = launch(); val b = browser(a)
        detect(b, "${base}video")
        assertEquals(View.VISIBLE, b.v<View>(R.id.downloadButtons).visibility)
        assertEquals(app.getString(R.string.download), b.v<TextView>(R.id.download).text.toString())
        b.v<View>(R.id.download).performClick(); idle()
        val downloadObject = started(a)
        assertEquals("${base}small.mp4", downloadObject.url) // no preference yet: the smaller file
        // name holds the format label, not the title.
        assertEquals("MP4", downloadObject.name)
        assertFalse(downloadObject.mp3)
    }

    @Test
    fun downloadsAsMp3() {
        val a = launch(); val b = browser(a)
        detect(b, "${base}video")
        b.v<View>(R.id.downloadMp3).performClick(); idle()
        assertTrue(started(a).mp3)
    }

    @Test
    fun qualityPreferencePicksLargestOrSmallest() {
        val a = launch(); val b = browser(a)
        val prefs = app.getSharedPreferences("shared_prefs_events", 0)
        pickQuality(b, R.id.maxQuality)
        // Max quality is stored as 0 and max speed as 1, as the second half checks.
        assertEquals(0, prefs.getInt("shared_prefs_quality", -1))
        detect(b, "${base}video?q")
        b.v<View>(R.id.download).performClick(); idle()
        // With the max-quality preference, the 720 source of 5000 bytes is picked instead of the
        // default smaller one.
        assertEquals("${base}big.mp4", started(a).url)
        prefs.edit().putBoolean("shared_prefs_is_download_in_progress", false).commit() // as DownloadService ends it

        // Returns to browser home before the preference is changed and a new page is detected.
        b.v<View>(R.id.home).performClick(); idle()
        pickQuality(b, R.id.maxSpeed)
        assertEquals(1, prefs.getInt("shared_prefs_quality", -1))
        detect(b, "${base}video?s")
        b.v<View>(R.id.download).performClick(); idle()
        assertEquals("${base}small.mp4", started(a).url)
    }

    @Test
    fun visitedPagesGoToHistory() {
        val b = browser(launch())
        val web = b.v<WebView>(R.id.webView)
        val chrome = shadowOf(web).webChromeClient
        for (page in listOf("one", "two")) {
            submit(b, "$base$page")
            chrome.onReceivedTitle(web, page); chrome.onProgressChanged(web, 100) // the page loads once
        }
        // History keeps visit order and pairs each title given to onReceivedTitle with its URL.
        assertEquals(listOf("one" to "${base}one", "two" to "${base}two"),
            App.instance.database.browserHistoryDao().getAll().map { it.name to it.url })
    }

    @Test
    fun failedImageKeepsPage_failedPageGoesHome() {
        val b = browser(launch())
        submit(b, "${base}one")
        val web = b.v<WebView>(R.id.webView)
        // Both requests ask for the same image URL; only isForMainFrame differs.
        fun request(main: Boolean) = object : WebResourceRequest {
            override fun getUrl() = Uri.parse("${base}pic.png")
            override fun isForMainFrame() = main
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        val error = object : WebResourceError() {
            override fun getErrorCode() = android.webkit.WebViewClient.ERROR_HOST_LOOKUP
            override fun getDescription() = "net::ERR_NAME_NOT_RESOLVED"
        }
        // A failed sub-resource leaves the page on screen.
        shadowOf(web).webViewClient.onReceivedError(web, request(false), error); idle()
        assertEquals(View.VISIBLE, b.v<View>(R.id.browserScreen).visibility)
        // A failed main-frame load switches to browser home.
        shadowOf(web).webViewClient.onReceivedError(web, request(true), error); idle()
        assertEquals(View.VISIBLE, b.v<View>(R.id.browserHome).visibility)
    }

    @Test
    fun homeViewTellsItsListenerItIsReady() {
        var ready = 0
        // The count is checked straight after the assignment, with no idling, so onReady must
        // arrive synchronously and exactly once.
        OldBrowserHome(launch(), null).listener = object : OldBrowserHome.Listener {
            override fun onReady() { ready++ }
            override fun onSettingsClick() {}
            override fun onDownloadsClick() {}
            override fun onDemoSelected() {}
            override fun onUrlSubmitted(url: String, query: String?) {}
        }
        assertEquals(1, ready)
    }

    @Test
    fun reopensFromHistory() {
        // Inserted before launch, so the history list holds it on first layout.
        App.instance.database.browserHistoryDao().insert(BrowserHistory("Old clip", "${base}old"))
        val b = browser(launch())
        val list = b.v<RecyclerView>(R.id.recycler_view_history)
        // The only stored entry is the list's first child.
        val row = list.getChildAt(0)
        assertEquals("Old clip", row.findViewById<TextView>(R.id.text_view_name).text.toString())
        row.findViewById<View>(R.id.constraint_layout_history).performClick(); idle()
        assertEquals("${base}old", loaded(b))
    }

    @Test
    fun homeButtonShowsBrowserHome() {
        val b = browser(launch())
        submit(b, "${base}one")
        assertEquals(View.GONE, b.v<View>(R.id.browserHome).visibility)
        b.v<View>(R.id.home).performClick(); idle()
        assertEquals(View.VISIBLE, b.v<View>(R.id.browserHome).visibility)
        assertEquals(View.GONE, b.v<View>(R.id.browserScreen).visibility)
    }

    /**
     * A queued DownloadObject whose URL is base + title + .mp4, with a fixed size of 1000; id is
     * set after construction.
     */
    private fun item(id: Int, title: String) = DownloadObject("${base}$title.mp4", base, "MP4", "360", false, false,
        title, "", 1000L, "", false).also { it.id = id }

    private fun showDownloads(a: MainActivity, b: BrowserFragment): ProcessingFilesFragment {
        b.v<View>(R.id.downloads).performClick()
        // The downloads fragment gets its view asynchronously, so the helper waits for it.
        waitFor("downloads screen") { a.processingFilesFragment.view != null }
        return a.processingFilesFragment
    }

    /** Taps an item of the popup menu the app just showed (the newest window's list). */
    private fun clickMenuItem(id: Int) {
        idle()
        // A depth-first search that returns the first ListView in the view tree, or null.
        fun list(v: View): ListView? = v as? ListView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { list(g.getChildAt(it)) } }
        // The last window view is the newest window, which is the popup just shown.
        val menu = list(WindowManagerGlobal.getInstance().windowViews.last())!!
        // Finds the row by menu item id rather than by label, so translated titles do not matter.
        val pos = (0 until menu.adapter.count).first { (menu.adapter.getItem(it) as MenuItem).itemId == id }
        menu.performItemClick(menu, pos, pos.toLong()); idle()
    }

    /**
     * Reads the DAO anew on every access.
     */
    private val dao get() = App.instance.database.downloadObjectDao()

    /** Stores [queued] as saved downloads, launches the app and opens the downloads screen. */
    private fun downloads(vararg queued: DownloadObject): Pair<MainActivity, ProcessingFilesFragment> {
        // Stored before launch, so the activity loads them as its queue.
        queued.forEach { dao.insert(it) }
        val a = launch()
        return a to showDownloads(a, browser(a))
    }

    /** The progress broadcast DownloadService sends for the running download. */
    private fun progress(a: MainActivity, downloadObject: DownloadObject) {
        // setPackage keeps the broadcast inside the app.
        a.sendBroadcast(Intent("intent_filter_broadcast_download_progress").setPackage(app.packageName)
            .putExtra("download_object", downloadObject).putExtra("count", 512).putExtra("file_lenght", 1048576L))
        idle()
    }

    private fun row(p: ProcessingFilesFragment, i: Int, id: Int) =
        p.queueRecycler.getChildAt(i).findViewById<TextView>(id).text.toString()

    /**
     * Pops the next stopped service and gives only its class name, or null.
     */
    private fun stoppedService() = shadowOf(app).nextStoppedService?.component?.className

    @Test
    fun downloadsScreenShowsCurrentAndQueue_deletesQueuedItem() {
        val (a, p) = downloads(item(1, "first"), item(2, "second"))
        // The running item is never stored; it exists only in the broadcast.
        progress(a, item(3, "running"))
        assertEquals("running", p.titleText.text.toString())
        assertEquals(View.VISIBLE, p.currentBlock.visibility)
        assertEquals("first", row(p, 0, R.id.text_view_title))
        assertEquals("second", row(p, 1, R.id.text_view_title))

        p.queueRecycler.getChildAt(0).findViewById<View>(R.id.image_view_menu).performClick()
        clickMenuItem(R.id.action_delete)
        // Deleting a queued item removes it both from the in-memory queue and from the database.
        assertEquals(listOf("second"), a.downloadQueue.map { it.title })
        assertEquals(listOf("second"), dao.selectAll().map { it.title })
    }

    @Test
    fun cancelOrDeleteRunningDownload() {
        val (a, p) = downloads(item(1, "first"), item(2, "second"))
        progress(a, item(3, "running"))
        p.menuIcon.performClick(); clickMenuItem(R.id.action_cancel)
        assertEquals(DownloadService::class.java.name, stoppedService())
        assertEquals("first", nextDownload().title) // the next waiting one starts
        // first has left the queue to run, and the cancelled item is put back after second.
        assertEquals(listOf("second", "running"), a.downloadQueue.map { it.title })
        assertTrue(dao.findByTitle("running")!!.isCanceled) // kept to be restarted
        assertEquals(app.getString(R.string.canceled), row(p, 1, R.id.text_view_status))

        // Rebroadcasting the current download, first, makes it the shown running item again before
        // it is deleted.
        progress(a, a.currentDownload)
        p.menuIcon.performClick(); clickMenuItem(R.id.action_delete)
        assertEquals(DownloadService::class.java.name, stoppedService())
        assertEquals("second", nextDownload().title)
        // The cancelled item stays queued; the current block is hidden because no progress for
        // second has been broadcast yet.
        assertEquals(listOf("running"), a.downloadQueue.map { it.title })
        assertEquals(View.GONE, p.currentBlock.visibility)
    }

    @Test
    fun deletingWaitingItemKeepsRunningDownload() {
        val (a, p) = downloads(item(1, "first"))
        progress(a, item(3, "running"))
        App.currentDownloadName = "running.mp4" // the name DownloadService writes to
        // The temp file path is built from App.currentDownloadName plus .temp in the
        // DownloadHelper folder.
        val temp = File(Environment.getExternalStorageDirectory(), "DownloadHelper/running.mp4.temp")
        temp.parentFile!!.mkdirs(); temp.writeText("part")
        p.queueRecycler.getChildAt(0).findViewById<View>(R.id.image_view_menu).performClick()
        clickMenuItem(R.id.action_delete)
        // Deleting a waiting item leaves the running download's partial file alone.
        assertTrue(temp.exists())
        p.menuIcon.performClick(); clickMenuItem(R.id.action_delete) // the running one's own file goes with it
        assertFalse(temp.exists())
    }

    @Test
    fun restartsCancelledDownload() {
        val (a, p) = downloads(item(1, "first").apply { isCanceled = true }, item(2, "second"))
        // A stored cancelled item shows the cancelled status in its row.
        assertEquals(app.getString(R.string.canceled), row(p, 0, R.id.text_view_status))
        p.queueRecycler.getChildAt(0).findViewById<View>(R.id.image_view_menu).performClick()
        clickMenuItem(R.id.action_restart)
        val started = nextDownload()
        assertEquals("first", started.title)
        // Restart starts the item directly with isCanceled cleared, and removes it from the queue
        // and the database.
        assertFalse(started.isCanceled)
        assertEquals(listOf("second"), a.downloadQueue.map { it.title })
        assertEquals(listOf("second"), dao.selectAll().map { it.title })
    }

    @Test
    fun refreshAndBackKey() {
        val a = launch(); val b = browser(a)
        val web = shadowOf(b.v<WebView>(R.id.webView))
        // The shadow adds no history for loadUrl, so each loaded URL is pushed by hand to give
        // goBack an entry.
        for (page in listOf("one", "two")) { submit(b, "$base$page"); web.pushEntryToHistory(loaded(b)) } // pages load
        // The count is read before the click, so reloads from earlier steps do not affect the
        // check.
        val reloads = web.reloadInvocations
        b.v<View>(R.id.refresh).performClick()
        assertEquals(reloads + 1, web.reloadInvocations)

        a.onBackPressed(); idle() // back through web history
        assertEquals(1, web.goBackInvocations)
        // After going back, the address bar shows the previous page's URL.
        assertEquals("${base}one", b.v<EditText>(R.id.url).text.toString())
        assertEquals(View.VISIBLE, b.v<View>(R.id.browserScreen).visibility)
        a.onBackPressed(); idle() // no history left: browser home
        // The second back press calls goBack no more, because nothing is left to go back to.
        assertEquals(1, web.goBackInvocations)
        assertEquals(View.VISIBLE, b.v<View>(R.id.browserHome).visibility)
        // The activity does not finish, because browser home consumes the back press.
        assertFalse(a.isFinishing)
    }

    /** Starts the demo on its page. */
    private fun startDemo(): Pair<MainActivity, BrowserFragment> {
        // Writes a remote config file whose tutorial_url points the demo at the local server;
        // stop() clears the property that names it.
        val cfg = File.createTempFile("remote", ".properties").apply { writeText("tutorial_url=${base}demo\n"); deleteOnExit() }
        System.setProperty("remoteconfig.file", cfg.path)
        val a = launch(); val b = browser(a)
        b.v<View>(R.id.showGuide).performClick(); idle()
        return a to b
    }

    @Test
    fun demoShowsGuideAndSavesSample() {
        val b = startDemo().second
        assertEquals("${base}demo", loaded(b))
        idleFor(4)
        assertEquals(View.VISIBLE, b.v<View>(R.id.buttonGuide).visibility)
        b.v<View>(R.id.download).performClick(); idleFor(1)
        val sample = File(Environment.getExternalStorageDirectory(), "DownloadHelper/sample_video_to_download.mp4")
        // The saved sample must have the same byte length as the bundled asset.
        assertEquals(app.assets.open("sample_video_to_download.mp4").use { it.readBytes().size.toLong() }, sample.length())
        assertEquals(View.VISIBLE, b.v<View>(R.id.snakeBar).visibility)
        idleFor(3)
        assertEquals(View.VISIBLE, b.v<View>(R.id.downloadedGuide).visibility)
    }

    @Test
    fun demoViewOpensStorageTab() {
        Server.instance = null // earlier tests restarted the shared server unstopped; leaving the browser would wait on it
        val (a, b) = startDemo()
        idleFor(4); b.v<View>(R.id.download).performClick(); idleFor(4)
        b.v<View>(R.id.viewDownload).performClick(); idleFor(2) // the browser's view goes, then the guide's fade-out ends
        // Viewing the download selects the finished tab of the bottom navigation.
        assertEquals(R.id.action_finished, a.findViewById<BottomNavigationView>(R.id.bottom_navigation_bar).selectedItemId)
        assertFalse(a.isFinishing)
    }

    @Test
    fun analyticsLogShowsLoggedEvents() {
        // The log flag is set before launch, so the downloads screen shows the analytics button.
        app.getSharedPreferences("shared_prefs_events", 0).edit().putBoolean("shared_prefs_show_analytic_logs", true).commit()
        val a = launch(); val b = browser(a)
        idleFor(3)
        // Picking max quality logs the settings_max_quality event that the last assertion looks
        // for.
        pickQuality(b, R.id.maxQuality)
        val p = showDownloads(a, b)
        assertEquals(View.VISIBLE, p.analyticButton.visibility)
        p.analyticButton.performClick()
        // The analytics activity is built by hand from the intent the app started, since
        // Robolectric does not launch it.
        val log = Robolectric.buildActivity(AnalyticsActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        idle()
        val page = log.supportFragmentManager.fragments.filterIsInstance<AnalyticLogsFragment>().first { it.pageNumber == 0 }
        val list = page.requireView().findViewById<RecyclerView>(R.id.recycler_view_analytic_logs_firebase)
        assertTrue((list.adapter as AnalyticLogFirebaseAdapter).items.any { it.category == "settings_max_quality" })
    }

    @Test
    fun parsingRules() {
        // Builds the info JSON for the test page, which the parser reads with host set to the
        // local server.
        val json = VideoInfoServer.videoInfo("${base}video").toString()
        val parsed = VideoInfoParser(null).apply { host = "127.0.0.1" }.parseDefault(json)[0]
        // parseDefault returns a list of groups; each check reads the first group, in source
        // order.
        assertEquals(listOf("${base}small.mp4", "${base}big.mp4"), parsed.map { it.url })
        assertEquals(listOf(1000L, 5000L), parsed.map { it.fileSize })
        assertEquals(listOf("360", "720"), parsed.map { it.subname })
        // The 720 entry gets the label 720P HD.
        assertEquals("720P HD", parsed[1].qualityLabel)
        assertTrue(parsed.all { it.title == "Clip" && it.name == "MP4" && !it.noAudio })
        // no meta/size, a no_audio entry and a non-object entry
        val bare = VideoInfoParser(null).parseDefault("{\"url\":[{\"url\":\"u\",\"name\":\"WEBM\",\"no_audio\":true},7]}")[0]
        // The non-object entry 7 is skipped, so only one item is left.
        assertEquals(1, bare.size)
        // With no title or size, the parser gives an empty title and a size of 0.
        assertTrue(bare[0].noAudio && bare[0].fileSize == 0L && bare[0].title == "")
        // an entry without no_audio after one with it has its audio
        val mixed = VideoInfoParser(null).parseDefault("{\"url\":[{\"url\":\"a\",\"name\":\"MP4\",\"no_audio\":true},{\"url\":\"b\",\"name\":\"MP4\"}]}")[0]
        assertEquals(listOf(true, false), mixed.map { it.noAudio })
        // A top-level JSON array produces no groups.
        assertTrue(VideoInfoParser(null).parseDefault("[1]").isEmpty())
    }
}

/*
 * Robolectric tests of the app's start-up paths: splash to onboarding to the main screen, the
 * permission prompt and what follows a denial, the forced update download, dynamic-link
 * activation, the shared banner slot and the analytics log. Each test builds activities itself and
 * reads the intents they start from the application's shadow, so nothing moves between screens on
 * its own. setUp mounts storage and resets App's playlist and player flags, which are reached
 * through the class and so would otherwise carry from one test into the next.
 */
package com.example.savefromNew.activity

import com.example.savefromNew.mountExternalStorage
import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.FrameLayout
import app.analytics.AnalyticsTracker
import app.browser.BrowserFragment
import app.browser.AnalyticLogsFragment
import app.cache.pages.CategoriesFragment
import app.prefs.PrefKey
import com.example.savefromNew.App
import com.example.savefromNew.activity.onboarding.OnboardingActivity
import com.example.savefromNew.activity.videoPlayer.VideoPlayerActivity
import com.savefrom.gp.R
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import java.io.File
import java.net.InetSocketAddress
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The two storage permissions, in the order the callbacks below receive them.
     */
    private val perms = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
    /**
     * Only the update test starts a server; tearDown stops it with no delay.
     */
    private var server: HttpServer? = null

    @Before
    fun setUp() {
        mountExternalStorage()
        App.isPlaylistLoaded = false
        App.isPlayerKeptAlive = false
    }

    @After
    fun tearDown() { server?.stop(0) }

    /**
     * Advances the looper clock by ms and runs whatever falls due; 0 runs only what is due now.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    /**
     * Each call pops the next started activity's intent, and returns null once none remain.
     */
    private fun next(): Intent? = shadowOf(app).nextStartedActivity
    private fun prefs() = App.preferenceManager.prefs
    private fun shown(a: MainActivity) = a.supportFragmentManager.findFragmentById(R.id.frame_layout_fragment_container)

    // splash -> onboarding (5 taps) -> main screen -> browser, then storage tab
    @Test
    fun firstRunOnboardingThenMainScreen() {
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java).setup()
        // Pausing right after setup means the splash's timer fires while paused, which must leave
        // navigateOnResume set instead of navigating.
        splash.pause()
        idle(1100)
        assertTrue(splash.get().navigateOnResume)
        // Resuming then performs the deferred navigation to onboarding.
        splash.resume()
        val toOnboarding = next()!!
        assertEquals(OnboardingActivity::class.java.name, toOnboarding.component!!.className)

        val onboarding = Robolectric.buildActivity(OnboardingActivity::class.java, toOnboarding).setup().get()
        // Five taps on swipe, each followed by 500 ms of clock, walk through onboarding and store
        // the shown flag.
        repeat(5) { onboarding.findViewById<View>(R.id.swipe).performClick(); idle(500) }
        assertTrue(prefs().getBoolean(PrefKey.ONBOARDING_IS_SHOWN.value, false))
        val toMain = next()!!
        assertEquals(MainActivity::class.java.name, toMain.component!!.className)

        val main = Robolectric.buildActivity(MainActivity::class.java, toMain).setup().get()
        // The grant is recorded on the application before the callback, so the activity's own
        // checks agree with the results passed in.
        shadowOf(app).grantPermissions(*perms)
        main.onRequestPermissionsResult(2, perms, intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED))
        idle()
        assertTrue(shown(main) is BrowserFragment)
        main.findViewById<View>(R.id.action_finished).performClick()
        idle()
        assertTrue(shown(main) is CategoriesFragment)
    }

    // a denial shows the explanation dialog; a denial after "got it" opens app settings
    @Test
    fun permissionDenialShowsDialogThenSettings() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val denied = intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED)
        // Drains the intents that setup already started, so the assertNull below sees only what
        // the denial starts.
        while (next() != null) Unit
        main.onRequestPermissionsResult(2, perms, denied)
        idle()
        assertNotNull(main.supportFragmentManager.findFragmentByTag("dialog_fragment_request_permissions"))
        assertNull(next())

        // After got-it on the dialog, a second denial leads to the app's details page in system
        // settings instead.
        main.onGotIt(2)
        main.onRequestPermissionsResult(2, perms, denied)
        idle()
        val settings = next()!!
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals(Uri.fromParts("package", app.packageName, null), settings.data)
    }

    // forced update downloads the apk and opens the installer
    @Test
    fun forcedUpdateDownloadsAndInstalls() {
        // 4096 bytes of 0..255 repeated, so the final comparison catches a truncated or shifted
        // copy.
        val body = ByteArray(4096) { it.toByte() }
        // Port 0 lets the system pick a free port, and backlog 0 uses the system default.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/app.apk") { ex ->
                ex.sendResponseHeaders(200, body.size.toLong()); ex.responseBody.use { it.write(body) }
            }
            start()
        }
        App.updateApkUrl = "http://127.0.0.1:${server!!.address.port}/app.apk"
        val force = Robolectric.buildActivity(ForceUpdateActivity::class.java).setup().get()
        // The storage grant arrives through the callback before the update button is tapped.
        force.onRequestPermissionsResult(69, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
            intArrayOf(PackageManager.PERMISSION_GRANTED))
        force.findViewById<View>(R.id.update).performClick()
        val toUpdate = next()!!
        assertEquals(UpdateActivity::class.java.name, toUpdate.component!!.className)
        Robolectric.buildActivity(UpdateActivity::class.java, toUpdate).setup()

        // Polls for up to 10 s of wall time, sleeping 50 ms and advancing the clock 50 ms each
        // round, while the download runs on its own thread.
        val end = System.currentTimeMillis() + 10_000
        var install: Intent? = null
        while (install == null && System.currentTimeMillis() < end) {
            Thread.sleep(50); idle(50)
            // Drains every started intent in a round and keeps the first ACTION_VIEW; the others
            // are dropped.
            install = generateSequence { next() }.firstOrNull { it.action == Intent.ACTION_VIEW }
        }
        assertNotNull(install)
        assertEquals("application/vnd.android.package-archive", install!!.type)
        // The installer gets a content URI from the app's FileProvider authority, not a file path.
        assertEquals("content", install.data!!.scheme)
        assertEquals("com.savefrom.gp.provider", install.data!!.authority)
        val apk = File(Environment.getExternalStorageDirectory(), "DownloadHelper/downloadHelper.apk")
        // The saved file must match the served bytes exactly.
        assertArrayEquals(body, apk.readBytes())
    }

    // a dynamic link marks the user activated; the splash then opens the main screen
    @Test
    fun dynamicLinkActivatesUser() {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://example.page.link/x?ref=1"))
        Robolectric.buildActivity(SplashScreenActivity::class.java, intent).setup()
        idle()
        // The flag is stored as the splash handles the link, before its timer runs.
        assertTrue(prefs().getBoolean(PrefKey.ACTIVATED_USER.value, false))
        idle(1100)
        assertEquals(MainActivity::class.java.name, next()!!.component!!.className)
    }

    // no ad loads; the one shared banner stays empty in the Storage tab and the player, moving between them
    @Test
    fun adPlacesStayEmpty() {
        val mainCtl = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = mainCtl.get()
        shadowOf(app).grantPermissions(*perms)
        main.onRequestPermissionsResult(2, perms, intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED))
        idle() // the banner's failed load is reported
        // One banner view held by App and moved between screens.
        val banner = App.bannerLayout!!
        main.findViewById<View>(R.id.action_finished).performClick()
        idle()
        val storageSlot = shown(main)!!.requireView().findViewById<FrameLayout>(R.id.bannerContainer)
        // The Storage tab's slot holds the shared banner, which has no children because no ad
        // loaded.
        assertSame(banner, storageSlot.getChildAt(0))
        assertEquals(0, banner.childCount)

        // Pausing the main screen takes the banner out of its slot, so the player can attach it.
        mainCtl.pause()
        assertEquals(0, storageSlot.childCount)
        val player = Robolectric.buildActivity(VideoPlayerActivity::class.java).setup()
        val playerSlot = player.get().findViewById<FrameLayout>(R.id.bannerContainer)
        assertSame(banner, playerSlot.getChildAt(0))
        assertEquals(0, banner.childCount)
        player.pause()
        // Main resumes before the player is destroyed, so the banner returns to the Storage slot
        // while the player still exists, and destroying the player leaves the player's slot empty.
        mainCtl.resume()
        player.stop().destroy()
        assertEquals(0, playerSlot.childCount)
        assertSame(banner, storageSlot.getChildAt(0))
        assertEquals(0, banner.childCount)
    }

    // three taps on the splash logo turn the analytics log on; its pages list each stored
    // event once, also after a page's view is made again
    @Test
    fun analyticsLogListsEachEventOnce() {
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
        repeat(3) { splash.findViewById<View>(R.id.image_view_logo).performClick() }
        // An event tracked after the log is on, so each page has stored entries to list.
        AnalyticsTracker(app, App.preferenceManager).trackEvent("app", "open")
        val events = app.getSharedPreferences("shared_prefs_events", 0)
        val log = Robolectric.buildActivity(AnalyticsActivity::class.java).setup().get()
        idle()
        val pages = log.supportFragmentManager.fragments.filterIsInstance<AnalyticLogsFragment>()
        assertTrue(pages.isNotEmpty())
        for (page in pages) {
            // Detaching and reattaching makes the page's view again; the counts must not grow from
            // this second creation.
            log.supportFragmentManager.beginTransaction().detach(page).commitNow()
            log.supportFragmentManager.beginTransaction().attach(page).commitNow()
            // Page 0 is compared with one key of shared_prefs_events, and every other page with
            // the other key.
            val key = if (page.pageNumber == 0) "firebase_logs" else "ga_logs"
            // The stored count is the number of entries in that key's JSON array.
            val stored = JsonParser.parseString(events.getString(key, "")).asJsonArray.size()
            assertTrue(stored > 0)
            assertEquals(stored, if (page.pageNumber == 0) page.firebaseLogs.size else page.gaLogs.size)
        }
    }
}

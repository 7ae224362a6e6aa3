/*
 * Drives the main screen: a fragment container switched by a bottom navigation bar, a copy/move
 * paste panel, a collapsed media player bar and a badge that counts finished downloads. The
 * activity owns the in-memory download queue, which is loaded from the database in onCreate, and
 * processDownloadQueue hands the queue's head to DownloadService. enqueueDownload, resumeDownload,
 * stopDownload and a granted download permission each change the queue, publish it through
 * App.downloadQueueData and then call processDownloadQueue again. Broadcast receivers are
 * registered in onCreate and unregistered in onDestroy, and they feed download and player events
 * back into the activity. Launch routing to a shared link, a notification, retention or the
 * browser runs once the storage permission is first granted.
 */
package com.example.savefromNew.main

import android.app.Activity
import android.app.AlarmManager
import android.content.BroadcastReceiver
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import app.core.feature.AppDependencies
import app.core.feature.browser.BrowserFragment
import app.core.feature.common.adapter.FileManagerAdapter
import app.core.feature.common.analytics.EventTracker
import app.core.feature.common.fragment.FileManagerFragment
import app.core.feature.common.fragment.PermissionDialogFragment
import app.core.feature.common.fragment.ProgressFragment
import app.core.feature.common.helper.ActivityInitializer
import app.core.feature.common.helper.ArgumentsDispatcher
import app.core.feature.common.helper.CollapsedPlayerHelper
import app.core.feature.common.helper.FileSearchHelper
import app.core.feature.common.helper.LocalNotificationHandler
import app.core.feature.common.helper.LocalNotificationScheduler
import app.core.feature.common.listener.BadgeCallback
import app.core.feature.common.listener.BrowserController
import app.core.feature.common.listener.CopyModeCallback
import app.core.feature.common.listener.CopyModeHandler
import app.core.feature.common.listener.CopyModeTarget
import app.core.feature.common.listener.DirectoryCallback
import app.core.feature.common.listener.DownloadCallback
import app.core.feature.common.listener.DownloadsCallback
import app.core.feature.common.listener.FileManagerCallback
import app.core.feature.common.listener.NavigationCallback
import app.core.feature.common.listener.ProgressController
import app.core.feature.common.listener.QueueCallback
import app.core.feature.common.network.ConnectivityReceiver
import app.core.feature.common.prefs.AppPreferences
import app.core.feature.common.storage.retention.Retention
import app.core.feature.downloads.DownloadsFragment
import app.core.feature.files.FileListFragment
import app.core.feature.main.BadgeUpdateRunnable
import app.core.feature.main.BottomNavigationListener
import app.core.feature.main.CancelPasteClickListener
import app.core.feature.main.CloseCopyModeClickListener
import app.core.feature.main.CollapsePlayerReceiver
import app.core.feature.main.DownloadFinishedReceiver
import app.core.feature.main.DownloadProgressReceiver
import app.core.feature.main.InterstitialLoadCallback
import app.core.feature.main.PasteClickListener
import app.core.feature.main.PreDownloadReceiver
import app.core.feature.main.PreviousClickListener
import app.core.feature.main.ResumeDownloadReceiver
import app.core.feature.main.StopDownloadReceiver
import app.core.feature.main.StorageInitRunnable
import app.core.feature.media.MediaPlayerControllerImpl

import com.example.savefromNew.App
import com.example.savefromNew.common.db.Database
import com.example.savefromNew.common.db.downloads.DownloadObject
import com.example.savefromNew.common.model.DirectoryPathElement
import com.example.savefromNew.common.model.FileManagerItem
import com.example.savefromNew.common.receiver.LocalNotificationBroadcastReceiver
import com.example.savefromNew.common.receiver.RediscoverDayBroadcastReceiver
import com.example.savefromNew.common.receiver.WhatsAppBroadcastReceiver
import com.example.savefromNew.common.service.DownloadService
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.mopub.mobileads.dfp.adapters.MoPubAdapter
import com.savefrom.gp.R

import org.koin.java.KoinJavaComponent

import java.io.File
import java.util.Locale
import java.util.Random

@Suppress("DEPRECATION")
class MainActivity : AppCompatActivity(), DownloadCallback, DirectoryCallback, NavigationCallback, FileSearchHelper.Callback,
        CopyModeCallback, BadgeCallback, QueueCallback, DownloadsCallback, BrowserFragment.Callback, FileManagerCallback,
        PermissionDialogFragment.Callback, DownloadsFragment.Callback, ArgumentsDispatcher.Callback {

    /**
     * Assigned in onCreate before the queue is read from it. The download DAO comes from here,
     * while the retention DAO is fetched separately through Koin.
     */
    lateinit var database: Database

    lateinit var bottomNavigation: BottomNavigationView

    /**
     * A single ProgressFragment instance is also stored as downloadListener, queueHost,
     * processingHost and progressController, and later code casts those fields back to
     * ProgressFragment.
     */
    lateinit var downloadsFragment: ProgressFragment

    /**
     * Cast to BrowserController in onCreate, so the fragment created there must implement that
     * interface.
     */
    lateinit var browserFragment: Fragment

    /**
     * The fragment last put in the container by showFragment, showFileList or showDownloads. It is
     * compared against the next fragment so the same one is not committed twice.
     */
    @JvmField
    var currentFragment: Fragment? = null

    lateinit var fileManagerFragment: Fragment

    lateinit var pasteLayout: ConstraintLayout

    lateinit var creatorLayout: ConstraintLayout

    lateinit var titleCopyLayout: ConstraintLayout

    lateinit var collapsedPlayerLayout: ConstraintLayout

    lateinit var playerItemName: TextView

    lateinit var playerItemTime: TextView

    lateinit var playerItemDuration: TextView

    lateinit var closePlayerImage: ImageView

    lateinit var pauseImage: ImageView

    lateinit var resumeImage: ImageView

    lateinit var sharedPreferences: SharedPreferences

    /**
     * Holds the same FileManagerFragment as copyModeHandler; both are set together in
     * setCopyModeFragment and startCopyMode. stopCopyMode reads this field, so one of those two
     * methods must run first.
     */
    lateinit var copyModeFragment: CopyModeTarget

    lateinit var copyModeHandler: CopyModeHandler

    lateinit var permissionDialog: PermissionDialogFragment

    lateinit var progressController: ProgressController

    /**
     * This field, queueHost and processingHost are typed with the marker interfaces declared at
     * the end of the class. ProgressFragment is assigned to all three, so it has to implement
     * them.
     */
    lateinit var downloadListener: DownloadListener

    lateinit var queueHost: QueueHost

    lateinit var processingHost: ProcessingHost

    lateinit var browserController: BrowserController

    @JvmField
    var fileListAdapter: FileManagerAdapter? = null

    /**
     * Each receiver field is registered in onCreate and unregistered in onDestroy, so it has to be
     * assigned before either call.
     */
    lateinit var downloadFinishedReceiver: BroadcastReceiver

    lateinit var preDownloadReceiver: BroadcastReceiver

    lateinit var downloadProgressReceiver: BroadcastReceiver

    lateinit var stopDownloadReceiver: BroadcastReceiver

    lateinit var resumeDownloadReceiver: BroadcastReceiver

    lateinit var collapsePlayerReceiver: BroadcastReceiver

    /**
     * Stays null below API 24, because the receiver is only created and registered there;
     * onDestroy unregisters it only when it is non-null.
     */
    private var connectivityReceiver: BroadcastReceiver? = null

    /**
     * Pending downloads in order; index 0 is the next one processDownloadQueue tries to start.
     * Entries may be null or paused, and the loop skips past both. The list is replaced wholesale
     * in onCreate with the database contents.
     */
    @JvmField
    var downloadQueue = ArrayList<DownloadObject?>()

    /**
     * The download most recently handed to DownloadService, or the one waiting on the storage
     * permission dialog. It is cleared when the queue drains empty.
     */
    @JvmField
    var currentDownload: DownloadObject? = null

    /**
     * The directory URL last reported by a file manager fragment through setCopyModeFragment or
     * setCurrentDirectory.
     */
    @JvmField
    var currentUrl: String? = null

    /**
     * Arguments stored by ArgumentsDispatcher. They are nested under the key "true" in the browser
     * fragment's arguments when launch routing opens the browser.
     */
    @JvmField
    var pendingArguments: Bundle? = null

    @JvmField
    var badgeRefreshed = false

    /**
     * Cleared by the first storage-permission grant, so launch routing runs once per activity. It
     * is set back to true when routing finds the write permission still missing, so that a later
     * grant retries.
     */
    @JvmField
    var firstLaunch = true

    @JvmField
    var appLinkShared = false

    /**
     * Created in a property initializer, so it exists before onCreate runs.
     */
    @JvmField
    val eventTracker: EventTracker = AppDependencies.eventTracker(this)

    // set when the user asked for the permission again after denying it
    @JvmField
    var shouldOpenSettings = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must come before every findViewById below, because the views only exist once the layout
        // is inflated.
        setContentView(R.layout.activity_main)
        database = AppDependencies.database(this)

        // load the InterstitialAd
        val adRequest = AdRequest.Builder().addNetworkExtrasBundle(MoPubAdapter::class.java, MoPubAdapter.BundleBuilder().build()).build()
        // Loads asynchronously; InterstitialLoadCallback receives the ad or the failure with this
        // activity as its owner.
        InterstitialAd.load(this, getString(R.string.admob_interstitial), adRequest, InterstitialLoadCallback(this))

        ActivityInitializer(this)

        bottomNavigation = findViewById(R.id.bottom_navigation_bar)

        // initialize various views and layouts
        pasteLayout = findViewById(R.id.constraint_layout_paste)
        creatorLayout = findViewById(R.id.constraint_layout_creator)
        titleCopyLayout = findViewById(R.id.constraint_layout_title_copy)
        collapsedPlayerLayout = findViewById(R.id.constraint_layout_collapsed_player)
        playerItemName = findViewById(R.id.text_view_player_item_name)
        playerItemDuration = findViewById(R.id.text_view_player_item_duration)
        playerItemTime = findViewById(R.id.text_view_player_item_time)
        closePlayerImage = findViewById(R.id.image_view_close)
        pauseImage = findViewById(R.id.image_view_pause)
        resumeImage = findViewById(R.id.image_view_resume)
        findViewById<View>(R.id.image_view_arrow_previous).setOnClickListener(PreviousClickListener(this))

        // Mode 0 is Context.MODE_PRIVATE. onPause and incrementFinishedBadge open this same file
        // again by name, so they see the same values.
        this.sharedPreferences = this.getSharedPreferences("shared_prefs_events", 0)

        browserFragment = BrowserFragment()
        downloadsFragment = ProgressFragment()
        fileManagerFragment = FileListFragment()
        permissionDialog = PermissionDialogFragment()

        @Suppress("UNCHECKED_CAST")
        downloadQueue = database.downloadDao().getAll() as ArrayList<DownloadObject?>

        downloadListener = downloadsFragment
        queueHost = downloadsFragment
        processingHost = downloadsFragment
        progressController = downloadsFragment
        browserController = browserFragment as BrowserController

        // Written on every launch. The first code-2 permission result only routes the launch while
        // this value differs from fragment_file_manager, and this write makes sure it does.
        this.sharedPreferences.edit().putString("current_fragment", "fragment_processing").apply()
        downloadFinishedReceiver = DownloadFinishedReceiver(this)
        preDownloadReceiver = PreDownloadReceiver(this)
        downloadProgressReceiver = DownloadProgressReceiver(this)
        stopDownloadReceiver = StopDownloadReceiver(this)
        resumeDownloadReceiver = ResumeDownloadReceiver(this)
        collapsePlayerReceiver = CollapsePlayerReceiver(this)

        if (Build.VERSION.SDK_INT >= 24) {
            val networkStateIntentFilter = IntentFilter()
            // The implicit connectivity broadcast is only received by receivers registered at
            // runtime, so it is registered here in code.
            networkStateIntentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE")
            connectivityReceiver = ConnectivityReceiver()
            registerReceiver(connectivityReceiver, networkStateIntentFilter)
        }

        // These action strings must match exactly the actions used by the senders, or the
        // receivers never fire.
        val downloadFinishedIntentFilter = IntentFilter("intent_filter_broadcast_download_finished")
        val downloadProgressIntentFilter = IntentFilter("intent_filter_broadcast_download_progress")
        val preDownloadIntentFilter = IntentFilter("intent_filter_broadcast_pre_download")
        val stopDownloadIntentFilter = IntentFilter("intent_filter_broadcast_stop_download")
        val resumeDownloadIntentFilter = IntentFilter("intent_filter_broadcast_resume_download")
        val collapsePlayerIntentFilter = IntentFilter("collapse_player_action")

        // register the receivers for the broadcasts sent by the download service and the player
        registerReceiver(downloadFinishedReceiver, downloadFinishedIntentFilter)
        registerReceiver(downloadProgressReceiver, downloadProgressIntentFilter)
        registerReceiver(preDownloadReceiver, preDownloadIntentFilter)
        registerReceiver(stopDownloadReceiver, stopDownloadIntentFilter)
        registerReceiver(resumeDownloadReceiver, resumeDownloadIntentFilter)
        registerReceiver(collapsePlayerReceiver, collapsePlayerIntentFilter)

        // The app's bottom navigation bar's init
        bottomNavigation.setOnNavigationItemSelectedListener(BottomNavigationListener(this))
        // Relies on the internal structure of the material BottomNavigationView: child 0 is the
        // menu view, and its child 0 is the first tab.
        val menuView = bottomNavigation.getChildAt(0) as BottomNavigationMenuView
        // the view of the first navigation item
        val iconView = menuView.getChildAt(0) as BottomNavigationItemView

        // Restores the finished-files badge at launch. For example, a stored count of 12 shows
        // "9+", a count of 3 shows "3", and a count of 0 inflates no badge at all.
        if (this.sharedPreferences.getInt("shared_prefs_finished_files_badges", 0) != 0) {
            // show the count of finished files as a badge on the first navigation item
            val badge = LayoutInflater.from(this).inflate(R.layout.notification_badge, iconView, true)
            val notificationsBadgeTextView = badge.findViewById<TextView>(R.id.notifications_badge)

            if (this.sharedPreferences.getInt("shared_prefs_finished_files_badges", 0) > 9) {
                notificationsBadgeTextView.text = "9+"
            } else {
                notificationsBadgeTextView.text = this.sharedPreferences.getInt("shared_prefs_finished_files_badges", 0).toString()
            }
        }

        // check permissions
        ActivityCompat.requestPermissions(this, arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE), 2)

        val notificationScheduler = LocalNotificationScheduler(this)
        // Intervals are in milliseconds: one day is 86,400,000, one week is 604,800,000 and four
        // weeks is 2,419,200,000. Index 0 is left as the scheduler set it.
        val notificationIntervals = notificationScheduler.intervals
        // one day
        notificationIntervals[1] = 1000L * 60 * 60 * 24
        // one week
        notificationIntervals[2] = 1000L * 60 * 60 * 24 * 7
        // four weeks
        notificationIntervals[3] = 1000L * 60 * 60 * 24 * 28
        notificationScheduler.schedule(this, false, 0, null, -1L)

        // schedule the daily rediscover alarm unless it is already set
        val intent1 = Intent(this, RediscoverDayBroadcastReceiver::class.java)
        intent1.action = "rediscover"
        // With FLAG_NO_CREATE, getBroadcast returns null when no matching PendingIntent exists
        // (same request code, receiver class and action). So the repeating alarm is only
        // registered when none is pending, not on every launch.
        if (android.app.PendingIntent.getBroadcast(this, 67362, intent1, android.app.PendingIntent.FLAG_NO_CREATE) == null) {
            HashMap<String, Any>()
            val alarmManager = getSystemService(android.content.Context.ALARM_SERVICE) as android.app.AlarmManager
            val notificationIntent = Intent(this, RediscoverDayBroadcastReceiver::class.java)
            notificationIntent.action = "rediscover"
            val pendingIntent = android.app.PendingIntent.getBroadcast(this, 67362, notificationIntent, android.app.PendingIntent.FLAG_UPDATE_CURRENT)
            // RTC does not wake the device. The first trigger comes one day plus 7,200,000 ms (two
            // hours) from now, and after that the alarm repeats every INTERVAL_DAY.
            alarmManager.setRepeating(android.app.AlarmManager.RTC, System.currentTimeMillis() + android.app.AlarmManager.INTERVAL_DAY + 1000 * 60 * 60 * 2, android.app.AlarmManager.INTERVAL_DAY, pendingIntent)
        }

        // create whatsApp alarm (if not yet created)
        val intent2 = Intent(this, WhatsAppBroadcastReceiver::class.java)
        intent2.action = "whats_app"
        // Uses the same once-only check with its own request code and action, so this alarm is
        // independent of the daily one above.
        if (android.app.PendingIntent.getBroadcast(this, 23672, intent2, android.app.PendingIntent.FLAG_NO_CREATE) == null) {
            val alarmManager = getSystemService(android.content.Context.ALARM_SERVICE) as AlarmManager
            val pendingIntent = android.app.PendingIntent.getBroadcast(this, 23672, intent2, android.app.PendingIntent.FLAG_UPDATE_CURRENT)
            // The first trigger comes one hour from now, and after that the alarm repeats hourly
            // with RTC.
            alarmManager.setRepeating(android.app.AlarmManager.RTC, System.currentTimeMillis() + android.app.AlarmManager.INTERVAL_HOUR, android.app.AlarmManager.INTERVAL_HOUR, pendingIntent)
        }

        // Wires the close, pause and resume controls of the collapsed player bar; onResume and
        // onActivityResult later refresh its content.
        CollapsedPlayerHelper().setup(this, closePlayerImage, pauseImage, resumeImage, collapsedPlayerLayout)
    }

    /**
     * Handles intents delivered to a running activity with the same three-way priority as launch
     * routing: a shared text link first, then a local notification state, then the retention
     * action.
     */
    public override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        if (intent.getStringExtra(Intent.EXTRA_TEXT) != null) { // check for a shared link
            val browserFragment = this.browserFragment
            val bottomNavigationView = this.bottomNavigation
            val currentFragment = supportFragmentManager.findFragmentById(R.id.frame_layout_fragment_container)
            // Reuses the visible browser so the link opens in place; otherwise the link travels as
            // the argument bundle_share_youtube. showFragment does nothing if browserFragment is
            // already added.
            if (currentFragment is BrowserFragment) { // the browser is already shown
                currentFragment.openSharedLink(intent.getStringExtra(Intent.EXTRA_TEXT))
            } else { // otherwise open the browser with the given link
                val bundle = Bundle()
                bundle.putString("bundle_share_youtube", intent.getStringExtra(Intent.EXTRA_TEXT))
                this.showFragment(browserFragment)
                browserFragment.arguments = bundle
            }
            // open browserFragment
            bottomNavigationView.selectedItemId = R.id.navigation_browser
            appLinkShared = true
            eventTracker.track(R.string.event_app_link_shared, emptyMap())
        } else { // checking for local notification
            // A non-zero local_notif_state marks a notification tap. The final false argument
            // differs from the true passed by the permission-result path.
            if (intent.getIntExtra("local_notif_state", 0) != 0) {
                LocalNotificationHandler().handle(intent, this, browserFragment, downloadQueue, bottomNavigation, false)
            } else { // checking for retention notification
                // Every stored retention row has an alarm. Each cancel has to rebuild a
                // PendingIntent with the same receiver class and the same request code, or
                // AlarmManager finds nothing to cancel.
                if (intent.action != null && intent.action == "retention") {
                    val dao = KoinJavaComponent.get<Database>(Database::class.java).retentionDao()
                    val list = dao.getAll()
                    // cancel all scheduled notifications
                    for (retention in list) {
                        val requestCode = retention.requestCode
                        HashMap<String, Any>()
                        val alarmManager = this.getSystemService(android.content.Context.ALARM_SERVICE) as AlarmManager
                        val alarmManagerIntent = Intent(this, LocalNotificationBroadcastReceiver::class.java)
                        val pendingIntent = android.app.PendingIntent.getBroadcast(this, requestCode, alarmManagerIntent, android.app.PendingIntent.FLAG_UPDATE_CURRENT)
                        alarmManager.cancel(pendingIntent)
                    }
                    // Rows are deleted only after their alarms are cancelled, because their
                    // request codes are needed for the cancel.
                    dao.deleteAll()
                    val downloadsFragment = DownloadsFragment.newInstance()
                    this.showFragment(downloadsFragment)
                }
            }
        }
    }

    /**
     * Keeps the object so that a grant for request code 1 can append it to the queue. If the
     * permission is denied, the download is never queued.
     */
    override fun requestDownloadPermission(downloadObject: DownloadObject?) {
        this.currentDownload = downloadObject
        // WRITE_EXTERNAL_STORAGE permission dialog callback, see onRequestPermissionsResult
        ActivityCompat.requestPermissions(this, arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE), 1)
    }

    override fun setCopyModeFragment(fragment: FileManagerFragment, url: String?) {
        copyModeFragment = fragment
        copyModeHandler = fragment
        currentUrl = url
    }

    /**
     * The helper is constructed only for its side effects; a null url does nothing.
     */
    override fun openDirectory(url: String?) {
        url?.let { FileSearchHelper(url, this, true, false, false, null) }
    }

    override fun openBrowser() {
        bottomNavigation.selectedItemId = R.id.navigation_browser
    }

    override fun onLinkSelected(url: String?, quality: String?) {
    }

    /**
     * Called by the file list as the user navigates, so currentUrl and fileListAdapter track the
     * visible directory.
     */
    override fun setCurrentDirectory(url: String?, adapter: FileManagerAdapter?) {
        currentUrl = url
        fileListAdapter = adapter
    }

    override fun setPendingArguments(pendingArguments: Bundle?) {
        this.pendingArguments = pendingArguments
    }

    override fun updateBadge() {
        // Tab 0 is the first navigation item. postBadgeUpdate does nothing while the stored count
        // is 0.
        postBadgeUpdate(bottomNavigation, 0)
    }

    override fun stopCopyMode() {
        // Returns early when copy mode is already off, so repeated calls do not rebuild
        // constraints or notify the adapter again.
        if (pasteLayout.visibility == View.GONE && bottomNavigation.visibility == View.VISIBLE) {
            return
        }

        bottomNavigation.visibility = View.VISIBLE
        pasteLayout.visibility = View.GONE
        titleCopyLayout.visibility = View.GONE

        // attach the progress bar above the bottom navigation again
        val constraintSet = androidx.constraintlayout.widget.ConstraintSet()
        // The ConstraintSet is cloned from creatorLayout so that only the progress bar's bottom
        // anchor changes. applyTo then writes every constraint back.
        constraintSet.clone(creatorLayout)
        constraintSet.connect(R.id.progress_bar_download, androidx.constraintlayout.widget.ConstraintSet.BOTTOM, R.id.bottom_navigation_bar, androidx.constraintlayout.widget.ConstraintSet.TOP, 0)
        constraintSet.applyTo(creatorLayout)
        // Persists the mode flag so that other code reading shared_prefs_current_mode_copy_move
        // sees that copy mode has ended.
        this.sharedPreferences.edit().putBoolean("shared_prefs_current_mode_copy_move", false).apply()

        // The same fragment stored by startCopyMode or setCopyModeFragment. Clearing the adapter
        // flag and calling notifyDataSetChanged redraws the rows without the copy-mode UI.
        val copyModeFragment = copyModeFragment as FileManagerFragment
        val adapter = copyModeFragment.adapter
        adapter.isCopyMode = false
        adapter.notifyDataSetChanged()
        copyModeFragment.isCopyMode = false
    }

    /**
     * Adds rather than replaces, with a back stack entry, so the previous fragment stays
     * underneath and the back button returns to it.
     */
    override fun showFileList(fragment: FileListFragment) {
        if (!fragment.isAdded && currentFragment != fragment) {
            supportFragmentManager
                    .beginTransaction()
                    .add(R.id.frame_layout_fragment_container, fragment)
                    .addToBackStack(FileListFragment::class.java.name)
                    .commit()
            currentFragment = fragment
        }
    }

    /**
     * Swaps the bottom navigation for the paste panel and re-anchors the progress bar above it.
     * The cancel, close and paste listeners are set again on every call, and PasteClickListener
     * carries the current item and the copy/move choice.
     */
    override fun startCopyMode(isCopy: Boolean, item: FileManagerItem, fragment: FileManagerFragment) {
        // start the "copy mode"
        copyModeFragment = fragment
        copyModeHandler = fragment

        // hide the bottom navigation and show the paste panel
        val copyFrract = findViewById<TextView>(R.id.text_view_current_mode)
        bottomNavigation.visibility = View.GONE
        pasteLayout.visibility = View.VISIBLE
        titleCopyLayout.visibility = View.VISIBLE

        // attach the progress bar above the paste panel
        val constraintSet = androidx.constraintlayout.widget.ConstraintSet()
        constraintSet.clone(creatorLayout)
        constraintSet.connect(R.id.progress_bar_download, androidx.constraintlayout.widget.ConstraintSet.BOTTOM, R.id.constraint_layout_paste, androidx.constraintlayout.widget.ConstraintSet.TOP, 0)
        constraintSet.applyTo(creatorLayout)

        val textViewCancelPaste = findViewById<TextView>(R.id.text_view_cancel_paste)
        textViewCancelPaste.setOnClickListener(CancelPasteClickListener(this))

        val textViewPaste = findViewById<TextView>(R.id.text_view_paste)
        val buttonClose = findViewById<ImageView>(R.id.image_view_close_copy_mode)
        buttonClose.setOnClickListener(CloseCopyModeClickListener(this))

        val sdCardRoot = "" + Environment.getExternalStorageDirectory()
        // Checks the default locale string, so a locale such as ru_RU selects the Russian titles.
        val isRu = Locale.getDefault().toString().contains("ru")

        // copy mode title's text
        copyFrract.text = if (isCopy) {
            if (isRu) { // Russian
                "Копировать «" + if (item.name.length > 9) item.name.substring(0, 9) + "...»" else item.name + "»"
            } else {
                "Copy «" + (if (item.name.length > 12) item.name.substring(0, 12) + "..." else item.name) + "» to"
            }
        } else {
            if (isRu) { // Russian
                "Переместить «" + if (item.name.length > 8) item.name.substring(0, 8) + "...»" else item.name + "»"
            } else {
                "Move «" + (if (item.name.length > 12) item.name.substring(0, 12) + "..." else item.name) + "» to"
            }
        }

        textViewPaste.setOnClickListener(PasteClickListener(this, isCopy, item))
    }

    /**
     * Removes the existing file manager fragment, marks the file manager as current and starts a
     * search rooted at the path, which is made relative to external storage.
     */
    override fun openFileManager(path: String, fileType: String?) {
        supportFragmentManager.beginTransaction().remove(fileManagerFragment).commit()

        sharedPreferences.edit().putString("current_fragment", "fragment_file_manager").apply()
        HashMap<String, Any>()
        val storageRoot = "" + Environment.getExternalStorageDirectory()
        // path relative to the storage root
        val relativePath = if (path.length > storageRoot.length) path.substring(storageRoot.length + 1) else ""
        FileSearchHelper(relativePath, this, false, true, false, fileType)
    }

    override fun addToQueue(downloadObject: DownloadObject?) {
        // Only appends. Nothing is published or started here, so a caller that needs the download
        // to begin must call processDownloadQueue itself.
        this.downloadQueue.add(downloadObject)
    }

    override fun showDownloads() {
        // Does nothing while the progress fragment reports that it is processing.
        if (downloadsFragment.isProcessing) {
            return
        }

        val editor = sharedPreferences.edit()
        editor.putString("current_fragment", "fragment_progress").apply()

        val bundle = Bundle()
        // The fragment receives a snapshot of the queue and the running download through its
        // arguments.
        bundle.putParcelableArrayList("array_list_download_queue", downloadQueue)
        bundle.putParcelable("current_download_object", currentDownload)

        downloadsFragment.arguments = bundle
        val fragmentByTag = supportFragmentManager.findFragmentByTag("downloads")
        // Any previous "downloads" fragment is removed first, so the add below leaves a single
        // instance under that tag.
        if (fragmentByTag != null) {
            supportFragmentManager.beginTransaction().remove(fragmentByTag).commitAllowingStateLoss()
        }
        try {
            supportFragmentManager
                    .beginTransaction()
                    .add(R.id.frame_layout_fragment_container, downloadsFragment, "downloads")
                    .addToBackStack("downloads")
                    .commit()
            currentFragment = downloadsFragment
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun stopDownload(downloadObject: DownloadObject?) {
        // pass the info to the progress bar, that the download has been stopped
        (progressController as ProgressFragment).setStopped(true)
        sharedPreferences.edit().putBoolean("shared_prefs_is_download_in_progress", false).apply()

        // delete current object from the download queue
        this.downloadQueue.remove(downloadObject)
        App.downloadQueueData.value = downloadQueue

        val downloadServiceStopIntent = Intent(this, DownloadService::class.java)
        downloadServiceStopIntent.action = "service_stop_action"
        downloadServiceStopIntent.putExtra("current_download_object", "")
        // The service is stopped before the next queue head is started in processDownloadQueue.
        this.stopService(downloadServiceStopIntent)
        processDownloadQueue()
    }

    /**
     * Puts a badge with the given text on tab i. When the stored count is not 1, the last child of
     * the first tab (the earlier badge) is removed first. For example, the first finished file
     * stores 1 and nothing is removed; the second stores 2, and the old "1" badge is removed
     * before the "2" badge is inflated.
     */
    fun setBadgeText(i: Int, text: String) { // a method used to display text on the badge
        if (this.sharedPreferences.getInt("shared_prefs_finished_files_badges", 0) != 1) { // remove the existing badge from the first item
            val menuView = bottomNavigation.getChildAt(0) as BottomNavigationMenuView
            val itemContainer = menuView.getChildAt(0) as BottomNavigationItemView
            itemContainer.removeViewAt(itemContainer.childCount - 1)
        }

        // new badge is getting inflated and initialized
        val menuView = bottomNavigation.getChildAt(0) as BottomNavigationMenuView
        val indexedIconView = menuView.getChildAt(i) as BottomNavigationItemView
        val badge = LayoutInflater.from(this).inflate(R.layout.notification_badge, indexedIconView, true)
        val textView = badge.findViewById<TextView>(R.id.notifications_badge)
        textView.text = text
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any successful result, whatever its request code, refreshes the collapsed player bar
        // from the current player state.
        if (resultCode == Activity.RESULT_OK) {
            val musicHelper = CollapsedPlayerHelper()
            musicHelper.refresh(this, playerItemTime, pauseImage, resumeImage, playerItemName, playerItemDuration, collapsedPlayerLayout)
        }
    }

    public override fun onResume() {
        super.onResume()

        // Shows the collapsed player only while App.isPlayerVisible is set, so the bar does not
        // linger after playback ends elsewhere.
        if (App.isPlayerVisible) {
            val musicHelper = CollapsedPlayerHelper()
            musicHelper.refresh(this, playerItemTime, pauseImage, resumeImage, playerItemName, playerItemDuration, collapsedPlayerLayout)
        } else {
            collapsedPlayerLayout.visibility = View.GONE
        }
    }

    public override fun onDestroy() {
        super.onDestroy()

        // Mirrors the registrations in onCreate; each receiver must still be registered at this
        // point.
        unregisterReceiver(downloadFinishedReceiver)
        unregisterReceiver(preDownloadReceiver)
        unregisterReceiver(downloadProgressReceiver)
        unregisterReceiver(stopDownloadReceiver)
        unregisterReceiver(resumeDownloadReceiver)
        unregisterReceiver(collapsePlayerReceiver)
        // registered in onCreate only from API 24 on
        connectivityReceiver?.let { unregisterReceiver(it) }

        // Detaches this activity as the player listener and resets the global player flags before
        // releasing the controller. The cast assumes App.mediaController is a
        // MediaPlayerControllerImpl.
        val mediaController = App.mediaController as MediaPlayerControllerImpl

        mediaController.listener = null
        App.isPlayerServiceRunning = false
        App.isPlayerVisible = false
        (App.mediaController as MediaPlayerControllerImpl).release()
    }

    public override fun onPause() {
        super.onPause()
        // This is the same preferences file as sharedPreferences. Clearing the flag records that
        // the collapsed player's timer is not running while the activity is paused.
        val settings = this.getSharedPreferences("shared_prefs_events", 0)
        val playerEditor = settings.edit()
        playerEditor.putBoolean("collapsed_players_timer_is_running", false).apply()
    }

    /**
     * Back handling depends on the fragment in the container. In the browser, back goes through
     * web history first, then from a loaded page to the home view, and only from the home view
     * does it leave the screen. Downloads either go back normally or post App.backPressEvent for
     * the fragment.
     */
    public override fun onBackPressed() {
        val fragment = supportFragmentManager.findFragmentById(R.id.frame_layout_fragment_container)
        if (fragment is BrowserFragment) {
            // Cancels the page watcher and notifies the fragment before any history change.
            fragment.pageWatcher().cancel()
            fragment.onBackNavigation()
            val webView = fragment.view?.findViewById<WebView>(R.id.webView)
            if (webView?.canGoBack() == true) {
                fragment.view?.findViewById<WebView>(R.id.webView)!!.goBack()
                // keep the fragment's url in sync with the page shown after going back
                val backForwardList = fragment.view?.findViewById<WebView>(R.id.webView)!!.copyBackForwardList()
                fragment.currentUrl = backForwardList?.currentItem?.url ?: ""
            } else if (fragment.view?.findViewById<View>(R.id.browserHome)!!.visibility == View.VISIBLE) {
                super.onBackPressed()
                // The controller is told after the default back handling has run.
                browserController.onClosed()
            } else {
                fragment.showHomePage()
            }
        } else if (fragment is DownloadsFragment) {
            if (fragment.isInForeground) {
                super.onBackPressed()
            } else { // let the fragment handle the back press
                App.backPressEvent.value = Unit
            }
        } else {
            super.onBackPressed()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val activity = this
        // An empty permissions array means the request was interrupted, so there is nothing to
        // evaluate.
        if (permissions.isEmpty()) {
            return
        }

        when (requestCode) {
            // storage permission requested for a download
            1 -> if (grantResults.isNotEmpty()
                    && grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED) {
                this.downloadQueue.add(currentDownload)
                App.downloadQueueData.value = downloadQueue
                this.processDownloadQueue()

                this.eventTracker.track(R.string.event_app_access_media_allow, emptyMap())
            } else {
                this.eventTracker.track(R.string.event_app_access_media_deny, emptyMap())

                // A rationale shows the in-app dialog again. With no rationale and
                // shouldOpenSettings set, the system settings page is opened. With no rationale
                // and the flag clear, the dialog is shown once more.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                    shouldOpenSettings = false
                    showPermissionDialog(1)
                } else if (shouldOpenSettings) {
                    // the permission was denied permanently, open the app's settings
                    shouldOpenSettings = false
                    // Opens this app's details page in system settings, where the permission can
                    // be granted by hand.
                    val storagePermissionIntent = Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    val uri = android.net.Uri.fromParts("package", activity.packageName, null)
                    storagePermissionIntent.data = uri
                    startActivity(storagePermissionIntent)
                } else {
                    showPermissionDialog(1)
                }
            }
            // storage permission requested on start
            2 -> if (grantResults.isNotEmpty() && grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED) {
                this.eventTracker.track(R.string.event_app_access_media_allow, emptyMap())

                val mediaController = App.mediaController
                if (this.sharedPreferences.getString("current_fragment", "") != "fragment_file_manager") {
                    // The first grant routes by priority: a shared link in the launch intent, then
                    // an activated user, then a local notification, then the retention action, and
                    // otherwise the browser.
                    if (this.firstLaunch) {
                        this.firstLaunch = false
                        if (getIntent().getStringExtra(Intent.EXTRA_TEXT) != null) { // check for a shared link
                            val intent = getIntent()
                            val browserFragment = this.browserFragment
                            val bottomNavigationView = this.bottomNavigation
                            val currentFragment = supportFragmentManager.findFragmentById(R.id.frame_layout_fragment_container)
                            if (currentFragment is BrowserFragment) { // the browser is already shown
                                currentFragment.openSharedLink(intent.getStringExtra(Intent.EXTRA_TEXT))
                            } else { // otherwise open the browser with the given link
                                val bundle = Bundle()
                                bundle.putString("bundle_share_youtube", intent.getStringExtra(Intent.EXTRA_TEXT))
                                this.showFragment(browserFragment)
                                browserFragment.arguments = bundle
                            }
                            // open browserFragment
                            bottomNavigationView.selectedItemId = R.id.navigation_browser
                        } else {
                            var activatedUser = false
                            // The activated_user flag is read from the app-wide preferences
                            // object, not from shared_prefs_events.
                            if ((App.preferences as AppPreferences).sharedPreferences.getBoolean("activated_user", false)) {
                                activatedUser = true
                            }
                            if (activatedUser) {
                                val bundle = Bundle()
                                bundle.putBundle("true", pendingArguments)
                                browserFragment.arguments = bundle
                                this.showFragment(browserFragment)
                                // open browserFragment
                                bottomNavigation.selectedItemId = R.id.navigation_browser
                            } else {
                                if (getIntent().getIntExtra("local_notif_state", 0) != 0) {
                                    LocalNotificationHandler().handle(getIntent(), this, browserFragment, downloadQueue, bottomNavigation, true)
                                } else { // checking for retention notification
                                    // Same cleanup as in onNewIntent: each retention alarm is
                                    // cancelled by its request code, then the rows are deleted.
                                    if ((getIntent().action != null) && (getIntent().action == "retention")) {
                                        val dao = KoinJavaComponent.get<Database>(Database::class.java).retentionDao()
                                        val list = dao.getAll()
                                        // cancel all scheduled notifications
                                        for (retention in list) {
                                            val retentionRequestCode = retention.requestCode
                                            HashMap<String, Any>()
                                            val alarmManager = getSystemService(android.content.Context.ALARM_SERVICE) as AlarmManager
                                            val alarmManagerIntent = Intent(this, LocalNotificationBroadcastReceiver::class.java)
                                            val pendingIntent = android.app.PendingIntent.getBroadcast(this, retentionRequestCode, alarmManagerIntent, android.app.PendingIntent.FLAG_UPDATE_CURRENT)
                                            alarmManager.cancel(pendingIntent)
                                        }
                                        dao.deleteAll()

                                        // The downloads screen is only shown when the write
                                        // permission is actually held.
                                        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                                == android.content.pm.PackageManager.PERMISSION_GRANTED) {
                                            this.showFragment(DownloadsFragment.newInstance())
                                        }
                                    } else {
                                        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                                == android.content.pm.PackageManager.PERMISSION_GRANTED) {
                                            val bundle = Bundle()
                                            bundle.putBundle("true", pendingArguments)
                                            browserFragment.arguments = bundle
                                            this.showFragment(browserFragment)
                                            // open browserFragment
                                            bottomNavigation.selectedItemId = R.id.navigation_browser
                                        } else {
                                            // The write permission is not held, so firstLaunch is
                                            // restored and the next code-2 grant runs the routing
                                            // again.
                                            firstLaunch = true
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // Reached on a later code-2 grant. It marks the file manager as current,
                        // so further grants skip this whole block, and it starts storage
                        // initialization.
                        this.sharedPreferences.edit().putString("current_fragment", "fragment_file_manager").apply()
                        // create the default download folder
                        val file = File(android.os.Environment.getExternalStorageDirectory().toString() + "/DownloadHelper")
                        if (!file.exists()) {
                            // mkdir creates only this last folder and returns false if it cannot,
                            // for example when the parent is missing. The result is not checked.
                            file.mkdir()
                        }
                        if (this.sharedPreferences.getInt("shared_prefs_finished_files_badges", 0) != 0) {
                            postBadgeUpdate(bottomNavigation, 0)
                            this.badgeRefreshed = true
                        }
                        val storageInitRunnable = StorageInitRunnable(activity)
                        // The runnable runs on a new background thread, not on the main thread.
                        Thread(storageInitRunnable).start()
                    }
                }
            } else {
                this.eventTracker.track(R.string.event_app_access_media_deny, emptyMap())
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                    shouldOpenSettings = false
                    showPermissionDialog(2)
                } else if (shouldOpenSettings) {
                    // the permission was denied permanently, open the app's settings
                    shouldOpenSettings = false
                    val storagePermissionIntent = Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    val uri = android.net.Uri.fromParts("package", activity.packageName, null)
                    storagePermissionIntent.data = uri
                    startActivity(storagePermissionIntent)
                } else {
                    showPermissionDialog(2)
                }
            }
        }
    }

    override fun requestStoragePermission(requestCode: Int) {
        // Setting the flag before asking means that if the result comes back denied without a
        // rationale, the settings page opens.
        shouldOpenSettings = true
        ActivityCompat.requestPermissions(this, arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE), requestCode)
    }

    fun showFragment(fragment: Fragment) {
        // Replaces the container's content without a back stack entry. It is skipped when the
        // fragment is already added or is already currentFragment.
        if (!fragment.isAdded && currentFragment != fragment) {
            val fragmentManager = supportFragmentManager
            val fragmentTransaction = fragmentManager.beginTransaction()
            fragmentTransaction.replace(R.id.frame_layout_fragment_container, fragment)
            fragmentTransaction.commit()
            currentFragment = fragment
        }
    }

    fun showPermissionDialog(requestCode: Int) {
        // The same dialog instance is reused; isAdded prevents showing it twice. The request code
        // passed in the arguments tells the dialog which permission flow it belongs to.
        if (!permissionDialog.isAdded) {
            try {
                val b = Bundle()
                b.putInt("permissions_request_code", requestCode)
                permissionDialog.arguments = b
                // Exceptions from show, such as one thrown after state has been saved, are
                // dropped, and the dialog is simply not shown.
                permissionDialog.show(supportFragmentManager, "dialog_fragment_request_permissions")
            } catch (ignored: Exception) {
            }

        }
    }

    /**
     * position must be a valid index into downloadQueue, because the object is written back at
     * that slot. A null object is ignored.
     */
    override fun resumeDownload(downloadObject: DownloadObject?, position: Int) {
        if (downloadObject != null) {
            // cancel the scheduled notification for this download
            cancelDownloadNotification(downloadObject)

            downloadObject.isPaused = false // resume the download

            this.downloadQueue[position] = downloadObject
            (queueHost as ProgressFragment).updateQueue(downloadQueue)
            App.downloadQueueData.value = downloadQueue
            processDownloadQueue()
        }
    }

    /**
     * Removes the download's database row, retention alarm and queue entry, then pushes the
     * shorter queue to the fragment and to observers. Nothing new is started here.
     */
    override fun discardDownload(downloadObject: DownloadObject) {
        // cancel the scheduled notification for this download
        cancelDownloadNotification(downloadObject)

        this.downloadQueue.remove(downloadObject)
        (queueHost as ProgressFragment).updateQueue(downloadQueue)
        // publish the updated queue
        App.downloadQueueData.value = downloadQueue
        // mark the player state as changed and publish it again
        if (App.playerState.value != null) {
            // Sets the changed flag on the current player item, then writes the value back
            // unchanged, so the change is published again.
            App.playerState.value!!.currentItem().isChanged = true
            val playerState = App.playerState
            playerState.value = playerState.value
        }
    }

    override fun enqueueDownload(downloadObject: DownloadObject) {
        // Persists and schedules a retention notification only when the URL is not already stored.
        // The object is appended to the in-memory queue either way.
        val downloadDao = database.downloadDao()
        if (downloadDao.find(downloadObject.url) == null) {
            downloadDao.insert(downloadObject)
            val database = KoinJavaComponent.get<Database>(Database::class.java)
            val url = downloadObject.url
            val dao = database.retentionDao()
            if (url != null && dao.find(url) == null) {
                // schedule a local notification for this download
                val requestCode = Random().nextInt()
                dao.insert(Retention(url, 67322, requestCode, 1L))
                val notificationScheduler = LocalNotificationScheduler(this, requestCode)
                notificationScheduler.schedule(notificationScheduler.context, true, 67322, url, 1L)
            }
        }
        this.downloadQueue.add(downloadObject)
        (queueHost as ProgressFragment).updateQueue(downloadQueue)

        App.downloadQueueData.value = downloadQueue

        // stop the current download and process the queue again
        val downloadServiceStopIntent = Intent(this, DownloadService::class.java)
        downloadServiceStopIntent.action = "service_stop_action"
        downloadServiceStopIntent.putExtra("current_download_object", "")
        // Stops the running service and clears the in-progress flag, so processDownloadQueue
        // starts the queue head immediately.
        this.stopService(downloadServiceStopIntent)
        this.sharedPreferences.edit().putBoolean("shared_prefs_is_download_in_progress", false).apply()
        processDownloadQueue()
    }

    override fun onFileOperation(mediaList: ArrayList<FileManagerItem>, createNewTab: Boolean, destinationPath: String?, needCreate: Boolean, isCopy: Boolean, source: String?, type: String?, backStack: ArrayList<DirectoryPathElement>) {
    }

    /**
     * Starts the queue head when nothing is running. An empty queue clears currentDownload, hides
     * the progress panel and publishes a new empty list. A paused or null head is rotated to the
     * end, and the method recurses until a runnable head is started. If every entry is paused or
     * null, it only marks the progress as stopped.
     */
    fun processDownloadQueue() {
        // While shared_prefs_is_download_in_progress is true, a non-empty queue is left untouched.
        if (this.downloadQueue.size == 0 || this.sharedPreferences.getBoolean("shared_prefs_is_download_in_progress", false)) {
            if (this.downloadQueue.size == 0) {
                currentDownload = null

                // hide the progress panel, since nothing is queued now
                val processingItem = (processingHost as ProgressFragment).progressContainer
                processingItem?.visibility = View.GONE

                // publish the empty queue
                App.downloadQueueData.value = ArrayList()
            }
            return
        }

        // The head is handed to DownloadService before it is removed, so the intent still carries
        // it. If startService throws, the head stays first in the queue for the next run.
        if (this.downloadQueue[0] != null && !this.downloadQueue[0]!!.isPaused) { // the first queued download is not paused
            val downloadObject = this.downloadQueue[0]

            val downloadServiceStartIntent = Intent(this, DownloadService::class.java)
            downloadServiceStartIntent.action = "service_start_action"
            downloadServiceStartIntent.putExtra("current_download_object", downloadObject)
            // startService may throw IllegalStateException, e.g. while the app is in the background
            try {
                this.startService(downloadServiceStartIntent)
            } catch (e: IllegalStateException) {
                e.printStackTrace()
                return
            }

            // Only after a successful startService does the head become currentDownload and leave
            // the queue.
            currentDownload = this.downloadQueue[0]
            this.downloadQueue.removeAt(0)

            (queueHost as ProgressFragment).updateQueue(downloadQueue)

            (progressController as ProgressFragment).setStopped(false)

            // publish the updated queue
            App.downloadQueueData.value = downloadQueue
        } else { // the first item is missing or paused: move it to the end if any pending download is left
            if (this.downloadQueue.size > 0) { // to make sure there's any item to pass
                /* This variable is being used to check, if there are any pending objects left,
                * 1-st element of which can be passed into the list and processed effectively.
                */
                var stoppedDownloadsNotFound = false
                // The flag turns true when any entry is non-null and not paused. Otherwise the
                // rotation below would recurse forever.
                for (downloadObject in this.downloadQueue) {
                    if (downloadObject != null && !downloadObject.isPaused) {
                        stoppedDownloadsNotFound = true
                    }
                }
                if (!stoppedDownloadsNotFound) {
                    (progressController as ProgressFragment).setStopped(true)
                    return
                }
                // For example, [A paused, B, C] becomes [B, C, A], and the recursive call then
                // starts B. [A paused, B paused] stops here without rotating.
                this.downloadQueue.add(this.downloadQueue[0])
                this.downloadQueue.removeAt(0)
                processDownloadQueue()
            } else {
                (progressController as ProgressFragment).setStopped(true)
            }
        }
    }

    /**
     * Posts a BadgeUpdateRunnable to the UI thread only while the stored count is non-zero, so it
     * is safe to call from background threads.
     */
    fun postBadgeUpdate(bottomNavigationView: BottomNavigationView, tabNumber: Int) { // updates the badge on the given navigation item
        if (this.sharedPreferences.getInt("shared_prefs_finished_files_badges", 0) != 0) {
            runOnUiThread(BadgeUpdateRunnable(this, bottomNavigationView, tabNumber))
        }
    }

    fun incrementFinishedBadge() { // called when a download has finished
        val settings = this.getSharedPreferences("shared_prefs_events", 0)
        // apply updates the in-memory preferences at once, so the read a few lines below already
        // sees the incremented count.
        settings.edit().putInt("shared_prefs_finished_files_badges", settings.getInt("shared_prefs_finished_files_badges", 0) + 1).apply()

        // only update the badge while the browser or the storage tab is selected
        val currentMenuPosition = bottomNavigation.menu
        val currentMenuItem = currentMenuPosition.findItem(bottomNavigation.selectedItemId)
        val itemId = currentMenuItem.itemId

        // On other tabs only the stored count grows; the badge is drawn later, for example at the
        // next launch.
        if (itemId == R.id.navigation_browser || itemId == R.id.navigation_storage) {
            val notificationsCount = this.sharedPreferences.getInt("shared_prefs_finished_files_badges", 0)

            if (notificationsCount > 9) {
                setBadgeText(0, "9+")
            } else if (notificationsCount != 0) {
                setBadgeText(0, notificationsCount.toString())
            }
        }
    }

    /**
     * Undoes what enqueueDownload stored. It deletes the download row found by URL and, if a
     * retention row exists, cancels its alarm and deletes that row. If no download row is found,
     * nothing is changed.
     */
    fun cancelDownloadNotification(downloadObject: DownloadObject) {
        val downloadDao = database.downloadDao()

        val storedObject = downloadDao.find(downloadObject.url)
        if (storedObject != null) {
            downloadDao.delete(storedObject)

            val database = KoinJavaComponent.get<Database>(Database::class.java)
            val downloadUrl = downloadObject.url
            val dao = database.retentionDao()
            val retention = dao.find(downloadUrl!!)
            if (retention != null) {
                val retentionId = retention.requestCode

                HashMap<String, Any>()
                val alarmManager = getSystemService(android.content.Context.ALARM_SERVICE) as android.app.AlarmManager

                val alarmManagerIntent = Intent(this, LocalNotificationBroadcastReceiver::class.java)
                // same request code as used when the notification was scheduled
                val pendingIntent = android.app.PendingIntent.getBroadcast(this, retentionId, alarmManagerIntent, android.app.PendingIntent.FLAG_UPDATE_CURRENT)
                // The cancel matches by the receiver class and the request code, not by extras.
                alarmManager.cancel(pendingIntent)

                dao.delete(retention)
            }
        }
    }

    /**
     * Marker interfaces with no members. They only give ProgressFragment distinct roles in the
     * fields above, and the code casts them back to ProgressFragment wherever it calls methods on
     * them.
     */
    interface QueueHost

    interface ProcessingHost

    interface DownloadListener
}

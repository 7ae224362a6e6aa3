/*
 * Holds process-wide state in a companion object, so Java and Kotlin code can reach it without a
 * reference to the application. onCreate sets instance first, then builds the database, the
 * tracker, the settings, the player and a 1×1 bitmap. Anything that reads these lateinit
 * properties before onCreate has set them gets UninitializedPropertyAccessException. The
 * companion's plain fields have no locking, so writes from several threads are not coordinated;
 * the MutableLiveData fields can be posted from any thread.
 */
package com.example.savefromNew

import android.app.Application
import android.graphics.Bitmap
import androidx.lifecycle.MutableLiveData
import androidx.room.Room
import app.model.AppInfo
import app.model.DownloadObject
import app.model.DownloadedLiveDataObject
import app.prefs.AppSettings
import app.ui.player.controller.ExoPlayerManager
import app.ui.player.controller.PlayerControl
import com.example.savefromNew.room.AppDatabase
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.analytics.GoogleAnalytics
import com.google.android.gms.analytics.Tracker
import com.ironsource.mediationsdk.IronSourceBannerLayout

/**
 * The application: the database, the settings, the one shared player, the live data that the
 * download service, the receivers and the screens exchange, and the app-wide flags.
 */
class App : Application() {
    lateinit var database: AppDatabase
    lateinit var globalTracker: Tracker
    /**
     * Starts true in each new process; it is held by the instance, not by the companion.
     */
    var isFirstTimeInStorage = true

    override fun onCreate() {
        super.onCreate()
        instance = this
        // allowMainThreadQueries lets DAO calls such as FileRecordDaoImpl's run on the UI thread.
        // fallbackToDestructiveMigration rebuilds the tables, dropping their rows, when the schema
        // version changes without a migration.
        database = Room.databaseBuilder(this, AppDatabase::class.java, "savefrom_database")
            .allowMainThreadQueries()
            .fallbackToDestructiveMigration()
            .build()
        globalTracker = GoogleAnalytics.getInstance(this).newTracker("YOUR_GA_TRACKING_ID")
        preferenceManager = AppSettings(this)
        player = ExoPlayerManager()
        // A 1×1 ARGB_8888 bitmap takes 4 bytes of pixels, so bitmap is always initialized cheaply
        // once onCreate has run.
        bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
    }

    companion object {
        @JvmStatic
        lateinit var instance: App
        @JvmStatic
        lateinit var preferenceManager: AppSettings
        @JvmStatic
        lateinit var player: PlayerControl
        @JvmStatic
        lateinit var bitmap: Bitmap

        /** A playlist is loaded in the player, so the mini player is shown. */
        @JvmField
        var isPlaylistLoaded = false
        /** The player is kept alive while the app is in the background. */
        @JvmField
        var isPlayerKeptAlive = false
        /** The mini player is paused. */
        @JvmField
        var isPlayerPaused = false
        /** The MP3 converter's selection mode is on. */
        @JvmField
        var isConverterMode = false
        @JvmField
        var isStoragePermissionGranted = false
        /** The name of the file being downloaded, or "". */
        @JvmField
        var currentDownloadName = ""
        @JvmField
        var downloadFileName = ""
        /** The update APK's URL from Remote Config. */
        @JvmField
        var updateApkUrl = ""
        @JvmField
        var filesForConverting: MutableList<AppInfo> = ArrayList()
        @JvmField
        var downloadItems: MutableList<AppInfo> = ArrayList()
        /**
         * Only liveListData and liveStateData carry data; the Unit ones just signal an event.
         */
        @JvmField
        val liveListData = MutableLiveData<ArrayList<DownloadObject>>()
        @JvmField
        val liveStateData = MutableLiveData<DownloadedLiveDataObject>()
        @JvmField
        val liveMessageData = MutableLiveData<Unit>()
        @JvmField
        val liveProgressData = MutableLiveData<Unit>()
        /**
         * Unlike the other live data fields, this one is a var: replacing it leaves observers of
         * the old object without further updates.
         */
        @JvmField
        var liveDownloadData = MutableLiveData<Unit>()
        @JvmField
        var nativeAd: UnifiedNativeAd? = null
        @JvmField
        var bannerLayout: IronSourceBannerLayout? = null
        @JvmField
        var bannerAdView: AdView? = null
    }
}

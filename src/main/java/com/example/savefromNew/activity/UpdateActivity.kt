/*
 * Downloads the update APK with PRDownloader into a DownloadHelper folder on external storage.
 * Progress and completion go to listener objects that receive this activity. installApk builds and
 * launches the package-installer intent for that same file. installPending lets the install wait
 * until the activity is next resumed. onDestroy cancels the download by the id saved in onCreate.
 */
package com.example.savefromNew.activity

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider

import com.example.savefromNew.App
import com.savefrom.gp.R

import app.analytics.AnalyticsTracker
import app.receiver.DownloadProgressListener
import app.receiver.UpdateDownloadCallback
import com.downloader.PRDownloader

import java.io.File
import java.util.HashMap

class UpdateActivity : AppCompatActivity() {

    /**
     * The id returned by PRDownloader's start. It stays 0 until onCreate runs and is only used to
     * cancel the download in onDestroy.
     */
    var downloadId: Int = 0
    /**
     * Shared by the download in onCreate and the path in installApk, so both refer to the same
     * file.
     */
    val fileName = "downloadHelper.apk"
    /**
     * Nothing in this class sets this to true. When it is true, the next onResume clears it and
     * runs installApk.
     */
    var installPending: Boolean = false
    var viewCache: HashMap<Int, View?>? = null

    fun installApk() {
        // Must match dirPath plus fileName in onCreate, or the installer is pointed at a file that
        // was never written.
        val filePath = "${Environment.getExternalStorageDirectory()}/DownloadHelper/$fileName"
        val file = File(filePath)

        val fileUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) FileProvider.getUriForFile(
            this@UpdateActivity,
            "com.savefrom.gp.provider",
            file
        ) else {
            Uri.fromFile(file)
        }
        val install = Intent(Intent.ACTION_VIEW, fileUri).apply {
            putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true)
        }
        // Replaces the data set by the constructor and adds the APK MIME type, so the package
        // installer is chosen to handle the intent.
        install.setDataAndType(fileUri, "application/vnd.android.package-archive")
        // Assigning flags replaces any earlier ones. The read-grant flag is added afterwards so
        // the installer can open the content URI.
        install.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        AnalyticsTracker(
            this@UpdateActivity,
            App.preferenceManager
        ).trackEvent(
            "app",
            "update",
            "2.0.8(248)",
            null, null, false, null, null, null, null, null, null
        )
        startActivity(install)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_update)

        val url = App.updateApkUrl
        val dirPath = "${Environment.getExternalStorageDirectory()}/DownloadHelper"
        downloadId = PRDownloader.download(url, dirPath, fileName).build()
            .setOnProgressListener(DownloadProgressListener(this@UpdateActivity))
            .start(UpdateDownloadCallback(this@UpdateActivity))

    }

    override fun onDestroy() {
        super.onDestroy()
        // cancels the update download started in onCreate
        PRDownloader.cancel(downloadId)
    }

    override fun onResume() {
        super.onResume()
        if (installPending) {
            // The flag is cleared before installing so a later resume does not launch the
            // installer a second time.
            installPending = false
            installApk()
        }
    }

    /**
     * Looks a view up by id and memoizes it, creating the map on first use. A stored null is
     * treated as a miss, so ids with no view run findViewById again on every call.
     */
    fun getCachedView(i: Int): View? {
        viewCache?.let {
            val cached = it.get(i)
            if (cached == null) {
                val v: View? = findViewById(i)
                it.put(i, v)
                return v
            } else {
                return cached
            }
        }
        viewCache = HashMap()
        viewCache?.let {
            val cached = it.get(i)
            if (cached == null) {
                val v: View? = findViewById(i)
                it.put(i, v)
                return v
            } else {
                return cached
            }
        }
        return null
    }
}

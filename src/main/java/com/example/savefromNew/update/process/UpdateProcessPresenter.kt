/*
 * Downloads the update APK from the URL in the extras into a fixed file on external storage. As it
 * goes, it reports whole-number percentages to the view. On completion it asks the view to open
 * the installer, and on error it closes the screen. The download starts once, on first attach, and
 * its ID is kept so onDestroy can cancel it.
 */
package com.example.savefromNew.update.process

import android.os.Bundle
import android.os.Environment
import com.downloader.Error
import com.downloader.OnDownloadListener
import com.downloader.OnProgressListener
import com.downloader.PRDownloader
import com.downloader.Progress
import moxy.MvpPresenter

class UpdateProcessPresenter(extras: Bundle) :
    MvpPresenter<UpdateProcessView>() {

    private val url = extras.getString("extra_url") ?: ""
    /**
     * Stays zero until request.start returns the real ID.
     */
    private var downloadId: Int = 0

    override fun onDestroy() {
        PRDownloader.cancel(downloadId)
    }

    override fun onFirstViewAttach() {
        val dirPath = Environment.getExternalStorageDirectory().toString() + "/DownloadHelper"
        val request = PRDownloader.download(url, dirPath, "downloadHelper.apk")
            .build()
            .setOnProgressListener(
                object : OnProgressListener {
                    override fun onProgress(progress: Progress) {
                        // Without a content length the total is unknown (-1), so no percentage.
                        if (progress.totalBytes <= 0) return
                        // Whole-number percent, rounded down: 512 of 2048 bytes gives 51200 / 2048
                        // = 25.
                        val downloadProgress =
                            ((progress.currentBytes * 100) / progress.totalBytes).toInt()
                        viewState.showProgress(downloadProgress)
                    }
                }
            )

        downloadId = request.start(object : OnDownloadListener {
            override fun onDownloadComplete() {
                viewState.openInstaller("$dirPath/downloadHelper.apk")
            }

            override fun onError(error: Error) {
                viewState.close()
            }
        })
    }
}

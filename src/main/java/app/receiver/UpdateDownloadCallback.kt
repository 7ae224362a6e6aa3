/*
 * Ends the update download: an error closes the update screen, and completion marks an install as
 * pending before starting the APK install.
 */
package app.receiver

import com.example.savefromNew.activity.UpdateActivity
import com.downloader.Error
import com.downloader.OnDownloadListener

class UpdateDownloadCallback(private val activity: UpdateActivity) : OnDownloadListener {
    override fun onError(error: Error) {
        activity.finish()
    }

    override fun onDownloadComplete() {
        activity.installPending = true
        activity.installApk()
    }
}

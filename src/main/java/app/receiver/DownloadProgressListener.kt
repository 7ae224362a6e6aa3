/*
 * Copies download progress into the update screen's cached progress bar and its percentage text.
 */
package app.receiver

import android.widget.ProgressBar
import android.widget.TextView
import com.example.savefromNew.activity.UpdateActivity
import com.savefrom.gp.R
import app.location.ViewIds
import com.downloader.OnProgressListener
import com.downloader.Progress

class DownloadProgressListener(private val activity: UpdateActivity) : OnProgressListener {
    override fun onProgress(progress: Progress) {
        // Without a content length the total is unknown (-1), so no percentage.
        if (progress.totalBytes <= 0) return
        val downloadProgressView = (activity.getCachedView(ViewIds.downloadingProgress) as ProgressBar)
        // The byte count is multiplied by 100 before the Long division, so the percent is floored
        // only once: 512 of 2048 bytes gives 51200 / 2048 = 25.
        downloadProgressView.progress = ((progress.currentBytes * 100) / progress.totalBytes).toInt()

        val progressTextView = (activity.getCachedView(ViewIds.progressText) as TextView)
        // The text reads the value the bar now holds, so the label always matches the bar.
        progressTextView.text = activity.getString(R.string.downloading_without_scopes,
            (activity.getCachedView(ViewIds.downloadingProgress) as ProgressBar).progress)
    }
}

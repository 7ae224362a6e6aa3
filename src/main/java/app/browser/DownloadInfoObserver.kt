/*
 * Draws the active download's progress into the download section each time the observed value
 * changes: its title, remaining time, size and progress bar. Nothing is updated while the browser
 * home view is visible.
 */
package app.browser

import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import app.model.DownloadedLiveDataObject
import com.example.savefromNew.ui.CustomProgressBar
import com.example.savefromNew.ui.OldBrowserHome
import com.savefrom.gp.R
import kotlin.math.roundToInt

@SuppressLint("SetTextI18n")
class DownloadInfoObserver(private val fragment: BrowserFragment) : Observer<DownloadedLiveDataObject> {
    override fun onChanged(downloaded: DownloadedLiveDataObject?) {
        val browserHome = fragment.requireView().findViewById<OldBrowserHome>(app.location.ViewIds.browserHome)
        if (browserHome.visibility != View.VISIBLE) {

            val downloadViewGroup = fragment.requireView().findViewById<ConstraintLayout>(app.location.ViewIds.downloadSection)
            if (downloadViewGroup.visibility == View.GONE) {
                fragment.requireView().findViewById<ConstraintLayout>(app.location.ViewIds.downloadSection)
                    .visibility = View.VISIBLE
            }
            // The value is expected to be non-null; a null emission throws here.
            fragment.requireView().findViewById<TextView>(app.location.ViewIds.downloadName).text = downloaded!!.title
            // -456804802 marks a time that is not known yet
            if (downloaded.timeLeftMillis != -456804802L) {
                if (downloaded.timeLeftMillis <= 60000) {
                    // A negative whole-second count shows as 0, so -5000 ms shows 0 and 45000 ms
                    // shows 45.
                    if (downloaded.timeLeftMillis / 1000 < 0) {
                        fragment.requireView().findViewById<TextView>(app.location.ViewIds.time).text =
                            fragment.resources.getString(R.string.time_in_seconds, "0")
                    } else {
                        fragment.requireView().findViewById<TextView>(app.location.ViewIds.time).text =
                            fragment.resources.getString(R.string.time_in_seconds, (downloaded.timeLeftMillis / 1000).toString())
                    }
                } else {
                    // Above one minute the time is split into minutes and leftover seconds, so
                    // 150000 ms gives 2 minutes and 30 seconds.
                    val minutes = (downloaded.timeLeftMillis / 60000).toInt()
                    val seconds = (downloaded.timeLeftMillis - minutes * 60000) / 1000
                    fragment.requireView().findViewById<TextView>(app.location.ViewIds.time).text =
                        fragment.resources.getString(R.string.time_in_minutes, minutes.toString(), seconds.toString())
                }
            } else
                fragment.requireView().findViewById<TextView>(app.location.ViewIds.time).text =
                    fragment.resources.getString(R.string.calculate_the_time)
            // The size is divided by 1024 twice, scaled by ten, rounded and divided by ten, which
            // keeps at most one decimal place before the Mb suffix.
            fragment.requireView().findViewById<TextView>(app.location.ViewIds.size).text =
                ((downloaded.size / 1024 / 1024).times(10.0).roundToInt() / 10.0).toString() + " Mb"
            fragment.requireView().findViewById<CustomProgressBar>(app.location.ViewIds.downloadProgress).setProgress(
                downloaded.progress
            )
        }
    }
}

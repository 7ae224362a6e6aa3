/*
 * Handles a tap on the download button, and only while fragment.downloadButtonsShown is true; the
 * buttons are hidden first. In tutorial mode, or once a URL has loaded, it runs a one-second
 * delayed demo instead of a download. The demo copies a sample video, shows the snack bar naming
 * that file and schedules HideSnakeBarRunnable. Otherwise it passes a download to
 * fragment.listener.onAutoDownload, shows an interstitial two seconds later and records
 * currentDownloadUrl.
 */
package app.browser

import android.content.Context
import android.os.Handler
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.analytics.SizeCheckTask
import app.model.DownloadObject
import com.example.savefromNew.ui.OldBrowserHome
import com.savefrom.gp.R
import common.util.AdjustFactory

class DownloadButtonClickListener(private val fragment: BrowserFragment) : View.OnClickListener {

    override fun onClick(v: View?) {
        fragment.skipPauseReload = false
        if (fragment.downloadButtonsShown) {
            if (fragment.tutorialMode)
                fragment.hideButtonGuide()
            fragment.hideDownloadButtons()
            if (fragment.tutorialMode || fragment.urlLoaded) {
                fragment.requireView().findViewById<OldBrowserHome>(app.location.ViewIds.browserHome).setHasDownloads(true)
                // The delayed block runs on the UI thread through the activity, so if the fragment
                // has no activity by then, none of it runs.
                Handler().postDelayed({
                    fragment.activity?.runOnUiThread {
                        fragment.activity?.
                                                         getSharedPreferences("shared_prefs_events", Context.MODE_PRIVATE)
                            ?.edit()?.putBoolean("dont_open_videodownloaderpro_directory", false)?.apply()
                        fragment.copySampleVideo()
                        fragment.listener?.onHomeShown()
                        // Drops everything already queued on fragment.handler, so the 2000 ms hide
                        // posted below starts fresh.
                        fragment.handler.removeCallbacksAndMessages(null)
                        fragment.requireView().findViewById<OldBrowserHome>(app.location.ViewIds.browserHome).setHasDownloads(false)
                        fragment.requireView().findViewById<LinearLayout>(app.location.ViewIds.snakeBar).visibility = View.VISIBLE
                        fragment.requireView().findViewById<TextView>(app.location.ViewIds.snakeBarText).text =
                            fragment.getString(R.string.downloaded_name, "sample_video_to_download.mp4")
                        fragment.requireView().findViewById<TextView>(app.location.ViewIds.viewDownload).setOnClickListener(SnakeBarClickListener(fragment))
                        fragment.handler.postDelayed(HideSnakeBarRunnable(fragment), 2000L)
                        if (fragment.tutorialMode) {
                            fragment.fadeInGuide(GuideAnimationListener())
                            fragment.demoActive = true
                            fragment.sharedPreferences.edit().putBoolean("shared_prefs_events", true).apply()

                            fragment.listener?.onDownloadedShown()
                        }
                    }
                }, 1000);
            } else {
                // An empty, non-null list means nothing is queued, so the selected download is
                // used. A null list goes to the else branch, where every step is null-guarded and
                // the list ends up as a new empty ArrayList.
                if (fragment.downloadedItems != null && fragment.downloadedItems!!.size == 0) {
                    val selectedDownload = fragment.selectedDownload
                    if (selectedDownload != null) {
                        fragment.analyticsHelper.trackEvent(
                            "download",
                            "click",
                            AdjustFactory.buildSource(fragment.currentUrl),
                            dimension1 = (selectedDownload.fileSize / 1000000).toString(),
                            dimensionIndex1 = 6,
                            dimension2 = selectedDownload.getQualityLabel().replace("p", "") + "p",
                            dimensionIndex2 = 8
                        )
                        fragment.listener?.onAutoDownload(selectedDownload, fragment.currentUrl)
                        // The interstitial is shown only if the fragment is still attached when
                        // the 2000 ms delay ends.
                        Handler().postDelayed({
                            if (fragment.isAdded && fragment.context != null) {
                                fragment.showInterstitialAd()
                            }
                        }, 2000)
                        fragment.currentDownloadUrl = selectedDownload.url
                    }
                } else {
                    val downloaded: DownloadObject? = fragment.downloadedItems?.get(0)
                    if (downloaded != null) {
                        fragment.listener?.onAutoDownload(downloaded, fragment.currentUrl)
                        Handler().postDelayed({
                            if (fragment.isAdded && fragment.context != null) {
                                fragment.showInterstitialAd()
                            }
                        }, 2000)
                        fragment.currentDownloadUrl = downloaded.url
                    }
                    // The first item is removed after it is handed off, so the loop size-checks
                    // only the rest; three items give one download and two SizeCheckTask runs.
                    fragment.downloadedItems?.removeAt(0)
                    for (downloadObject in fragment.downloadedItems.orEmpty()) {
                        if (downloadObject != null) {
                            SizeCheckTask(downloadObject.url, downloadObject, fragment).execute()
                        }
                    }
                    // The list is replaced with a new empty one, so the next click takes the
                    // selectedDownload branch.
                    fragment.downloadedItems = ArrayList()
                }
            }
        }
    }
}

/*
 * Starts an MP3 download of the selected item, then shows an interstitial two seconds later if the
 * fragment is still attached.
 */
package app.browser

import android.os.Handler
import android.view.View

class Mp3ButtonClickListener(private val fragment: BrowserFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        val selectedDownload = fragment.selectedDownload
        if (selectedDownload != null) {
            fragment.analyticsHelper.trackEvent(
                "mp3_download",
                "mp3-button-click"
            )
            // The item is flagged as mp3 before it is handed to onAutoDownload.
            selectedDownload.mp3 = true
            fragment.listener?.onAutoDownload(selectedDownload, fragment.currentUrl)
            Handler().postDelayed({
                if (fragment.isAdded && fragment.context != null) {
                    fragment.showInterstitialAd()
                }
            }, 2000)
            fragment.currentDownloadUrl = selectedDownload.url
        }
    }
}

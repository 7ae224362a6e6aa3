package app.browser

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

/** Drops the shown interstitial ad and loads the next one. */
class InterstitialAdCallback(@JvmField val browser: BrowserFragment) : FullScreenContentCallback() {
    override fun onAdDismissedFullScreenContent() {
        // Called when fullscreen content is dismissed.
    }

    override fun onAdFailedToShowFullScreenContent(adError: AdError?) {
        // Called when fullscreen content failed to show.
    }

    /**
     * Dismissal and show failure change nothing; the reference is dropped only once the ad shows,
     * and the next ad starts loading.
     */
    override fun onAdShowedFullScreenContent() {
        // Called when fullscreen content is shown.
        browser.interstitialAd = null
        browser.loadInterstitialAd()
    }
}

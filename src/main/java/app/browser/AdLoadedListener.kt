/*
 * Handles a loaded native ad for the browser fragment: it shows the TemplateView cached under
 * ViewIds.templete, logs an ad-shown event, then hands the ad to that view.
 */
package app.browser

import android.view.View
import app.location.ViewIds
import app.analytics.AnalyticsTracker
import com.google.android.ads.nativetemplates.TemplateView
import com.google.android.gms.ads.formats.UnifiedNativeAd

class AdLoadedListener(@JvmField val browser: BrowserFragment) :
    UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {
    override fun onUnifiedNativeAdLoaded(unifiedNativeAd: UnifiedNativeAd) {
        val templeteView = browser.getCachedView(ViewIds.templete) as TemplateView?
        templeteView?.visibility = View.VISIBLE
        val analyticsHelper: AnalyticsTracker = browser.analyticsHelper
        val advertiser = unifiedNativeAd.advertiser
        // A missing advertiser is logged as an empty label.
        analyticsHelper.trackEvent("main_screen", "add_show", advertiser ?: "")
        templeteView?.setNativeAd(unifiedNativeAd)
    }
}

/*
 * When run, logs a main_screen event for the page the browser fragment currently shows.
 */
package app.browser

import util.UrlUtils

class AnalyticsRunnable(@JvmField val browser: BrowserFragment, @JvmField val source: String) :
    Runnable {
    override fun run() {
        if (browser.context != null) {
            val analyticsHelper = browser.analyticsHelper
            // The action is query_na when isQueryInput is true and link_na otherwise; the source
            // goes in as custom dimension 4.
            val firstEvent = if (browser.isQueryInput) "query_na" else "link_na"
            val currentUrl = browser.currentUrl
            val eventLabel: String = UrlUtils.toEventLabel(currentUrl)
            analyticsHelper.trackEvent(
                "main_screen",
                firstEvent,
                eventLabel,
                dimension1 = source,
                dimensionIndex1 = 4,
            )
        }
    }
}

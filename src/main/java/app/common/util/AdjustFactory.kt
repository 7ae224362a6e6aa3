/*
 * Stateless holder that forwards a home-page URL to an OldBrowserHome.Listener.
 */
package app.common.util

import com.example.savefromNew.ui.OldBrowserHome

object AdjustFactory {
    /** Calls listener.onUrlSubmitted; bit 2 of mask leaves the query to its default. */
    fun submitOldHomeUrl(listener: OldBrowserHome.Listener, url: String, query: String?, mask: Int, marker: Any?) {
        // For example, mask 2 or 3 calls onUrlSubmitted(url), while mask 0 or 1 passes query as
        // given.
        if (mask and 2 != 0) listener.onUrlSubmitted(url) else listener.onUrlSubmitted(url, query)
    }
}

/*
 * Forwards each received event to fragment.listener as a request to show downloads.
 */
package app.browser

import io.reactivex.functions.Consumer

class DownloadEventConsumer(private val fragment: BrowserFragment) : Consumer<Unit> {
    override fun accept(t: Unit) {
        fragment.listener?.onShowDownloads()
    }
}

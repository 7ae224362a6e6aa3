package app.browser

import s.c.h.c
import v.g

class DownloadEventConsumer(private val fragment: BrowserFragment) : c<g> {
    /**
     * The event value is ignored. Every event opens downloads through the listener, if one is set.
     */
    override fun accept(t: g?) {
        fragment.listener?.onShowDownloads()
    }
}

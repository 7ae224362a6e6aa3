/*
 * Stateless holder that passes a page URL straight to classifySource.
 */
package common.util

import app.analytics.classifySource

object AdjustFactory {
    /** The source label of a page for download events, as DownloadService sends it. */
    fun buildSource(url: String): String = classifySource(url)
}

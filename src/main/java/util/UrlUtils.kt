/*
 * Does no processing beyond calling getDomainName.
 */
package util

import common.extensions.getDomainName

object UrlUtils {
    /** The event label of a page: its domain, as the browser's other events use. */
    fun toEventLabel(url: String): String = getDomainName(url)
}

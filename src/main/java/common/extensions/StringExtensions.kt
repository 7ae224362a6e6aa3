/*
 * getDomainName adds a scheme when none is present and takes the host from java.net.URI; isUrl
 * matches Android's WEB_URL pattern.
 */
package common.extensions

import android.util.Patterns
import java.net.URI

/** The host of a link without "www.", e.g. "https://www.youtube.com/watch" gives "youtube.com"; text that is no link comes back unchanged. */
fun getDomainName(url: String): String {
    val host = try {
        // Without the added scheme, "youtube.com/x" parses with no host, so the input would come
        // back unchanged.
        URI(if (url.contains("://")) url else "http://$url").host
    } catch (e: Exception) {
        null
    } ?: return url
    return host.removePrefix("www.")
}

/** True when the text is a web address, e.g. "youtube.com/watch?v=1", not search words. */
fun isUrl(url: String): Boolean = Patterns.WEB_URL.matcher(url.trim()).matches()

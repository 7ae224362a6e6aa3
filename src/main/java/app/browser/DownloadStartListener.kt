/*
 * Takes a download started inside the WebView and queues it with the system DownloadManager. The
 * file name is guessed from the URL, content disposition and MIME type, and the file is saved to
 * the public Downloads folder.
 */
package app.browser

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.webkit.DownloadListener
import android.webkit.URLUtil

class DownloadStartListener(private val fragment: BrowserFragment) : DownloadListener {
public override fun onDownloadStart(
    url: String?,
    userAgent: String?,
    contentDisposition: String?,
    mimetype: String?,
    contentLength: Long
) {
    val filename = URLUtil.guessFileName(url, contentDisposition, mimetype)
    val request = DownloadManager.Request(Uri.parse(url))
    request.allowScanningByMediaScanner()
    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
    request.setMimeType(mimetype)
    // When the fragment has no context, dm is null and nothing is enqueued.
    val dm: DownloadManager? = fragment.context?.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager?
    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename)
    dm?.enqueue(request)
}
}

/*
 * Drives the browser WebView's page-level callbacks. It fills an empty address field with the
 * WebView's URL and animates a progress bar. On a completed load it writes the page's title and
 * URL into the browser history table through the Room DAO's generated members. onReceivedTitle and
 * onProgressChanged share the fragment's pageTitle, currentUrl and lastLoaded fields.
 */
package app.browser

import android.graphics.Bitmap
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ProgressBar
import androidx.room.RoomSQLiteQuery
import androidx.room.util.CursorUtil
import androidx.room.util.DBUtil
import app.location.ViewIds
import d.a.a.dao.BrowserHistoryDaoImpl
import app.model.BrowserHistory
import com.example.savefromNew.App
import com.example.savefromNew.ui.LollipopFixedWebView
import com.example.savefromNew.ui.MonitoringEditText

class BrowserChromeClient(@JvmField val browser: BrowserFragment) : WebChromeClient() {
    override fun getDefaultVideoPoster(): Bitmap {
        // Falls back to App.bitmap when the platform returns no poster.
        return if (super.getDefaultVideoPoster() != null) {
            super.getDefaultVideoPoster()!!
        } else {
            App.bitmap
        }
    }

    override fun onProgressChanged(view: WebView, newProgress: Int) {
        val url = browser.getCachedView(ViewIds.url) as MonitoringEditText?
        if (url?.text.toString().length == 0) {
            val webView = browser.getCachedView(ViewIds.webView) as LollipopFixedWebView
            val currentUrl = webView.url ?: ""
            browser.currentUrl = currentUrl
            (browser.getCachedView(ViewIds.url) as MonitoringEditText).setText(currentUrl)
        }
        val pb = browser.getCachedView(ViewIds.progressBar) as ProgressBar?
        if (pb != null) {
            // Each progress update re-shows the bar, and reaching 100 hides it again.
            if (pb.visibility == View.GONE) {
                pb.visibility = View.VISIBLE
            }
            pb.progress = newProgress

            if (newProgress == 100) {
                pb.visibility = View.GONE

                // History is written when a load completes with a title or URL other than the
                // previous completed load's, so a repeated completion of the same page is skipped.
                if (browser.lastLoadedTitle != browser.pageTitle || browser.lastLoadedUrl != browser.currentUrl) {
                    val pageUrl: String? = browser.currentUrl
                    val title = browser.pageTitle
                    val dao = browser.appDatabase.browserHistoryDao() as BrowserHistoryDaoImpl

                    // Look up an existing history entry for this URL
                    val query = RoomSQLiteQuery.acquire(
                        "SELECT * FROM BrowserHistoryModel WHERE mUrl = ?",
                        1,
                    )
                    // With a null URL, mUrl = NULL matches no row in SQL, so a fresh entry is
                    // inserted.
                    if (pageUrl == null) {
                        query.bindNull(1)
                    } else {
                        query.bindString(1, pageUrl)
                    }
                    dao.__db.assertNotSuspendingTransaction()
                    val cursor = DBUtil.query(dao.__db, query, false, null)
                    var existing: BrowserHistory? = null
                    // Only the first matching row is read; the cursor and the pooled query are
                    // released in finally even if a column lookup throws.
                    try {
                        val nameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "mName")
                        val urlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "mUrl")
                        if (cursor.moveToFirst()) {
                            existing = BrowserHistory(
                                cursor.getString(nameIndex),
                                cursor.getString(urlIndex),
                            )
                        }
                    } finally {
                        cursor.close()
                        query.release()
                    }

                    // Example: page A first completes with title X and is inserted; a later
                    // completion of A titled Y deletes the X row in its own transaction and
                    // inserts Y, so the URL is stored with its newest title.
                    if (existing == null) {
                        dao.insert(BrowserHistory(title, pageUrl))
                    } else {
                        // Replace the existing entry for this URL
                        dao.__db.assertNotSuspendingTransaction()
                        dao.__db.beginTransaction()
                        try {
                            dao.__deletionAdapterOfBrowserHistory.handle(existing)
                            dao.__db.setTransactionSuccessful()
                        } finally {
                            dao.__db.endTransaction()
                        }
                        dao.insert(BrowserHistory(title, pageUrl))
                    }
                }
                // Updated on every completion, even when no history was written, so the next
                // completion compares against this one.
                browser.lastLoadedTitle = browser.pageTitle
                browser.lastLoadedUrl = browser.currentUrl
            }
        }
    }

    override fun onReceivedTitle(
        view: WebView?,
        title: String?,
    ) {
        super.onReceivedTitle(view, title)
        // Latest page title; compared with lastLoadedTitle when loading reaches 100.
        browser.pageTitle = title
    }
}

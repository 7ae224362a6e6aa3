package app.browser

import android.os.Build
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

class BrowserWebViewClient(@JvmField val browser: BrowserFragment) : WebViewClient() {
    override fun onReceivedError(
        view: WebView?,
        request: WebResourceRequest?,
        error: WebResourceError?,
    ) {
        super.onReceivedError(view, request, error)
        // From M on, only an error of the page itself (not of an image or script on it) returns
        // to the home screen, and a null error or one described as "net::ERR_FAILED" keeps the
        // page; below M every error returns to the home screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (request?.isForMainFrame == true && error != null && error.description != "net::ERR_FAILED") {
                browser.showBrowserHome()
            }
        } else {
            browser.showBrowserHome()
        }
    }

    override fun onLoadResource(
        view: WebView?,
        url: String?,
    ) {
        // Reports only a URL that differs from browser.currentUrl; an unchanged URL returns early
        // and skips super.
        val candidate = view?.url
        if (candidate != null) {
            if (browser.currentUrl != candidate) {
                browser.setCurrentUrl(candidate)
            } else {
                return
            }
        }
        super.onLoadResource(view, url)
    }

    override fun shouldOverrideUrlLoading(
        view: WebView,
        url: String,
    ): Boolean {
        browser.onUrlSubmitted(url)
        // Returning false lets the WebView load the URL itself after it is reported.
        return false
    }

    override fun shouldOverrideUrlLoading(
        view: WebView,
        request: WebResourceRequest,
    ): Boolean {
        browser.onUrlSubmitted(request.url.toString())
        return false
    }
}

/*
 * Hides the snack bar on the UI thread and, in tutorial mode, reveals the downloaded guide.
 */
package app.browser

import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout

class HideSnakeBarRunnable(private val fragment: BrowserFragment) : Runnable {
    override fun run() {
        fragment.activity?.runOnUiThread {
            // The view may already be gone when this delayed runnable fires, hence the null
            // checks.
            val snackBar = fragment.view?.findViewById<LinearLayout>(app.location.ViewIds.snakeBar)
            if (snackBar != null) {
                snackBar.visibility = View.GONE
            }
            if (fragment.tutorialMode) {
                val downloadedGuide = fragment.view?.findViewById<RelativeLayout>(app.location.ViewIds.downloadedGuide)
                if (downloadedGuide != null) {
                    downloadedGuide.visibility = View.VISIBLE
                }
            }
        }
    }
}

/*
 * Shows or hides the download section from the observed download list, leaving it alone while
 * browser home is visible.
 */
package app.browser

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import app.model.DownloadObject
import com.example.savefromNew.ui.OldBrowserHome
import com.savefrom.gp.R

class DownloadsListObserver(private val fragment: BrowserFragment) : Observer<ArrayList<DownloadObject>> {
    override fun onChanged(t: ArrayList<DownloadObject>?) {
        val browserHome = fragment.requireView().findViewById<OldBrowserHome>(app.location.ViewIds.browserHome)
        if (browserHome.visibility != View.VISIBLE) {
            if (t == null) {
                fragment.hideDownloadSection()
            } else if (t.count { it.isCanceled } == t.size) {
                fragment.hideDownloadSection()
            } else if (t.size != 0) {
                fragment.requireView().findViewById<ConstraintLayout>(app.location.ViewIds.downloadSection)
                    .visibility = View.VISIBLE
                fragment.requireView().findViewById<TextView>(app.location.ViewIds.downloadsQuantity).visibility = View.VISIBLE
                // The label shows the list size plus one, so two items show 3.
                fragment.requireView().findViewById<TextView>(app.location.ViewIds.downloadsQuantity).text =
                    fragment.getString(R.string.downloads_quantity, (t.size + 1))
            } else {
                fragment.hideDownloadSection()
            }
        }
    }
}

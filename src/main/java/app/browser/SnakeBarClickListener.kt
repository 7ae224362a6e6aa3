/*
 * Opens settings through the fragment listener and hides the snack bar.
 */
package app.browser

import android.view.View
import android.widget.LinearLayout

class SnakeBarClickListener(private val fragment: BrowserFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.listener?.onSettingsOpened()
        fragment.requireView().findViewById<LinearLayout>(app.location.ViewIds.snakeBar).visibility = View.GONE
    }
}

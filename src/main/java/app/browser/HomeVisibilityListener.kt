/*
 * Switches the browser home view between an editing layout while the keyboard is shown and its
 * resting layout when it hides.
 */
package app.browser

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import app.location.ViewIds
import com.example.savefromNew.ui.MonitoringEditText
import com.example.savefromNew.ui.OldBrowserHome
import com.savefrom.gp.R
import keyboard.KeyboardVisibilityListener

class HomeVisibilityListener(@JvmField val browser: BrowserFragment) : KeyboardVisibilityListener {
    override fun onVisibilityChanged(visible: Boolean) {
        // Does nothing when no OldBrowserHome is cached; all child views are looked up inside
        // home.view.
        val home = browser.getCachedView(ViewIds.browserHome) as OldBrowserHome? ?: return

        if (visible) {
            // Keyboard shown: the top section and link icon are hidden, the URL container gets the
            // browserBg colour and the cursor appears.
            home.view.findViewById<RelativeLayout>(ViewIds.topSection).visibility = View.GONE
            home.view.findViewById<ImageView>(ViewIds.linkIcon).visibility = View.GONE
            home.view.findViewById<LinearLayout>(ViewIds.urlContainer)
                .setBackgroundResource(R.color.browserBg)
            home.view.findViewById<MonitoringEditText>(ViewIds.url).isCursorVisible = true
        } else {
            // Keyboard hidden: the layout is restored, and the URL field is emptied, unfocused and
            // its cursor hidden.
            home.view.findViewById<RelativeLayout>(ViewIds.topSection).visibility = View.VISIBLE
            home.view.findViewById<ImageView>(ViewIds.linkIcon).visibility = View.VISIBLE
            home.view.findViewById<MonitoringEditText>(ViewIds.url).setText("")
            home.view.findViewById<MonitoringEditText>(ViewIds.url).clearFocus()
            home.view.findViewById<MonitoringEditText>(ViewIds.url).isCursorVisible = false
            home.view.findViewById<LinearLayout>(ViewIds.urlContainer).background = null
        }
    }
}

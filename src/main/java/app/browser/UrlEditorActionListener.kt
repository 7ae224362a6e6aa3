/*
 * Navigates to the typed text when Enter is pressed or the Done action fires, after clearing focus
 * from the URL field.
 */
package app.browser

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.example.savefromNew.ui.MonitoringEditText

class UrlEditorActionListener(private val fragment: BrowserFragment) : TextView.OnEditorActionListener {
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {

        if ((event!= null && event.keyCode == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE) {
            fragment.requireView().findViewById<MonitoringEditText>(app.location.ViewIds.url)
                .clearFocus()
            fragment.navigateTo(v!!.text.toString())
        }

        // Returning false leaves the action unconsumed, so the default editor handling still runs.
        return false
    }

}

/*
 * Treats any non-empty change in the BrowserHome URL field other than a one-character edit as a
 * submitted URL: going from 10 to 11 characters is ignored, while 0 to 25 clears the field and
 * notifies the listener.
 */
package app.browser.listeners

import android.text.Editable
import android.text.TextWatcher
import app.location.ViewIds
import com.example.savefromNew.ui.BrowserHome
import com.example.savefromNew.ui.MonitoringEditText

class BrowserUrlWatcher(private val home: BrowserHome) : TextWatcher
{
    override fun afterTextChanged(s: Editable?) {}

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = run {
        home.currentUrlLength = s?.length!!
    }

    // Any change other than a single typed or deleted character (e.g. a paste) is taken as a new URL
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = if (
        s != null && s.isNotEmpty() &&
        home.currentUrlLength - s.length != 1 &&
        s.length - home.currentUrlLength != 1
    ) {
        (home.findCachedViewById(ViewIds.url) as MonitoringEditText).clearFocus()
        (home.findCachedViewById(ViewIds.url) as MonitoringEditText).setText("")

        // The setText("") above re-enters this watcher, but the empty text fails the isNotEmpty
        // check, so no second notification follows.
        BrowserHome.hideKeyboard(home)

        home.listener?.notifyMonitoringListener("$s")
        Unit
    } else Unit
}

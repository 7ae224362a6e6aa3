/*
 * Acts on a paste or other change in the OldBrowserHome URL field that is not a one-character
 * edit: beforeTextChanged saves the old length, and onTextChanged compares the new one against it.
 */
package app.browser.listeners

import android.text.Editable
import android.text.TextWatcher
import app.location.ViewIds
import com.example.savefromNew.ui.MonitoringEditText
import com.example.savefromNew.ui.OldBrowserHome

class OldBrowserUrlWatcher(private val oldHome: OldBrowserHome) : TextWatcher
{
    override fun afterTextChanged(s: Editable?) {}

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = run {
        oldHome.currentUrlLength = s?.length!!
    }

    // Any change other than a single typed or deleted character (e.g. a paste) is taken as a new URL
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = if (
        s != null && s.isNotEmpty() &&
        oldHome.currentUrlLength - s.length != 1 &&
        s.length - oldHome.currentUrlLength != 1
    ) {
        // Only a difference of exactly 1 is skipped, so deleting five characters at once (12 to 7)
        // still clears the field and notifies the listener.
        oldHome.findCachedView<MonitoringEditText>(ViewIds.url).clearFocus()
        oldHome.findCachedView<MonitoringEditText>(ViewIds.url).setText("")

        oldHome.hideKeyboard()

        oldHome.listener?.onUrlSubmitted("$s")
        Unit
    } else Unit
}

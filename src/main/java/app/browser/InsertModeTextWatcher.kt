/*
 * Records a switch to the inapp_browser mode in shared preferences when the URL text changes by
 * more than single-character typing.
 */
package app.browser

import android.content.Context
import android.text.Editable
import android.text.TextWatcher

class InsertModeTextWatcher(private val fragment: BrowserFragment) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        // Saves the length before the edit so onTextChanged can measure the change; a null s
        // throws here.
        fragment.urlTextLength = s?.length!!
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // A length change other than one character means the text was inserted at once rather than typed
        if (s != null && fragment.urlTextLength - s.length != 1 && s.length - fragment.urlTextLength != 1) {
            val sharedPreferences =
                fragment.activity!!
                    .getSharedPreferences("shared_prefs_events", Context.MODE_PRIVATE)
            // Writes at most once per 1000 ms, measured from the stored timestamp.
            if (System.currentTimeMillis() - sharedPreferences.getLong("insert_mode_time_label", 0) > 1000) {
                val editor = sharedPreferences.edit()
                editor.putLong("insert_mode_time_label", System.currentTimeMillis())
                editor.putString("mode", "inapp_browser").apply()
            }
        }
    }

    override fun afterTextChanged(s: Editable?) {}
}

/*
 * Adapts a lambda to View.OnClickListener and calls it with each clicked view.
 */
package app.gallery.audio

import android.view.View

class ClickListenerAdapter(private val callback: (View) -> Unit): View.OnClickListener {
    override fun onClick(v: View) {
        callback(v)
    }
}

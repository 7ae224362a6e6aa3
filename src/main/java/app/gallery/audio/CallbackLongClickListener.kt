/*
 * Wraps a lambda as a long-click listener; the lambda's result tells whether the press was
 * consumed.
 */
package app.gallery.audio

import android.view.View

class CallbackLongClickListener(private val callback: (View) -> Boolean): View.OnLongClickListener {
    override fun onLongClick(v: View?): Boolean =
        callback(v!!)
}

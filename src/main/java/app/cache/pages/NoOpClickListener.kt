/*
 * Consumes clicks without acting; the fragment sets it on the converter background.
 */
package app.cache.pages

import android.view.View

object NoOpClickListener
    : View.OnClickListener {

    override fun onClick(v: View?) {}
}

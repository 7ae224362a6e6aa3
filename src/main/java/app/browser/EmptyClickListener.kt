/*
 * Click listener whose onClick does nothing, so clicks on its views have no effect.
 */
package app.browser

import android.view.View

object EmptyClickListener : View.OnClickListener {
    override fun onClick(v: View?) {}
}

/*
 * Calls the holder's showMenuIfNeeded with the view and always returns true.
 */
package app.gallery.audio

import android.view.View

class ShowMenuIfNeededAltFunction(private val holder: VideoViewHolder): Function1<View, Boolean> {
    override fun invoke(view: View): Boolean {
        holder.showMenuIfNeeded(view)
        return true
    }
}

/*
 * Forwards the view to the holder's showMenuIfNeededWithoutReturn and returns nothing.
 */
package app.gallery.audio

import android.view.View

class ShowMenuNoReturnFunction(private val holder: VideoViewHolder): Function1<View, Unit> {
    override fun invoke(view: View) =
        holder.showMenuIfNeededWithoutReturn(view)
}

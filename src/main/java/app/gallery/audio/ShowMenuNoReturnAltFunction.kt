/*
 * A Unit-returning function that passes the view to the holder's showMenuIfNeededWithoutReturn.
 */
package app.gallery.audio

import android.view.View

class ShowMenuNoReturnAltFunction(private val holder: VideoViewHolder): Function1<View, Unit> {
    override fun invoke(view: View) =
        holder.showMenuIfNeededWithoutReturn(view)
}

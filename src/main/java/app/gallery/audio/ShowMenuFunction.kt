/*
 * A function wrapper, used as a click callback, that opens the holder's popup menu for the clicked
 * view.
 */
package app.gallery.audio

import android.view.View
import app.gallery.audio.DownloadingAdapter.ItemViewHolder

class ShowMenuFunction(private val holder: ItemViewHolder): Function1<View, Unit> {
    override fun invoke(view: View) =
        holder.showMenu(view)
}

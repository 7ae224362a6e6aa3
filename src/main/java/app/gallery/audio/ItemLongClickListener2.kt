/*
 * On a long press, opens the holder's download popup menu and always reports the press as
 * consumed.
 */
package app.gallery.audio

import android.view.View
import app.gallery.audio.DownloadingAdapter.ItemViewHolder

class ItemLongClickListener2(private val holder: ItemViewHolder): View.OnLongClickListener {
    override fun onLongClick(v: View): Boolean {
        holder.showMenu(v)
        return true
    }
}

/*
 * Opens the holder's item popup on long press and consumes the event.
 */
package app.gallery.audio

import android.view.View

class ItemLongClickListener(private val holder:GalleryAdapter2.AudioHolder): View.OnLongClickListener {

    override fun onLongClick(v: View?): Boolean {
        holder.showItemMenu(v!!)
        return true
    }
}

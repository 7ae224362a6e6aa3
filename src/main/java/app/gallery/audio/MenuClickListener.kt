/*
 * Opens the holder's item popup menu when the menu area is tapped.
 */
package app.gallery.audio

import android.view.View

class MenuClickListener(private val holder:GalleryAdapter2.AudioHolder): View.OnClickListener {

    override fun onClick(view: View?) {
        holder.showItemMenu(view!!)
    }
}

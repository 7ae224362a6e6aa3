/*
 * Caches the child views of one download row, each found once by id in the constructor, so a
 * RecyclerView adapter can reuse the holder and reach the views as plain Java fields through
 * @JvmField.
 */
package app.ui.holders

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.savefrom.gp.R

class DownloadItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * Each field has a non-null type, so a layout missing any of these ids fails when the holder
     * is built.
     */
    @JvmField val menuClickArea: View = itemView.findViewById(R.id.view_click_area_menu)
    @JvmField val itemClickArea: View = itemView.findViewById(R.id.view_click_area_item)
    @JvmField val menuView: ImageView = itemView.findViewById(R.id.image_view_menu)
    @JvmField val titleView: TextView = itemView.findViewById(R.id.text_view_title)
    @JvmField val formatView: TextView = itemView.findViewById(R.id.text_view_format)
    @JvmField val noSoundView: ImageView = itemView.findViewById(R.id.image_view_no_sound)
    @JvmField val typeIconView: ImageView = itemView.findViewById(R.id.image_view_type_icon)
    @JvmField val sizeView: TextView = itemView.findViewById(R.id.text_view_size)
    @JvmField val statusView: TextView = itemView.findViewById(R.id.text_view_status)
}

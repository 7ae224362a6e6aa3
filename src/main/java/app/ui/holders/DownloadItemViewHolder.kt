package app.ui.holders

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.savefrom.gp.R

/**
 * Views are resolved once per holder; every id must be in the inflated layout, since a missing one
 * fails construction.
 */
class DownloadItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * Menu and item click areas are distinct views, so each can take its own handler.
     */
    val menuClickArea: View = itemView.findViewById(R.id.view_click_area_menu)
    val itemClickArea: View = itemView.findViewById(R.id.view_click_area_item)
    val menuView: ImageView = itemView.findViewById(R.id.image_view_menu)
    val titleView: TextView = itemView.findViewById(R.id.text_view_title)
    val formatView: TextView = itemView.findViewById(R.id.text_view_format)
    val noSoundView: ImageView = itemView.findViewById(R.id.image_view_no_sound)
    val typeIconView: ImageView = itemView.findViewById(R.id.image_view_type_icon)
    val sizeView: TextView = itemView.findViewById(R.id.text_view_size)
    val statusView: TextView = itemView.findViewById(R.id.text_view_status)
}

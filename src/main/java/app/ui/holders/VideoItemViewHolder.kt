/*
 * Caches the views of one video row: separate menu and item click areas, icon, mask, play and menu
 * images, text views for name, date, quality and size, and a banner container.
 */
package app.ui.holders

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.savefrom.gp.R

class VideoItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    @JvmField val menuClickArea: View = itemView.findViewById(R.id.view_click_area_menu)
    @JvmField val itemClickArea: View = itemView.findViewById(R.id.view_click_area_item)
    @JvmField val iconView: ImageView = itemView.findViewById(R.id.image_view_icon)
    @JvmField val maskView: ImageView = itemView.findViewById(R.id.image_view_mask)
    @JvmField val playView: ImageView = itemView.findViewById(R.id.image_view_play)
    @JvmField val menuView: ImageView = itemView.findViewById(R.id.image_view_menu)
    @JvmField val nameView: TextView = itemView.findViewById(R.id.text_view_name)
    @JvmField val modifiedDateView: TextView = itemView.findViewById(R.id.text_view_modified_date)
    @JvmField val qualityView: TextView = itemView.findViewById(R.id.text_view_quality)
    @JvmField val sizeView: TextView = itemView.findViewById(R.id.text_view_size)
    /**
     * Unlike the other fields, bannerContainer is a var, so code holding the holder can replace it
     * with another LinearLayout; it still needs its id in the layout when the holder is built.
     */
    @JvmField var bannerContainer: LinearLayout = itemView.findViewById(R.id.banner_container)
}

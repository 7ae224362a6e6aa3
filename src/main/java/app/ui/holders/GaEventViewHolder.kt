/*
 * Caches the views of one analytics event row: time, category, action, label and three numbered cd
 * values, each found once by id.
 */
package app.ui.holders

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.savefrom.gp.R

class GaEventViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    @JvmField val timeView: TextView = itemView.findViewById(R.id.text_view_time)
    @JvmField val categoryView: TextView = itemView.findViewById(R.id.text_view_category_ga)
    @JvmField val actionView: TextView = itemView.findViewById(R.id.text_view_action_ga)
    @JvmField val labelView: TextView = itemView.findViewById(R.id.text_view_label_ga)
    @JvmField val cd1View: TextView = itemView.findViewById(R.id.text_view_cd1)
    @JvmField val cd2View: TextView = itemView.findViewById(R.id.text_view_cd2)
    @JvmField val cd3View: TextView = itemView.findViewById(R.id.text_view_cd3)
    /**
     * Each of cd1 to cd3 has a title view as well as a value view; a missing id fails
     * construction, since every field is non-null.
     */
    @JvmField val titleCd1View: TextView = itemView.findViewById(R.id.text_view_title_cd1)
    @JvmField val titleCd2View: TextView = itemView.findViewById(R.id.text_view_title_cd2)
    @JvmField val titleCd3View: TextView = itemView.findViewById(R.id.text_view_title_cd3)
}

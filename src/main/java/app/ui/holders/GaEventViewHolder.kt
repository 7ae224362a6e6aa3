package app.ui.holders

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.savefrom.gp.R

/**
 * All ten views are resolved once per holder, so rebinding a recycled row skips lookups; the
 * fields are non-null, so any absent id fails construction.
 */
class GaEventViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val timeView: TextView = itemView.findViewById(R.id.text_view_time)
    val categoryView: TextView = itemView.findViewById(R.id.text_view_category_ga)
    val actionView: TextView = itemView.findViewById(R.id.text_view_action_ga)
    val labelView: TextView = itemView.findViewById(R.id.text_view_label_ga)
    val cd1View: TextView = itemView.findViewById(R.id.text_view_cd1)
    val cd2View: TextView = itemView.findViewById(R.id.text_view_cd2)
    val cd3View: TextView = itemView.findViewById(R.id.text_view_cd3)
    val titleCd1View: TextView = itemView.findViewById(R.id.text_view_title_cd1)
    val titleCd2View: TextView = itemView.findViewById(R.id.text_view_title_cd2)
    val titleCd3View: TextView = itemView.findViewById(R.id.text_view_title_cd3)
}

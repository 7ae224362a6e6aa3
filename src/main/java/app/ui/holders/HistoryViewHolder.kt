/*
 * Caches the name and URL text views of one history row plus its ConstraintLayout, all found once
 * by id when the holder is created.
 */
package app.ui.holders

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.savefrom.gp.R

class HistoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    @JvmField val nameView: TextView = itemView.findViewById(R.id.text_view_name)
    @JvmField val urlView: TextView = itemView.findViewById(R.id.text_view_url)
    @JvmField val historyLayout: ConstraintLayout = itemView.findViewById(R.id.constraint_layout_history)
}

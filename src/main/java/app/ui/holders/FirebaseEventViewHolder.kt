/*
 * Caches the four text views of one Firebase event row (time, category, parameter and value), each
 * found once by id so rebinding the recycled holder needs no further lookups.
 */
package app.ui.holders

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.savefrom.gp.R

class FirebaseEventViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
{
    @JvmField val timeView: TextView = itemView.findViewById(R.id.text_view_time)
    @JvmField val categoryView: TextView = itemView.findViewById(R.id.text_view_category_firebase)
    @JvmField val parameterView: TextView = itemView.findViewById(R.id.text_view_parameter)
    @JvmField val valueView: TextView = itemView.findViewById(R.id.text_view_value)
}

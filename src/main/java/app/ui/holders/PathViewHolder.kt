/*
 * Holds the single text view that shows one path element, looked up once by id.
 */
package app.ui.holders

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.savefrom.gp.R

class PathViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
{
    @JvmField val pathView: TextView = itemView.findViewById(R.id.text_view_path_element)
}

/*
 * Caches the image view and the ConstraintLayout of one photo cell, both found once by id at
 * construction.
 */
package app.ui.holders

import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.savefrom.gp.R

class PhotoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    @JvmField val photoView: ImageView = itemView.findViewById(R.id.image_view_photo)
    @JvmField val photoLayout: ConstraintLayout = itemView.findViewById(R.id.constraint_layout_photo)
}

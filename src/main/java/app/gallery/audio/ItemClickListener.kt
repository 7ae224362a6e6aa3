/*
 * Handles taps on an audio row and on its checkbox, told apart by the action code given at
 * construction: 0 for the row, 1 for the checkbox. The holder is passed as Any and cast to
 * GalleryAdapter2.AudioHolder, whose adapter supplies the file list, the selection list, the
 * analytics tracker and the host's itemListener.
 */
package app.gallery.audio

import android.view.View
import android.widget.ImageView
import app.location.ViewIds
import com.example.savefromNew.App
import com.savefrom.gp.R

class ItemClickListener(private val action: Int, private val holder:Any) : View.OnClickListener {

    override fun onClick(view: View?) {
        // Any code other than 0 or 1 throws.
        when (action) {
            0 -> {
                // In converter mode a row tap toggles selection by clicking the checkbox instead
                // of opening the file.
                if (App.isConverterMode) {
                    (holder as GalleryAdapter2.AudioHolder).itemView.findViewById<ImageView>(
                        ViewIds.checkbox
                    ).performClick()
                } else {
                    // Outside converter mode the tap logs a play event, using the file's
                    // simpleName as label and dimension 7, and then asks the host to open the
                    // file.
                    holder as GalleryAdapter2.AudioHolder
                    holder.adapter.analyticsHelper.trackEvent(
                        eventCategory = "storage", eventAction = "play",
                        eventLabel = holder.adapter.mediaModel.mediaFiles[holder.dataPosition].first.simpleName,
                        eventLabelKey = "extension", eventName = "storage_file_menu",
                        dimension1 = "audios", dimensionIndex1 = 5,
                        dimension2 = holder.adapter.mediaModel.mediaFiles[holder.dataPosition].first.simpleName,
                        dimensionIndex2 = 7
                    )
                    holder.adapter.itemListener?.onOpen(holder.adapter.mediaModel.mediaFiles[holder.dataPosition].first)
                }
            }
            1 -> {
                holder as GalleryAdapter2.AudioHolder
                // Toggles the row's adapter position in selectedPositions, updates the icon at
                // once and tells the host whether the file was checked or unchecked.
                if (holder.adapter.selectedPositions.contains(holder.adapterPosition)) {
                    holder.adapter.selectedPositions.remove(holder.adapterPosition)
                    (holder).itemView.findViewById<ImageView>(ViewIds.checkbox)
                        .setImageResource(R.drawable.ic_unchecked_converter)
                    holder.adapter.itemListener?.onItemUnchecked(holder.adapter.mediaModel.mediaFiles[holder.dataPosition].first)

                } else {
                    holder.adapter.selectedPositions.add(holder.adapterPosition)
                    (holder).itemView.findViewById<ImageView>(ViewIds.checkbox)
                        .setImageResource(R.drawable.ic_checked_converter)
                    holder.adapter.itemListener?.onItemChecked(holder.adapter.mediaModel.mediaFiles[holder.dataPosition].first)
                }
            }
            else -> throw NullPointerException()
        }
    }
}

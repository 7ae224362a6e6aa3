package app.cache.pages.ui

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.example.savefromNew.App

class DeleteClickListener(private val holder: ConvertingAdapter.ItemViewHolder) : View.OnClickListener {
    override fun onClick(v: View?) {
        // A second tap before the removal finishes finds the holder without a position.
        if (holder.adapterPosition == RecyclerView.NO_POSITION) return
        holder.adapter.analyticsHelper.trackEvent("mp3_convert", "convert-cancelled")
        // The item is removed from App.filesForConverting before notifyItemRemoved, so the item count
        // already matches.
        App.filesForConverting.removeAt(holder.adapterPosition)
        holder.adapter.notifyItemRemoved(holder.adapterPosition)
    }
}

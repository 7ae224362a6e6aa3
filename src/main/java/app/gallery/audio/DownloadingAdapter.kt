/*
 * Shows a list of DownloadedLiveDataObject items as download cards, each with a margin set by its
 * position, a progress bar and percentage, a remaining-time line, a title and a thumbnail.
 * onBindViewHolder fills a card from items at the holder's adapter position. Thumbnails and menu
 * listeners are set up only when the shown title changes, and non-.mp3 items also get a video
 * frame from FrameLoaderThread. currentHolder keeps the holder bound at position 0 until the list
 * empties or that item reaches 100 progress. A popup opened from the menu icon or by a long press
 * offers cancel, delete or restart; each choice dismisses the popup, refreshes the whole list and
 * then reports to itemActionListener.
 */
package app.gallery.audio

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.analytics.MediaScanner
import app.model.DownloadObject
import app.model.DownloadedLiveDataObject
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.savefrom.gp.R
import jp.wasabeef.glide.transformations.RoundedCornersTransformation

/**
 * context inflates rows and resolves dimens, colors and strings. activity lets FrameLoaderThread
 * post its frame to the UI thread, and when it is null no frame is shown. requestManager loads the
 * placeholders.
 */
class DownloadingAdapter(
    val context: Context,
    val activity: Activity?,
    val requestManager: RequestManager
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Read by adapterPosition on every bind, menu action and progress update, so it must match
     * what the RecyclerView was last told.
     */
    var items: List<DownloadedLiveDataObject> = listOf()
    /**
     * When null, menu choices still dismiss the popup and refresh the list, but nothing is
     * reported.
     */
    var itemActionListener: ItemActionListener? = null
    /**
     * Set when position 0 is bound; cleared when the list is empty or when updateProgress sees
     * that item at 100.
     */
    var currentHolder: ItemViewHolder? = null

    interface ItemActionListener {
        fun onRestartDownload(downloadObject: DownloadObject, action: Int)
        fun onCancelDownload(downloadObject: DownloadObject)
        fun onDeleteDownload(downloadObject: DownloadObject, isCanceled: Boolean)
    }

    override fun getItemCount(): Int {
        // RecyclerView asks for the count during layout, so an emptied list drops the stale
        // first-row holder here.
        if (items.isEmpty()) currentHolder = null
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder = ItemViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.recycler_item_gallery_dowloading_item, parent, false
            )
        )

        return holder
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (position == 0)
            currentHolder = holder as ItemViewHolder
        holder as ItemViewHolder

        val content = holder.itemView.findViewById<LinearLayout>(R.id.content)
        val layoutParams = (content.layoutParams as LinearLayout.LayoutParams)
        val item = items[holder.adapterPosition]

        // The first row gets only the wide start margin. The last row gets the normal start margin
        // plus the wide margin at its end. Every other row gets only the normal start margin. With
        // one item the first branch wins, so that row has no end margin.
        when (holder.adapterPosition) {
            0 -> {
                layoutParams.marginStart = context.resources
                    .getDimensionPixelOffset(R.dimen.gallery_downloaded_start_margin)
                layoutParams.marginEnd = 0
            }
            itemCount - 1 -> {
                layoutParams.marginStart = context.resources
                    .getDimensionPixelOffset(R.dimen.gallery_downloaded_margin)
                layoutParams.marginEnd = context.resources
                    .getDimensionPixelOffset(R.dimen.gallery_downloaded_start_margin)
            } else -> {
                layoutParams.marginStart = context.resources
                    .getDimensionPixelOffset(R.dimen.gallery_downloaded_margin)
                layoutParams.marginEnd = 0
            }
        }

        val timeToSave = item.timeLeftMillis

        val mProgressBar = holder.itemView.findViewById<ProgressBar>(R.id.progress)
        mProgressBar.progressTintList =
            ColorStateList.valueOf(ContextCompat.getColor(context, R.color.greenProgress))

        // A canceled item shows the canceled text, no time and an empty bar; updateProgress is
        // skipped so the percentage is not overwritten.
        if (item.currentDownloadObject.isCanceled) {
            holder.itemView.findViewById<TextView>(R.id.percentage).text =
                context.getString(R.string.canceled)
            holder.itemView.findViewById<TextView>(R.id.timeToLeft).text = ""
            holder.itemView.findViewById<ProgressBar>(R.id.progress).progress = 0
        } else {
            holder.updateProgress()
            // marker value: the remaining time has not been calculated yet
            if (timeToSave == -456804802L)
                holder.itemView.findViewById<TextView>(R.id.timeToLeft).text =
                    context.getString(R.string.calculate_the_time)
           else {
                // Up to one minute is shown in whole seconds, so 45000 gives 45. Long division
                // truncates toward zero, so -999 already gives 0, and only -1000 or below takes
                // the explicit 0 branch.
                if ((timeToSave <= 60000L)) {
                    if (timeToSave / 1000L < 0) holder.itemView.findViewById<TextView>(R.id.timeToLeft).text =
                        context.getString(R.string.time_in_seconds, 0.toString()) else
                    holder.itemView.findViewById<TextView>(R.id.timeToLeft).text =
                        context.getString(R.string.time_in_seconds, (timeToSave / 1000L).toString())
                } else {
                    // Longer times are split into minutes and leftover seconds: 125000 gives 2 and
                    // (125000 - 120000) / 1000 = 5.
                    val amountToSave = (timeToSave / 60000L).toInt()
                    holder.itemView.findViewById<TextView>(R.id.timeToLeft).text =
                        context.getString(
                            R.string.time_in_minutes,
                            amountToSave.toString(),
                            ((timeToSave - amountToSave * 60000) / 1000).toString()
                        )
                }
            }
        }

        val titleTextView = holder.itemView.findViewById<TextView>(R.id.title)
        // An unchanged title means the same item is being rebound, so only the text is reset. A
        // new title redoes the thumbnail, the frame thread and the listeners.
        if (titleTextView.text == item.title)
            holder.itemView.findViewById<TextView>(R.id.title).text = item.title
        else {
            holder.itemView.findViewById<TextView>(R.id.title).text = item.title

            // The corner radius comes from a dimen, with zero margin. CenterCrop runs before the
            // rounding, so the corners are cut from the cropped image.
            val mCorners = RoundedCornersTransformation(
                context.resources.getDimensionPixelSize(R.dimen.gallery_corner),
                0
            )
            val multi = MultiTransformation<Bitmap>(CenterCrop(), mCorners)

            // Only an extension of exactly ".mp3" gets the audio placeholder. Anything else gets
            // the video placeholder and then a frame thread that may replace it.
            if (MediaScanner().getExtension(item.currentDownloadObject) == ".mp3") {
                holder.loadImage(R.drawable.audi_default, multi)
            } else {
                holder.loadImage(R.drawable.video_default, multi)
                FrameLoaderThread(holder, multi).start()
            }
            // Both listeners hold this holder rather than a position, so they act on whatever item
            // the holder shows when clicked.
            holder.itemView.findViewById<ImageView>(R.id.menu).setOnClickListener(
                ClickListenerAdapter(ShowMenuFunction(holder))
            )
            holder.itemView.findViewById<LinearLayout>(R.id.content).setOnLongClickListener(
                ItemLongClickListener2(holder)
            )
        }
    }

    /**
     * action is the menu action code used by onPopup.
     */
    private class PopupItemClickListener(private val action: Int, private val holder: ItemViewHolder, private val popup: PopupWindow): View.OnClickListener {
        /**
         * Passes the fixed code given in showMenu on to onPopup.
         */
        override fun onClick(v: View) =
            holder.onPopup(action, popup)
    }

    /**
     * Inner, so it can read the adapter's items, itemActionListener and currentHolder.
     */
    inner class ItemViewHolder(val view: View): RecyclerView.ViewHolder(view) {

        val adapter: DownloadingAdapter
            get() = this@DownloadingAdapter

        /**
         * Placeholders use the same transformation as the later frame, so both are cropped and
         * rounded alike.
         */
        fun loadImage(@DrawableRes drawable: Int, transformation: MultiTransformation<Bitmap>) {
            requestManager.load(drawable)
                .apply(RequestOptions.bitmapTransform(transformation))
                .into(itemView.findViewById<ImageView>(R.id.image)!!)
        }

        // action: 0 = cancel, 1 = delete, 2 = restart
        fun onPopup(action: Int, popup: PopupWindow) {
            // Read before the refresh, because after notifyDataSetChanged the adapter position is
            // unknown until the next layout.
            val item = items[adapterPosition].currentDownloadObject
            // Every branch dismisses and refreshes before calling the listener; any code other
            // than 0 or 1 counts as restart.
            when (action) {
                0 -> {
                    dismissPopupAndRefresh(popup)
                    itemActionListener?.onCancelDownload(item)
                }
                1 -> {
                    dismissPopupAndRefresh(popup)
                    // isCanceled is always passed as true here, whatever the item's own canceled
                    // flag says.
                    itemActionListener?.onDeleteDownload(item, true)
                }
                else -> {
                    dismissPopupAndRefresh(popup)
                    // For restart, action is always 2 here and is passed on as the second
                    // argument.
                    itemActionListener?.onRestartDownload(item, action)
                }
            }
        }

        fun dismissPopupAndRefresh(popup: PopupWindow) {
            popup.dismiss()
            // Rebinds every row, and rows whose title is unchanged keep their thumbnails.
            adapter.notifyDataSetChanged()
        }

        fun showMenu(view: View) {
            val layoutInflater =
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // A new popup is inflated on each call and is focusable, so it takes input focus while
            // shown.
            val popupView = layoutInflater.inflate(R.layout.popup_downloads, null)
            val popupwindow = PopupWindow(popupView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)

            popupwindow.isFocusable = true
            popupwindow.elevation = 10f

            popupwindow.showAsDropDown(view)

            // Canceled items show restart and hide cancel. Others hide restart and show cancel
            // only at position 0. The visibility of delete is left as inflated.
            if (items[adapterPosition].currentDownloadObject.isCanceled) {
                popupView.findViewById<TextView>(R.id.restart).visibility = View.VISIBLE
                popupView.findViewById<TextView>(R.id.cancel).visibility = View.GONE
            } else {
                popupView.findViewById<TextView>(R.id.restart).visibility = View.GONE
                if (adapterPosition == 0)
                    popupView.findViewById<TextView>(R.id.cancel).visibility = View.VISIBLE
                else
                    popupView.findViewById<TextView>(R.id.cancel).visibility = View.GONE
            }

            // Codes 0, 1 and 2 match the cancel, delete and restart branches of onPopup.
            popupView.findViewById<TextView>(R.id.cancel).setOnClickListener(
                PopupItemClickListener(0, this, popupwindow)
            )
            popupView.findViewById<TextView>(R.id.delete).setOnClickListener(
                PopupItemClickListener(1, this, popupwindow)
            )

            popupView.findViewById<TextView>(R.id.restart).setOnClickListener(
                PopupItemClickListener(2, this, popupwindow)
            )
        }

        fun updateProgress() {
            // A negative position means the holder is not bound to an item.
            if (adapterPosition < 0) return
            val item = items[adapterPosition]
            // At 100 the holder stops being current but still shows the final values: the bar at
            // 100 and the text "100 %".
            if (item.progress == 100) currentHolder = null
            itemView.findViewById<ProgressBar>(R.id.progress).progress = item.progress
            itemView.findViewById<TextView>(R.id.percentage).text = "${item.progress} %"
        }

    }

}

/*
 * Shows a media gallery as a RecyclerView list in which each row holds one or two files, with an
 * optional strip of active downloads as the first row. The gallery model supplies both lists:
 * downloads are handed to a nested horizontal DownloadingAdapter, and each mediaFiles entry
 * becomes a VideoViewHolder row with a first slot and an optional second slot. Rows show
 * thumbnails, titles, date headers, a one-time highlight fade and, in converter mode, selection
 * checkboxes whose state lives in selectedItems. Taps, long-clicks and popup menu actions are
 * passed to the ItemActionListener, and most are also logged through AnalyticsTracker.
 */
package app.gallery.audio

import android.app.Activity
import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteException
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.analytics.AnalyticsTracker
import app.analytics.MediaScanner
import app.location.ViewIds
import app.model.AppInfo
import app.model.GalleryItem
import app.model.MediaAdapterModel
import com.example.savefromNew.App
import com.savefrom.gp.R
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import jp.wasabeef.glide.transformations.RoundedCornersTransformation
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Binds two view types: type 0 is the downloads strip and type 1 is a media row; itemHeight is
 * applied as the thumbnail height of both slots on every bind.
 */
class GalleryAdapter(
    context: Context,
    activity: Activity,
    downloadListener: DownloadingAdapter.ItemActionListener,
    itemHeight: Int,

) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Receives open, check, share, rename and delete events from rows; every call site uses a safe
     * call, so a null listener just drops the events.
     */
    @JvmField
    var listener: ItemActionListener? = null

    /**
     * Formatted once, when the adapter is built, in the same pattern as row dates so that plain
     * string equality can relabel a row as today.
     */
    private val todayDate = SimpleDateFormat("dd, MMM yyyy", Locale.getDefault()).format(Date())

    /**
     * 86400000 ms is 24 hours, so this is the calendar day before construction time; like
     * todayDate, it is not refreshed if the adapter lives past midnight.
     */
    private val yesterdayDate = SimpleDateFormat("dd, MMM yyyy", Locale.getDefault()).format(Date(System.currentTimeMillis() - 86400000))
    private val requestManager: RequestManager = Glide.with(context)
    /**
     * Built with the same Glide RequestManager and reused across binds, so the nested strip keeps
     * a single adapter instance.
     */
    val downloadingAdapter: DownloadingAdapter = DownloadingAdapter(context, activity, requestManager)
    private val context: Context
    private val activity: Activity
    private val downloadListener: DownloadingAdapter.ItemActionListener
    private val itemHeight: Int
    private val tracker: AnalyticsTracker

    init {
        this.context = context
        this.activity = activity
        this.downloadListener = downloadListener
        this.itemHeight = itemHeight
        this.tracker = AnalyticsTracker(context, App.preferenceManager)

    }

    /**
     * The downloads strip takes one extra slot in front of the rows, e.g. 3 mediaFiles rows and at
     * least one download give a count of 4.
     */
    override fun getItemCount(): Int {
        return if (gallery.downloads.isEmpty()) gallery.mediaFiles.size else gallery.mediaFiles.size + 1
    }

    override fun getItemViewType(position: Int): Int {
        return if (gallery.downloads.isNotEmpty() && position == 0) 0 else 1
    }

    /**
     * Position 0 with downloads present fills the nested strip; every other position maps to a
     * mediaFiles row through dataPosition, which subtracts that header slot.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) == 0) {
            val downloadingViewHolder = holder as DownloadingViewHolder
            this.downloadingAdapter.itemActionListener = downloadListener
            this.downloadingAdapter.items = gallery.downloads
            this.downloadingAdapter.notifyDataSetChanged()
            // The layout manager and adapter are set again on every bind of the header, so the
            // nested list always shows the current downloads.
            downloadingViewHolder.view.findViewById<RecyclerView>(ViewIds.downloadsRecycler).setLayoutManager(
                LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            )
            (downloadingViewHolder.view.findViewById<View>(ViewIds.downloadsRecycler) as RecyclerView).adapter = downloadingAdapter
            return
        }
        val videoViewHolder = holder as VideoViewHolder
        val m1 = gallery.mediaFiles[videoViewHolder.dataPosition]
        val v = videoViewHolder.view
        val eventsPrefs = context.getSharedPreferences("shared_prefs_events", Context.MODE_PRIVATE)
        var videosCount = 0
        // Counts files rather than rows: a row with a second file adds 2 and a single adds 1, so
        // rows (a,b) and (c,null) store 3.
        for (pair in gallery.mediaFiles) {
            videosCount += if (pair.second != null) 2 else 1
        }
        eventsPrefs.edit().putInt("tab_video_files", videosCount).apply()
        // Holders are recycled, so both highlight backgrounds are hidden first and only the slot
        // that matches highlightedPath is shown again.
        v.findViewById<View>(ViewIds.rightDownloadedBg).setVisibility(View.GONE)
        v.findViewById<View>(ViewIds.leftDownloadedBg).setVisibility(View.GONE)
        if (m1.first.packageName == highlightedPath) {
            // Clearing the path right after the match means the fade plays once, on the first bind
            // that meets it, and not on later rebinds.
            highlightedPath = ""
            videoViewHolder.fadeOut(v.findViewById(ViewIds.leftDownloadedBg))
        } else if (m1.second != null && m1.second!!.packageName == highlightedPath) {
            highlightedPath = ""
            videoViewHolder.fadeOut(v.findViewById(ViewIds.rightDownloadedBg))
        }
        if (App.isConverterMode) {
            v.findViewById<ImageView>(ViewIds.firstCheckbox).setVisibility(View.VISIBLE)
            v.findViewById<ImageView>(ViewIds.secondCheckbox).setVisibility(View.VISIBLE)
            // A key pairs the mediaFiles index with true for the first slot and false for the
            // second, so each checkbox reflects its own slot.
            if (this.selectedItems.contains(ItemKey(videoViewHolder.dataPosition, true))) {
                v.findViewById<ImageView>(ViewIds.firstCheckbox).setImageResource(R.drawable.ic_checked_converter)
            } else {
                v.findViewById<ImageView>(ViewIds.firstCheckbox).setImageResource(R.drawable.ic_unchecked_converter)
            }
            if (this.selectedItems.contains(ItemKey(videoViewHolder.dataPosition, false))) {
                v.findViewById<ImageView>(ViewIds.secondCheckbox).setImageResource(R.drawable.ic_checked_converter)
            } else {
                v.findViewById<ImageView>(ViewIds.secondCheckbox).setImageResource(R.drawable.ic_unchecked_converter)
            }
        } else {
            // The mode is read on every bind, so checkbox visibility follows the current
            // App.isConverterMode.
            v.findViewById<ImageView>(ViewIds.firstCheckbox).setVisibility(View.GONE)
            v.findViewById<ImageView>(ViewIds.secondCheckbox).setVisibility(View.GONE)
        }
        // The first slot is always filled, while the second slot's views are shown or hidden to
        // match whether the row has a second file.
        videoViewHolder.bindThumbnail((v.findViewById<View>(ViewIds.firstImage) as ImageView), (v.findViewById<View>(ViewIds.firstTitle) as TextView), m1.first)
        if (m1.second != null) {
            videoViewHolder.setSecondVisibility(View.VISIBLE)
            videoViewHolder.bindThumbnail((v.findViewById<View>(ViewIds.secondImage) as ImageView), (v.findViewById<View>(ViewIds.secondTitle) as TextView), m1.second!!)
        } else {
            videoViewHolder.setSecondVisibility(View.GONE)
        }
        // A date header is shown only where the date changes: for dates A, A, B the headers show
        // on rows 0 and 2 and are hidden on row 1. A row with an empty date gets no header.
        if ((videoViewHolder.dataPosition != 0 && gallery.mediaFiles[videoViewHolder.dataPosition - 1].date == m1.date) || m1.date
                .isEmpty()
        ) {
            // The first row keeps its header view visible but blank when its date is empty, so the
            // top of the list keeps the same layout.
            if (videoViewHolder.dataPosition == 0) {
                v.findViewById<TextView>(ViewIds.date).setVisibility(View.VISIBLE)
                v.findViewById<TextView>(ViewIds.date).setText("")
            } else {
                v.findViewById<TextView>(ViewIds.date).setVisibility(View.GONE)
            }
        } else {
            v.findViewById<TextView>(ViewIds.date).setVisibility(View.VISIBLE)
            // Dates equal to the stored today or yesterday strings are replaced with localized
            // words; any other date is shown as stored.
            v.findViewById<TextView>(ViewIds.date).setText(if (m1.date == todayDate) context.getString(R.string.today) else (if (m1.date == yesterdayDate) context.getString(R.string.yesterday) else m1.date))
        }
        v.findViewById<ImageView>(ViewIds.firstImage).getLayoutParams().height = itemHeight
        v.findViewById<ImageView>(ViewIds.secondImage).getLayoutParams().height = itemHeight
        // Click listeners are reassigned on every bind, so each replaces the one from the row this
        // holder showed before.
        v.findViewById<ImageView>(ViewIds.firstMenu).setOnClickListener(CallbackClickListener {
            videoViewHolder.onMenuClick(v.findViewById(ViewIds.firstMenu))
        })
        v.findViewById<ImageView>(ViewIds.secondMenu).setOnClickListener(CallbackClickListener {
            videoViewHolder.onMenuClick(v.findViewById(ViewIds.secondMenu))
        })
        v.findViewById<ImageView>(ViewIds.firstImage).setOnLongClickListener(CallbackLongClickListener {
            videoViewHolder.onImageLongClick(
                v.findViewById(ViewIds.firstImage)
            )
        })
        // A long-click on a title passes the matching image view, so pickItem resolves it to the
        // same slot as the image.
        v.findViewById<TextView>(ViewIds.firstTitle).setOnLongClickListener(CallbackLongClickListener {
            videoViewHolder.onImageLongClick(
                v.findViewById(ViewIds.firstImage)
            )
        })
        v.findViewById<ImageView>(ViewIds.secondImage).setOnLongClickListener(CallbackLongClickListener {
            videoViewHolder.onImageLongClick(
                v.findViewById(ViewIds.secondImage)
            )
        })
        v.findViewById<TextView>(ViewIds.secondTitle).setOnLongClickListener(CallbackLongClickListener {
            videoViewHolder.onImageLongClick(
                v.findViewById(ViewIds.secondImage)
            )
        })
    }

    /**
     * Type 0 inflates the downloads layout and every other type inflates the media row layout,
     * matching the values from getItemViewType.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == 0) {
            return DownloadingViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.recycler_item_downloading, parent, false))
        }
        return VideoViewHolder(LayoutInflater.from(parent.context).inflate((R.layout.recycler_item_gallery_videos), parent, false))
    }




    /**
     * Items are passed as AppInfo; the isVideo flag is passed as true by every call in this
     * adapter.
     */
    interface ItemActionListener {
        fun onItemChecked(item: AppInfo)
        fun onItemUnchecked(item: AppInfo)
        fun onDelete(item: AppInfo)
        fun onShare(item: AppInfo, isVideo: Boolean)
        fun onRename(item: AppInfo, isVideo: Boolean)
        fun onOpen(item: AppInfo)
    }

    /**
     * Replacing the model redraws the whole list, because the setter calls notifyDataSetChanged
     * after storing it.
     */
    var gallery: MediaAdapterModel = MediaAdapterModel(emptyList(), ArrayList())
        set(gallery) {
            field = gallery
            notifyDataSetChanged()
        }

    /**
     * Compared with a slot's packageName while binding; a match triggers the fade and empties the
     * value.
     */
    var highlightedPath: String = ""

    /**
     * Keys hold row indices, not items, and nothing in this adapter clears them when gallery is
     * replaced.
     */
    val selectedItems: MutableList<ItemKey> = ArrayList()

    /**
     * Resolves its mediaFiles index from the adapter position each time it is used, so the
     * handlers set in init stay correct after recycling.
     */
    inner class VideoViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        // These handlers are attached once per holder and read dataPosition and
        // App.isConverterMode only when clicked.
        init {

            // In converter mode a tap toggles the checkbox instead of opening the file.
            view.findViewById<ImageView>(ViewIds.firstImage).setOnClickListener {
                if (App.isConverterMode) {
                    view.findViewById<ImageView>(ViewIds.firstCheckbox).performClick()
                } else {
                    openVideo(gallery.mediaFiles[this.dataPosition].first)
                }
            }
            view.findViewById<TextView>(ViewIds.firstTitle).setOnClickListener {
                if (App.isConverterMode) {
                    view.findViewById<ImageView>(ViewIds.firstCheckbox).performClick()
                } else {
                    openVideo(gallery.mediaFiles[this.dataPosition].first)
                }
            }
            view.findViewById<ImageView>(ViewIds.secondImage).setOnClickListener {
                if (App.isConverterMode) {
                    view.findViewById<ImageView>(ViewIds.secondCheckbox).performClick()
                } else {
                    // The second slot's views are hidden when the row has no second file, so this
                    // assertion is reached only through a visible second slot.
                    openVideo(gallery.mediaFiles[this.dataPosition].second!!)
                }
            }
            view.findViewById<TextView>(ViewIds.secondTitle).setOnClickListener {
                if (App.isConverterMode) {
                    view.findViewById<ImageView>(ViewIds.secondCheckbox).performClick()
                } else {
                    openVideo(gallery.mediaFiles[this.dataPosition].second!!)
                }
            }
            view.findViewById<ImageView>(ViewIds.firstCheckbox).setOnClickListener {
                // The -1 check skips clicks on a holder that no longer has an adapter position,
                // e.g. during removal.
                if (this.dataPosition != -1) {
                    // Each tap flips membership of the key, swaps the icon and tells the listener,
                    // so the icon, the list and the listener stay in step.
                    if (selectedItems.contains(ItemKey(this.dataPosition, true))) {
                        view.findViewById<ImageView>(ViewIds.firstCheckbox).setImageResource(R.drawable.ic_unchecked_converter)
                        selectedItems.remove(ItemKey(this.dataPosition, true))
                        listener?.onItemUnchecked(gallery.mediaFiles[this.dataPosition].first)
                    } else {
                        view.findViewById<ImageView>(ViewIds.firstCheckbox).setImageResource(R.drawable.ic_checked_converter)
                        selectedItems.add(ItemKey(this.dataPosition, true))
                        listener?.onItemChecked(gallery.mediaFiles[this.dataPosition].first)
                    }
                }
            }
            view.findViewById<ImageView>(ViewIds.secondCheckbox).setOnClickListener {
                if (this.dataPosition != -1) {
                    if (selectedItems.contains(ItemKey(this.dataPosition, false))) {
                        view.findViewById<ImageView>(ViewIds.secondCheckbox).setImageResource(R.drawable.ic_unchecked_converter)
                        selectedItems.remove(ItemKey(this.dataPosition, false))
                        // Using let means the listener hears nothing when the row has no second
                        // file, though the key is still added or removed.
                        gallery.mediaFiles[this.dataPosition].second?.let { listener?.onItemUnchecked(it) }
                    } else {
                        view.findViewById<ImageView>(ViewIds.secondCheckbox).setImageResource(R.drawable.ic_checked_converter)
                        selectedItems.add(ItemKey(this.dataPosition, false))
                        gallery.mediaFiles[this.dataPosition].second?.let { listener?.onItemChecked(it) }
                    }
                }
            }
        }

        // Index into mediaFiles; when downloads are shown they take adapter position 0
        val dataPosition: Int
            get() = if (gallery.downloads.isEmpty()) getAdapterPosition() else getAdapterPosition() - 1

        // Logs a play event and then asks the listener to open the item; both steps are skipped
        // when the holder has no position.
        fun openVideo(item: AppInfo) {
            if (this.dataPosition != -1) {
                tracker.trackEvent("storage", "play", item.simpleName, "extension", "storage_file_menu",
                    false, "videos", 5, item.simpleName, 7)
                listener?.onOpen(item)
            }
        }

        // Returns true to consume the long-click, so no tap follows it; the menu is withheld only
        // while the App reports its first-time storage state.
        fun onImageLongClick(view: View): Boolean {
            val mainApplication = activity.getApplication() as? App
            if (mainApplication == null || !mainApplication.isFirstTimeInStorage) {
                showPopupMenu(view)
            }
            return true
        }

        // Same rule as a long-click, but as a click handler it returns nothing.
        fun onMenuClick(view: View) {
            val mainApplication = activity.getApplication() as? App
            if (mainApplication == null || !mainApplication.isFirstTimeInStorage) {
                showPopupMenu(view)
            }
        }

        // The target stays fully visible for 3000 ms, then fades over 1000 ms, and is set to GONE
        // when the animation ends, about 4 s after the call.
        fun fadeOut(target: View) {
            target.setVisibility(View.VISIBLE)
            val alphaAnimation = AlphaAnimation(1.0f, 0.0f)
            alphaAnimation.setStartOffset(3000)
            alphaAnimation.setDuration(1000)
            alphaAnimation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {}

                override fun onAnimationEnd(animation: Animation) {
                    target.setVisibility(View.GONE)
                }

                override fun onAnimationRepeat(animation: Animation) {}
            })
            target.startAnimation(alphaAnimation)
        }

        // Chooses between album art for audio and a direct load of the file path for other types,
        // applying center-crop and rounded corners to both.
        fun bindThumbnail(imageView: ImageView, titleView: TextView, mediaFile: AppInfo) {
            val transformation = MultiTransformation<Bitmap>(CenterCrop(), RoundedCornersTransformation(context.getResources()
                .getDimensionPixelOffset(R.dimen.gallery_corner), 0))
            titleView.setText(mediaFile.packageName)
            val mimeType = MediaScanner().getMimeType(mediaFile)
            if (mimeType == "audio/*") {
                val fileAudio = File(mediaFile.versionName)
                var uri: Uri = Uri.EMPTY
                try {
                    // Looks up the album id of music entries whose DATA column equals the file's
                    // absolute path; only the first matching row is read.
                    val query: Cursor? = context.getContentResolver().query(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, arrayOf(MediaStore.Audio.Media.ALBUM_ID),
                        MediaStore.Audio.Media.IS_MUSIC + "=1 AND " + MediaStore.Audio.Media.DATA + " = ?",
                        arrayOf(fileAudio.getAbsolutePath()), null)
                    if (query != null && query.getCount() > 0) {
                        query.moveToFirst()
                        val albumId = query.getLong(query.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID))
                        // Combines the album id with the album-art content URI; uri stays
                        // Uri.EMPTY when no row matched or the query threw an SQLiteException.
                        uri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId)
                    }
                    query?.close()
                } catch (e: SQLiteException) {
                }
                if (uri != Uri.EMPTY) {
                    Glide.with(context).asBitmap().load(uri)
                        .placeholder(R.drawable.audi_default).apply(RequestOptions.bitmapTransform(transformation)).into(imageView)
                }
                // Falls back to the audio placeholder when no art URI was found or the image view
                // currently has no drawable.
                if (imageView.getDrawable() == null || uri == Uri.EMPTY) {
                    Glide.with(context).load(R.drawable.audi_default).apply(RequestOptions.bitmapTransform(transformation)).into(imageView)
                }
            } else {
                // Loads versionName as a path with the video placeholder shown until the load
                // finishes.
                Glide.with(context).load(mediaFile.versionName).placeholder(R.drawable.video_default).apply(RequestOptions.bitmapTransform(transformation)).into(imageView)
            }
        }

        // Outside converter mode, onBindViewHolder keeps the second checkbox hidden, so it
        // changes visibly only in converter mode.
        fun setSecondVisibility(visibility: Int) {
            view.findViewById<ImageView>(ViewIds.secondMenu).setVisibility(visibility)
            view.findViewById<ImageView>(ViewIds.secondImage).setVisibility(visibility)
            view.findViewById<TextView>(ViewIds.secondTitle).setVisibility(visibility)
            // The checkbox follows the second slot only in converter mode; otherwise its
            // visibility is left as onBindViewHolder set it.
            if (App.isConverterMode) {
                view.findViewById<ImageView>(ViewIds.secondCheckbox).setVisibility(visibility)
            }
        }

        // Opens a focusable dropdown anchored at the clicked view; each action picks its slot,
        // notifies the listener, logs the action and dismisses the popup.
        fun showPopupMenu(view: View) {
            // The row is read when the popup opens, so the actions act on the row that was shown
            // then.
            val row: GalleryItem = gallery.mediaFiles[this.dataPosition]
            val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val popupView: View = layoutInflater.inflate(R.layout.popup_gallery, null)
            val popWin = PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            popWin.setFocusable(true)
            popWin.setElevation(10f)
            popWin.showAsDropDown(view)
            popupView.findViewById<TextView>(ViewIds.share).setOnClickListener {
                val item = pickItem(view, row)
                listener?.onShare(item, true)
                tracker.trackEvent("storage", "file_menu", "share", null, null, false,
                    "videos", 5, item.simpleName, 7)
                popWin.dismiss()
            }
            popupView.findViewById<TextView>(ViewIds.delete).setOnClickListener {
                val item = pickItem(view, row)
                listener?.onDelete(item)
                tracker.trackEvent("storage", "file_menu", "delete", null, null, false,
                    "videos", 5, item.simpleName, 7)
                popWin.dismiss()
            }
            popupView.findViewById<TextView>(ViewIds.edit).setOnClickListener {
                val item = pickItem(view, row)
                tracker.trackEvent("storage", "file_menu", "rename", null, null, false,
                    "videos", 5, item.simpleName, 7)
                listener?.onRename(item, true)
                popWin.dismiss()
            }
        }

        // Views compared by identity: the first menu, image or title mean the first slot, and any
        // other view is treated as the second slot, asserting it exists.
        private fun pickItem(itemView: View, row: GalleryItem): AppInfo {
             return if(itemView == view.findViewById<ImageView>(ViewIds.firstMenu) || itemView == view.findViewById<ImageView>(ViewIds.firstImage) || itemView == view.findViewById<TextView>(ViewIds.firstTitle)){
                 row.first
             }else row.second!!
        }

    }

    /**
     * Holds only the inflated view; its nested RecyclerView is configured in onBindViewHolder.
     */
    inner class DownloadingViewHolder(val view: View) : RecyclerView.ViewHolder(view)
}

/*
 * Feeds a RecyclerView with audio rows from mediaModel, optionally preceded by a single header row
 * at position 0 that holds a horizontal list of active downloads driven by a nested
 * DownloadingAdapter. Each audio row is bound from mediaModel.mediaFiles through
 * AudioHolder.dataPosition, which subtracts the header offset, and shows a name, album art or
 * icon, a date header, a duration and, in converter mode, a checkbox. Row taps, checkbox taps,
 * menu taps and long presses go to small listener classes that call back into the holder and
 * adapter, and reach the host through itemListener. Selection state lives in selectedPositions as
 * adapter positions, and replacing mediaModel redraws every row.
 */
package app.gallery.audio

import android.app.Activity
import android.content.ContentUris
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.location.ViewIds
import app.analytics.AnalyticsTracker
import app.analytics.MediaScanner
import app.model.AppInfo
import app.model.DownloadedLiveDataObject
import app.model.GalleryItem
import app.model.MediaAdapterModel
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.example.savefromNew.App
import com.savefrom.gp.R
import jp.wasabeef.glide.transformations.RoundedCornersTransformation
import unnamed.AudioMenuClickListener
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * downloadListener is handed to the nested downloads adapter each time the header row binds;
 * context serves resources, media store queries and Glide loads.
 */
class GalleryAdapter2(val context: Context, val activity: Activity, val downloadListener: DownloadingAdapter.ItemActionListener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * One nested adapter is reused for the header row and is refilled with mediaModel.downloads
     * whenever that row binds.
     */
    val downloadingAdapter = DownloadingAdapter(context,activity,Glide.with(context))
    /**
     * Both labels are formatted once, when the adapter is built, and are compared by exact string
     * equality with item.date during binding; yesterdayDate is the same format taken 24 hours
     * earlier.
     */
    val todayDate = SimpleDateFormat("dd, MMM yyyy", Locale.getDefault()).format(Date())
    val yesterdayDate = SimpleDateFormat(
        "dd, MMM yyyy",
        Locale.getDefault()
    ).format(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1))
    /**
     * Set by the host; every callback through it uses a null-safe call, so while it is null taps
     * only change local state.
     */
    var itemListener: ItemActionListener? = null
    val analyticsHelper: AnalyticsTracker =
        AnalyticsTracker(context, App.preferenceManager)
    /**
     * Assigning a new model redraws the whole list, including the header row appearing or
     * disappearing as downloads turns empty or non-empty.
     */
    var mediaModel: MediaAdapterModel =
        MediaAdapterModel(emptyList<GalleryItem>(), mutableListOf<DownloadedLiveDataObject>())
        set(value) {
            field = value
            notifyDataSetChanged()
        }
    /**
     * Name of a file to highlight once; the first bound row whose packageName equals it clears it,
     * so the highlight plays a single time.
     */
    var newFileTitle: String = ""

    interface ItemActionListener {
        fun onOpen(file: AppInfo)
        fun onShare(file: AppInfo, isVideo: Boolean)
        fun onRename(file: AppInfo, isVideo: Boolean)
        fun onItemChecked(file: AppInfo)
        fun onItemUnchecked(file: AppInfo)
        fun onDelete(file: AppInfo)
    }

    /**
     * Adapter positions, not mediaFiles indexes, of checked rows; ItemClickListener adds and
     * removes entries and onBindViewHolder reads them to draw the checkbox.
     */
    val selectedPositions: MutableList<Int> = mutableListOf()

    override fun getItemCount(): Int {
        // One extra row is counted for the downloads header whenever downloads is non-empty; for
        // example 5 files and 2 downloads give 6 rows.
        return if (mediaModel.downloads.isEmpty()) mediaModel.mediaFiles.size;else mediaModel.mediaFiles.size + 1
    }

    override fun getItemViewType(position: Int): Int {
        // Type 0 is the downloads header and can occur only at position 0; every other row is type
        // 1, an audio file.
        return if (mediaModel.downloads.isNotEmpty() && position == 0) 0 else 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 0)
            DownloadingHolder(
                LayoutInflater
                    .from(parent.context)
                    .inflate(R.layout.recycler_item_downloading, parent, false)
            )
        else
            AudioHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.recycler_item_gallery_audios, parent, false
                ), this
            )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        if (getItemViewType(position) == 0) {
            holder as DownloadingHolder
            // On every header bind the nested adapter receives the current listener and downloads,
            // and is reattached with a fresh horizontal layout manager.
            downloadingAdapter.itemActionListener = downloadListener
            downloadingAdapter.items = mediaModel.downloads
            downloadingAdapter.notifyDataSetChanged()
            (holder.itemView.findViewById<RecyclerView>(ViewIds.downloadsRecycler)).layoutManager =
                LinearLayoutManager(
                    context,
                    RecyclerView.HORIZONTAL,
                    false
                )
            (holder.itemView.findViewById<RecyclerView>(ViewIds.downloadsRecycler)).adapter =
                downloadingAdapter
        } else {
            holder as AudioHolder
            val item: GalleryItem = mediaModel.mediaFiles[holder.dataPosition]
            // Stores the current number of audio files in preferences each time any audio row
            // binds.
            context.getSharedPreferences("shared_prefs_events", Context.MODE_PRIVATE).edit()
                .putInt("tab_audio_files", mediaModel.mediaFiles.size)
                .apply()
            // The matching row reveals its new-file layer, which stays opaque for 3000 ms, fades
            // out over 1000 ms and is then set to GONE by FadeOutListener.
            if (item.first.packageName == newFileTitle) {
                newFileTitle = ""
                val newFileLayer = holder.itemView.findViewById<View>(ViewIds.newFileLayer)
                newFileLayer.visibility = View.VISIBLE
                val anim = AlphaAnimation(1f, 0f)
                anim.startOffset = 3000
                anim.duration = 1000
                anim.setAnimationListener(FadeOutListener(newFileLayer))
                newFileLayer.startAnimation(anim)
            } else {
                // Every other row hides the layer explicitly, since a recycled view may still show
                // it from an earlier highlight.
                val newFileLayer = holder.itemView.findViewById<View>(ViewIds.newFileLayer)
                newFileLayer.visibility = View.GONE
            }

            // Selection checkboxes exist only in converter mode; the icon mirrors
            // selectedPositions so a recycled view never shows another row's state.
            if (App.isConverterMode) {
                (holder.itemView.findViewById<ImageView>(ViewIds.checkbox)).visibility = View.VISIBLE
                if (selectedPositions.contains(holder.adapterPosition)) {
                    (holder.itemView.findViewById<ImageView>(ViewIds.checkbox)).setImageResource(
                        R.drawable.ic_checked_converter
                    )
                } else {
                    (holder.itemView.findViewById<ImageView>(ViewIds.checkbox)).setImageResource(
                        R.drawable.ic_unchecked_converter
                    )
                }
            } else {
                (holder.itemView.findViewById<ImageView>(ViewIds.checkbox)).visibility = View.GONE
            }

            val imageViewIcon = holder.itemView.findViewById<ImageView>(
                ViewIds.imageViewIcon
            )
            val textViewName = holder.itemView.findViewById<TextView>(ViewIds.text_view_name)

            val audioFile = item.first
            // Thumbnails are center-cropped and then rounded with the gallery_corner radius.
            val rad: Int = context.resources.getDimensionPixelOffset(R.dimen.gallery_corner)
            val transformRound = MultiTransformation<Bitmap>(CenterCrop(), RoundedCornersTransformation(rad, 0))
            textViewName.text = audioFile.packageName
            val type = MediaScanner().getMimeType(audioFile)
            // For audio the icon comes from media store album art; any other type is loaded by
            // Glide straight from the path in versionName, with the audio icon as placeholder.
            if (type == "audio/*") {
                val file = File(audioFile.versionName)
                var uri = Uri.EMPTY
                // Look up the album art of the audio file in the media store
                try {
                    val uriAlbum = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                    val projection = arrayOf(MediaStore.Audio.Media.ALBUM_ID)
                    // Matches only rows flagged as music whose stored path equals this file's
                    // absolute path; the first match's ALBUM_ID is appended to the album-art
                    // content uri.
                    val selection =
                        MediaStore.Audio.Media.IS_MUSIC + "=1 AND " + MediaStore.Audio.Media.DATA + " = ?"
                    val cursor = context.contentResolver.query(uriAlbum, projection, selection, arrayOf(file.absolutePath), null)
                    if (cursor != null && cursor.count > 0) {
                        cursor.moveToFirst()
                        val columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID)
                        uri = ContentUris.withAppendedId(
                            Uri.parse("content://media/external/audio/albumart"),
                            cursor.getLong(columnIndex)
                        )
                    } else uri = Uri.EMPTY
                    cursor?.close()
                } catch (e: Exception) {
                    // Any failure of the query leaves uri empty, which routes to the generic icon
                    // below.
                    uri = Uri.EMPTY
                }

                if (uri != Uri.EMPTY)
                    Glide.with(context).asBitmap().load(uri)
                        .placeholder(R.drawable.ic_audio)
                        .apply(RequestOptions.bitmapTransform(transformRound)).into(imageViewIcon)

                // The generic audio icon is loaded when no album-art uri was found, or when the
                // view holds no drawable at this point.
                if (imageViewIcon.drawable == null || uri == Uri.EMPTY)
                    Glide.with(context).load(R.drawable.ic_audio)
                        .apply(RequestOptions.bitmapTransform(transformRound)).into(imageViewIcon)
            } else {
                Glide.with(context).load(audioFile.versionName).placeholder(R.drawable.ic_audio)
                    .apply(RequestOptions.bitmapTransform(transformRound)).into(imageViewIcon)
            }
            // A date header appears above the first row and above any row whose date differs from
            // the previous file's; for dates A, A, B rows 0 and 2 show it and row 1 hides it.
            if (holder.dataPosition == 0 || mediaModel.mediaFiles[holder.dataPosition - 1].date != item.date) {
                if (item.date.isNotEmpty()) {
                    holder.itemView.findViewById<TextView>(ViewIds.date).visibility = View.VISIBLE
                    // A date equal to todayDate or yesterdayDate is replaced by the localized
                    // today or yesterday string; any other date is shown as stored.
                    holder.itemView.findViewById<TextView>(ViewIds.date).text = when (item.date) {
                        todayDate -> context.getString(R.string.today)
                        yesterdayDate -> context.getString(R.string.yesterday)
                        else -> item.date
                    }
                } else {
                    // With an empty date, the first row keeps a visible but blank header while
                    // later rows hide it.
                    if (holder.dataPosition == 0) {
                        holder.itemView.findViewById<TextView>(ViewIds.date).visibility = View.VISIBLE
                        holder.itemView.findViewById<TextView>(ViewIds.date).text = ""
                    } else
                        holder.itemView.findViewById<TextView>(ViewIds.date).visibility = View.GONE
                }
            } else {
                holder.itemView.findViewById<TextView>(ViewIds.date).visibility = View.GONE
            }

            val textViewDuration = holder.itemView.findViewById<TextView>(ViewIds.text_view_duration)
            // Minutes and leftover seconds come from the lastModified value read as milliseconds;
            // 125000 gives 2 minutes and 125 − 120 = 5 seconds, shown as 2:05.
            val minutes = TimeUnit.MILLISECONDS.toMinutes(mediaModel.mediaFiles[holder.dataPosition].first.lastModified)
            val seconds = TimeUnit.MILLISECONDS.toSeconds(mediaModel.mediaFiles[holder.dataPosition].first.lastModified) - TimeUnit.MINUTES.toSeconds(
                TimeUnit.MILLISECONDS.toMinutes(mediaModel.mediaFiles[holder.dataPosition].first.lastModified)
            )
            textViewDuration.text = String.format("%d:%02d", minutes, seconds)

            // Menu-area taps and long presses are attached on each bind, and both open the same
            // popup through showItemMenu.
            holder.itemView.findViewById<View>(ViewIds.viewClickAreaMenu).setOnClickListener(MenuClickListener(holder))
            holder.itemView.findViewById<View>(ViewIds.viewClickAreaItem).setOnLongClickListener(ItemLongClickListener(holder))
        }
    }

    class DownloadingHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * Tap and checkbox listeners are attached once per holder, since they read the holder's
     * current position at click time rather than an index fixed at bind.
     */
    class AudioHolder(view: View, val adapter: GalleryAdapter2) : RecyclerView.ViewHolder(view) {
        init {
            itemView.findViewById<View>(ViewIds.viewClickAreaItem).setOnClickListener(ItemClickListener(0,this))
            itemView.findViewById<ImageView>(ViewIds.checkbox).setOnClickListener(ItemClickListener(1,this))
        }
        // Index into mediaModel.mediaFiles; when downloads are shown they take adapter position 0
        val dataPosition: Int
            get() = if (adapter.mediaModel.downloads.isEmpty()) adapterPosition else adapterPosition - 1
        /**
         * Opens a focusable popup below the given view with share, delete and edit entries, each
         * wired to AudioMenuClickListener with codes 0, 1 and 2 plus the item, holder and popup.
         */
        fun showItemMenu(view: View) {
            // The item is read when the menu opens, so every action refers to the row's file at
            // that moment.
            val item = adapter.mediaModel.mediaFiles[dataPosition]
            val inflater = adapter.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val popupView = inflater.inflate(R.layout.popup_gallery, null)

            val popup = PopupWindow(popupView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)
            popup.isFocusable = true
            popup.elevation = 10F
            popup.showAsDropDown(view)
            popupView.findViewById<TextView>(ViewIds.share).setOnClickListener(AudioMenuClickListener(0,this,item,popup))
            popupView.findViewById<TextView>(ViewIds.delete).setOnClickListener(AudioMenuClickListener(1,this,item,popup))
            popupView.findViewById<TextView>(ViewIds.edit).setOnClickListener(AudioMenuClickListener(2,this,item,popup))
        }
    }
}

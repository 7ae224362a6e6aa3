/*
 * Shows a list of nullable DocumentModel entries as square, cropped, rounded-corner thumbnails
 * loaded with Glide, with a date header on an item wherever its date differs from the one before
 * it. Dates equal to today's or yesterday's formatted string are shown with localized labels
 * instead. Tapping a thumbnail cancels and deletes any stored local-notification alarm for that
 * file, reports the file to the listener, and then opens ImagesActivity. That activity gets a
 * window of at most 100 file URIs around the tapped item, plus the tapped item's index inside that
 * window. Binding and the click handler both read the shared images list at the holder's current
 * adapter position.
 */
package app.gallery.adapter

import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import jp.wasabeef.glide.transformations.RoundedCornersTransformation
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.view.View
import android.view.ViewGroup
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import app.location.ViewIds
import app.analytics.FirstRunEventLogger
import app.analytics.MediaScanner
import app.model.DocumentModel
import com.example.savefromNew.App
import com.example.savefromNew.activity.ImagesActivity
import com.example.savefromNew.broadcastReceiver.LocalNotificationBroadcastReceiver
import com.google.android.material.snackbar.Snackbar
import com.savefrom.gp.R
import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale

/**
 * imageSize is used in pixels as both the width and the height of every thumbnail.
 */
class ImageAdapter(
    private val context: Context,
    analyticHelper: FirstRunEventLogger,
    private val imageSize: Int,
    private val onImageClickListener: OnImageClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The image is center-cropped first and then given rounded corners, so the corners are cut on
     * the final square. The radius comes from R.dimen.gallery_corner, and the margin is 0.
     */
    private val imageOptions = MultiTransformation<Bitmap>(
            CenterCrop(),
            RoundedCornersTransformation(
                    context.resources.getDimensionPixelOffset(R.dimen.gallery_corner),
                0
            )
    )

    /**
     * Both labels use the same "dd, MMM yyyy" pattern and default locale that onBindViewHolder
     * compares item dates against. They are computed once, when the adapter is constructed.
     */
    private val todayLabel = SimpleDateFormat("dd, MMM yyyy", Locale.getDefault()).format(Date())
    /**
     * Yesterday is taken as exactly 24 hours (86,400,000 ms) before construction time.
     */
    private val yesterdayLabel = SimpleDateFormat(
        "dd, MMM yyyy",
        Locale.getDefault()
    ).format(Date(System.currentTimeMillis() - 1000 * 60 * 60 * 24))
    /**
     * A null entry is bound as an empty cell with no image and no date text.
     */
    var images: List<DocumentModel?> = ArrayList()

    override fun getItemCount(): Int {
        return images.size
    }

    override fun getItemViewType(position: Int): Int {
        return IMAGE_TYPE
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        if (viewType == IMAGE_TYPE) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.recycler_item_image, parent, false)
            holder = ImageViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.recycler_item_ad, parent, false)
            holder = AdViewHolder(view)
        }
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast requires every holder to be an ImageViewHolder. The item is read by
        // adapterPosition rather than by the position parameter.
        val holderImage = holder as ImageViewHolder
        if (images[holderImage.adapterPosition] == null) {
            holderImage.view.findViewById<ImageView>(ViewIds.image).setImageBitmap(null)
            holderImage.view.findViewById<TextView>(ViewIds.date).text = ""
        } else {
            // Each bind of a non-null item rewrites the count of non-null images under
            // "tab_images_files".
            context.getSharedPreferences("shared_prefs_events", Context.MODE_PRIVATE).edit().putInt("tab_images_files", images.filterNotNull().size).apply()
            // The date header is shown on the first item and wherever the date changes from the previous item
            if (holderImage.adapterPosition == 0 || holderImage.adapterPosition > 0 && (images[holderImage.adapterPosition - 1] == null || images[holderImage.adapterPosition - 1]?.date != images[holderImage.adapterPosition]?.date)) {
                // Take dates [A, A, B]. A header appears on positions 0 and 2 only. A null or
                // empty date hides the header, except at position 0, where the header stays
                // visible with empty text.
                if (!images[holderImage.adapterPosition]?.date.isNullOrEmpty()) {
                    holderImage.view.findViewById<TextView>(ViewIds.date).visibility = View.VISIBLE
                    holderImage.view.findViewById<TextView>(ViewIds.date).text = when (images[holderImage.adapterPosition]?.date) {
                        todayLabel -> context.getString(R.string.today)
                        yesterdayLabel -> context.getString(R.string.yesterday)
                        else -> images[holderImage.adapterPosition]?.date
                    }
                } else if (holderImage.adapterPosition == 0) {
                    holderImage.view.findViewById<TextView>(ViewIds.date).visibility = View.VISIBLE
                    holderImage.view.findViewById<TextView>(ViewIds.date).text = ""
                } else {
                    holderImage.view.findViewById<TextView>(ViewIds.date).visibility = View.GONE
                }
            } else {
                holderImage.view.findViewById<TextView>(ViewIds.date).visibility = View.GONE
            }
            holderImage.view.findViewById<ImageView>(ViewIds.image).layoutParams.width = imageSize
            holderImage.view.findViewById<ImageView>(ViewIds.image).layoutParams.height = imageSize
            (holderImage.view.findViewById<ImageView>(ViewIds.image).layoutParams as LinearLayout.LayoutParams).bottomMargin = if (holderImage.adapterPosition > images.size / 3 * 3 - 1) context.resources.getDimensionPixelSize(R.dimen.images_horizontal_margin) else 0
            // The document's versionName is handed to Glide as the image source, with the
            // crop-and-round transformation applied.
            Glide.with(context).load(images[holderImage.adapterPosition]?.document?.versionName).apply(RequestOptions.bitmapTransform(imageOptions)).into(holderImage.view.findViewById<ImageView>(ViewIds.image))
        }
    }

    inner class AdViewHolder(val view: View) : RecyclerView.ViewHolder(view)


    inner class ImageViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

        init {
            view.setOnClickListener {
                // Nothing happens on a tap if the entry, its document or its versionName path is
                // null.
                images[adapterPosition]?.document?.versionName?.let { path ->
                    val file = File(path)
                    val intent = Intent(Intent.ACTION_VIEW, FileProvider.getUriForFile(context, "com.savefrom.gp.provider", file))
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    val uri = FileProvider.getUriForFile(
                            context,
                        "com.savefrom.gp.provider",
                        file
                    )
                    // The same FileProvider Uri is set again, together with the MIME type that
                    // MediaScanner derives from the document.
                    intent.setDataAndType(
                            uri,
                        MediaScanner().getMimeType(
                                images[adapterPosition]!!.document
                        )
                    )
                    // Cancel the pending local notification for this file
                    val downloadDao = App.instance.database.fileLocalNotificationDao()
                    // The notification row is found by the file's name. Its height value is used
                    // as the request code, so the rebuilt broadcast PendingIntent matches the one
                    // whose alarm is cancelled. The row is then deleted.
                    val notification = downloadDao.findByFileName(file.name)
                    if (notification != null) {
                        (context.getSystemService(Context.ALARM_SERVICE) as AlarmManager).cancel(
                            PendingIntent.getBroadcast(
                                context,
                                notification.height,
                                Intent(context, LocalNotificationBroadcastReceiver::class.java),
                                PendingIntent.FLAG_UPDATE_CURRENT
                            )
                        )
                        downloadDao.delete(notification)
                    }
                    // The document's simpleName and packageName are passed as the listener's
                    // extension and name arguments.
                    onImageClickListener.onFileSelected(images[adapterPosition]?.document!!.simpleName, images[adapterPosition]?.document!!.packageName)
                    var position = adapterPosition
                    val imagesShortList = mutableListOf<DocumentModel?>()
                    // Lists under 100 entries are passed whole, and the position is unchanged. If
                    // the tap is in the first 50, the first 100 entries are sent. Near the end,
                    // only the last 99 are kept: for size 300 and position 280, that is indexes
                    // 201 to 299, and the position becomes 79. Otherwise the window is position-49
                    // to position+49, so the tapped item sits at index 49. For example, position
                    // 120 keeps indexes 71 to 169.
                    if (images.size < 100)
                        images.forEach { image ->
                            imagesShortList.add(image)
                        }
                    else if (position < 50) {
                        images.forEachIndexed { index, image ->
                            if (index < 100)
                                imagesShortList.add(image)
                        }
                    } else if (images.size - position < 50) {
                        images.forEachIndexed { index, image ->
                            if (index > images.size - 100)
                                imagesShortList.add(image)
                        }
                        position -= images.size - 99
                    } else {
                        images.forEachIndexed { index, image ->
                            if (index > position - 50 && index < position + 50)
                                imagesShortList.add(image)
                        }
                        position = 49
                    }
                    // There are 100 slots, which fits every window above. Unused slots, and slots
                    // for null entries, stay null.
                    val imagesUri = arrayOfNulls<String>(100)
                    imagesShortList.forEachIndexed { index, imageModel ->
                        if (imageModel != null)
                            // Entries are sent as file URIs built from their versionName paths,
                            // not as FileProvider content URIs.
                            imagesUri[index] = Uri.fromFile(
                                File(
                                    imageModel.document!!.versionName
                                )
                            ).toString()
                    }

                    // The viewer is told it was opened from tab index 3 with sender "images". If
                    // no activity can handle the intent, a snackbar is shown instead.
                    try {
                        val intentImageBrowser = Intent(context, ImagesActivity::class.java)
                        intentImageBrowser.putExtra("calling_tab_index", 3)
                        intentImageBrowser.putExtra("list_uris", imagesUri)
                        intentImageBrowser.putExtra("position", position)
                        intentImageBrowser.putExtra("senderTab", "images")
                        context.startActivity(intentImageBrowser)
                    } catch (e: ActivityNotFoundException) {
                        Snackbar.make(view, R.string.no_application, Snackbar.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }

    companion object {
        /**
         * getItemViewType always returns this value, so every row is inflated from
         * recycler_item_image.
         */
        const val IMAGE_TYPE = 1
    }

    /**
     * onFileSelected is called once per handled tap, before the image viewer is started.
     */
    interface OnImageClickListener {
        fun onFileSelected(extension: String, name: String)
    }

}

/*
 * Binds each entry of the shared App.filesForConverting list to a row showing its name, size,
 * target format, status and a preview image. Every bind reads the list by holder position, so any
 * change to the list needs a matching notify call, as DeleteClickListener does. Rows past the
 * first get a menu button that opens PopupOpenListener's popup, whose delete entry removes that
 * item. Audio previews use MediaStore album art found by file path; all other files are loaded by
 * Glide straight from their path.
 */
package app.cache.pages.ui

import android.content.ContentUris
import android.content.Context
import android.database.sqlite.SQLiteException
import android.net.Uri
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.analytics.AnalyticsTracker
import app.analytics.MediaScanner
import app.location.ViewIds
import com.example.savefromNew.App
import com.savefrom.gp.R
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import java.io.File

/**
 * Lists App.filesForConverting: the first item shows as converting and every later one as waiting in
 * line.
 */
class ConvertingAdapter(
    val context: Context,
    val analyticsHelper: AnalyticsTracker
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Gives the click listeners the adapter's context, analytics tracker and notify methods
     * through holder.adapter.
     */
    inner class ItemViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        // The adapter that created this holder
        val adapter: ConvertingAdapter
            get() = this@ConvertingAdapter
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // The parent is passed so the row's XML layout params apply, but attachToRoot is false
        // because RecyclerView attaches the row itself.
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.recycler_item_convertet, parent, false)
        return ItemViewHolder(view)
    }

    override fun getItemCount(): Int {
        return App.filesForConverting.size
    }

    /**
     * Reads holder.adapterPosition rather than the position argument for every lookup, so all
     * fields come from the same list entry.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as ItemViewHolder
        // find views
        val title: TextView = holder.itemView.findViewById(ViewIds.title)
        title.text = App.filesForConverting[holder.adapterPosition].packageName

        val size: TextView = holder.itemView.findViewById(ViewIds.size)
        // One decimal place, e.g. 3.456 becomes "3.5 MB"; String.format uses the default locale,
        // so the decimal separator can be a comma.
        val format = String.format("%.1f MB",
            App.filesForConverting[holder.adapterPosition].getSizeMb()
        )
        size.text = format

        // The extra layout shows only on the row at position 1, the first waiting item. Both
        // branches set visibility because recycled views keep whatever an earlier bind left.
        if (holder.adapterPosition == 1) {
            val layout: LinearLayout = holder.itemView.findViewById(ViewIds.linearLayout)
            layout.visibility = View.VISIBLE
        }else{
            val layout: LinearLayout = holder.itemView.findViewById(ViewIds.linearLayout)
            layout.visibility = View.GONE
        }


        // The converting row at position 0 has no menu, so only waiting items can open the delete
        // popup.
        if (holder.adapterPosition == 0){
            val menu: ImageButton = holder.itemView.findViewById(ViewIds.menu)
            menu.visibility = View.GONE
        }else{
            val menu: ImageButton = holder.itemView.findViewById(ViewIds.menu)
            menu.visibility = View.VISIBLE
        }


        val converterFormat: TextView = holder.itemView.findViewById(ViewIds.converterFormat)
        converterFormat.text = App.filesForConverting[holder.adapterPosition].simpleName + " to mp3"

        val status: TextView = holder.itemView.findViewById(ViewIds.status)

        if (holder.adapterPosition == 0)
            status.setText(R.string.converting)
        else
            status.setText(R.string.waiting_in_line)

        val menu: ImageButton = holder.itemView.findViewById(ViewIds.menu)

        // The listener keeps the holder rather than a position, so a delete uses the row's
        // position at tap time.
        menu.setOnClickListener(PopupOpenListener(holder))

        val transformation = MultiTransformation(CenterCrop())

        // Load the preview: album art for audio, a video frame otherwise
        if (MediaScanner().getMimeType(App.filesForConverting[holder.adapterPosition]) == "audio/*") {
            val file = File(App.filesForConverting[holder.adapterPosition].versionName)
            // Create contentUri
            var contentUri = Uri.EMPTY;
            try {
                val cursor = holder.adapter.context.contentResolver.query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    arrayOf(MediaStore.Audio.Media.ALBUM_ID),
                    MediaStore.Audio.Media.IS_MUSIC + "=1 AND " + MediaStore.Audio.Media.DATA + " = ?",
                    arrayOf(file.absolutePath),
                    null
                );
                if (cursor != null && cursor.count > 0) {
                    cursor.moveToFirst();
                    val columnIndex = cursor.getColumnIndexOrThrow(
                        MediaStore.Audio.Media.ALBUM_ID
                    );
                    val albumID = cursor.getLong(columnIndex);
                    contentUri = ContentUris.withAppendedId(
                        Uri.parse("content://media/external/audio/albumart"),
                        albumID
                    );
                }
                cursor?.close();
            } catch (e: SQLiteException) {
                contentUri = Uri.EMPTY
            }
            // Glide is asked for album art only when a MediaStore row was found.
            if (contentUri != Uri.EMPTY) {
                Glide.with(holder.adapter.context).asBitmap()
                    .load(contentUri)
                    .placeholder(R.drawable.audi_default)
                    .apply(RequestOptions.bitmapTransform(transformation))
                    .into(holder.itemView.findViewById<ImageView>(ViewIds.image))
            }
            val prev = holder.itemView.findViewById<ImageView>(ViewIds.image)
            // Falls back to the default audio image when no album-art Uri was found or the image
            // view still has no drawable.
            if (prev.drawable == null || contentUri == Uri.EMPTY) {
                Glide.with(holder.adapter.context)
                    .load(R.drawable.audi_default)
                    .apply(RequestOptions.bitmapTransform(transformation))
                    .into(holder.itemView.findViewById<ImageView>(ViewIds.image))

            }
        } else {
            // Non-audio files load from the versionName path, showing the video placeholder until
            // Glide finishes.
            Glide.with(holder.adapter.context)
                .load(App.filesForConverting[holder.adapterPosition].versionName)
                .placeholder(R.drawable.video_default)
                .apply(RequestOptions.bitmapTransform(transformation))
                .into(holder.itemView.findViewById<ImageView>(ViewIds.image))
        }
    }
}

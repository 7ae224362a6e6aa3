package app.gallery.audio

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.widget.ImageView
import app.gallery.audio.DownloadingAdapter.ItemViewHolder
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.request.RequestOptions
import com.savefrom.gp.R

/**
 * Takes a video frame off the main thread, because setDataSource on a URL can block.
 */
class FrameLoaderThread(
    private val holder: ItemViewHolder,
    private val options: MultiTransformation<Bitmap>
): Thread() {

    override fun run() {
        try {
            val mediaMetadataRetriever = MediaMetadataRetriever()
            // adapterPosition is read when the thread runs. At -1 the lookup throws
            // IndexOutOfBoundsException, which the RuntimeException catch handles.
            mediaMetadataRetriever.setDataSource(holder.adapter.items[holder.adapterPosition].currentDownloadObject.url, HashMap<String, String>())
            // frame at 10 s is used as the video thumbnail
            val bitmap = mediaMetadataRetriever.getFrameAtTime(10000000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
            // With no activity the frame is dropped and the placeholder stays.
            holder.adapter.activity?.runOnUiThread {
                Glide.with(holder.adapter.context)
                    .load(bitmap)
                    .apply(RequestOptions.bitmapTransform(options))
                    .into(holder.itemView.findViewById<ImageView>(R.id.image)!!)
            }
        } catch (e: RuntimeException) {
            e.printStackTrace()
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
    }
}

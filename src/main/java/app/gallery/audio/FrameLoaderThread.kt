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

    // The url of the item bound when the thread is made; the holder may show another item later.
    private val url = holder.adapter.items[holder.adapterPosition].currentDownloadObject.url

    override fun run() {
        val mediaMetadataRetriever = MediaMetadataRetriever()
        try {
            mediaMetadataRetriever.setDataSource(url, HashMap<String, String>())
            // frame at 10 s is used as the video thumbnail
            val bitmap = mediaMetadataRetriever.getFrameAtTime(10000000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
            // With no activity the frame is dropped and the placeholder stays. It is also dropped
            // when the holder has been recycled for another item meanwhile.
            holder.adapter.activity?.runOnUiThread {
                if (holder.adapter.items.getOrNull(holder.adapterPosition)?.currentDownloadObject?.url != url) return@runOnUiThread
                Glide.with(holder.adapter.context)
                    .load(bitmap)
                    .apply(RequestOptions.bitmapTransform(options))
                    .into(holder.itemView.findViewById<ImageView>(R.id.image)!!)
            }
        } catch (e: RuntimeException) {
            e.printStackTrace()
        } catch (e: InterruptedException) {
            e.printStackTrace()
        } finally {
            mediaMetadataRetriever.release()
        }
    }
}

package app.ui.adapter;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.IOException;
import java.util.HashMap;

/**
 * Grabs a video frame off the UI thread and shows it over the type icon already on the view. One
 * thread is started per bind.
 */
public class FrameThumbnailLoader extends Thread {

    public final DownloadQueueAdapter adapter;
    public final String path;
    public final ImageView imageView;

    public FrameThumbnailLoader(DownloadQueueAdapter adapter, String path, ImageView imageView) {
        this.adapter = adapter;
        this.path = path;
        this.imageView = imageView;
    }

    @Override
    public void run() {
        try {
            // Stops early if the fragment has left its activity, since the frame would have
            // nowhere to go.
            if (adapter.fragment.getActivity() == null || adapter.fragment.getContext() == null) return;

            MediaMetadataRetriever media = new MediaMetadataRetriever();
            final Bitmap bitmap;
            try {
                // The frame is taken at 10000 * 1000 µs = 10,000,000 µs, which is 10 s in, snapped
                // to the closest sync frame.
                media.setDataSource(path, new HashMap<String, String>());

                // time should be in microseconds
                bitmap = media.getFrameAtTime(10000 * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            } finally {
                // frees the native decoder, whether or not a frame was read
                media.release();
            }
            // Views may only be changed on the UI thread, so the bitmap is handed back there. The
            // fragment may have left its activity by the time the task runs.
            adapter.fragment.getActivity().runOnUiThread(() -> {
                if (adapter.fragment.getContext() == null) return;
                Glide.with(adapter.fragment.getContext())
                        .load(bitmap)
                        .centerCrop()
                        .into(imageView);
            });
        } catch (RuntimeException | IOException e) {
            // A missing or unreadable file throws a RuntimeException here, and the row keeps its
            // type icon.
            e.printStackTrace();
        }
    }
}

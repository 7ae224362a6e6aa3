/*
 * Extracts a preview frame from a video file on a background thread and loads it into an ImageView
 * on the UI thread with Glide. Work only starts while the fragment has an activity and context.
 * Caught errors are printed and the view is left as it was.
 */
package app.browser;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.IOException;
import java.util.HashMap;

public class VideoThumbnailThread extends Thread {

    public final ProcessingFilesFragment fragment;
    public final String videoPath;
    public final ImageView thumbnailView;

    public VideoThumbnailThread(ProcessingFilesFragment fragment, String videoPath, ImageView thumbnailView) {
        this.fragment = fragment;
        this.videoPath = videoPath;
        this.thumbnailView = thumbnailView;
    }

    @Override
    public void run() {
        try {
            if (fragment.getActivity() != null && fragment.getContext() != null) {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                final Bitmap finalThumbnail;
                try {
                    retriever.setDataSource(videoPath, new HashMap<>());
                    // The time is in microseconds, so this asks for the sync frame nearest the
                    // 10-second mark; the result is null when no frame can be produced.
                    finalThumbnail = retriever.getFrameAtTime(10000000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                } finally {
                    // frees the native decoder, whether or not a frame was read
                    retriever.release();
                }

                // Glide's into must be called on the main thread, so loading is posted there.
                fragment.getActivity().runOnUiThread(() -> {
                    // the fragment may have left its activity by the time this runs
                    if (fragment.getContext() == null) return;
                    Glide.with(fragment.getContext()).load(finalThumbnail).centerCrop().into(thumbnailView);
                });
            }
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
        }
    }
}

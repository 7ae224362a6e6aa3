/*
 * Handles the popup menu for the download currently open in a ProcessingFilesFragment, reading its
 * currentItem, progress bar and analytics. Cancel logs a stop or pause event and backs out of the
 * fragment. Delete aborts the PRDownloader task, removes the temp file, marks the item deleted for
 * the host activity and logs a removal.
 */
package app.browser;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import com.downloader.PRDownloader;
import com.savefrom.gp.R;

import d.a.a.callbacks.DownloadChangeListener;

public class DownloadMenuListener implements PopupMenu.OnMenuItemClickListener {

    public final ProcessingFilesFragment fragment;

    public DownloadMenuListener(ProcessingFilesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.action_cancel:
                // Both actions consume the click and do nothing when no item is loaded.
                if (fragment.currentItem == null) {
                    return true;
                }
                if (fragment.currentItem.mp3) {
                    // MP3 downloads log a pause event without progress, size or quality.
                    fragment.analytics.trackEvent("mp3_download",
                            "download-paused", "", null, null,
                            false, null, null, null, null, null, null);
                } else {
                    // Progress is the bar's current value. Size is fileSize divided by 1,000,000
                    // and truncated, so 25,400,000 gives "25". The quality label has every "p"
                    // removed and one appended, so "720p" and "720" both give "720p".
                    fragment.analytics.trackEvent("download",
                            "stop",
                            String.valueOf(fragment.progressBar.getProgress()), null, null,
                            false, String.valueOf(fragment.currentItem.fileSize / 1000000L),
                            6, fragment.currentItem.getQualityLabel().replace("p", "") + "p",
                            8, null, null);
                }
                fragment.onBackPressed(fragment.getActivity());
                // Falls through to the final return false, while delete returns true.
                break;
            case R.id.action_delete:
                if (fragment.currentItem == null) {
                    return true;
                }
                PRDownloader.cancel(fragment.currentItem.id);
                fragment.deleteTempFile();
                if (fragment.getActivity() != null) {
                    // The host activity must implement DownloadChangeListener, or this cast
                    // throws.
                    DownloadChangeListener listener = (DownloadChangeListener) fragment.getActivity();
                    if (fragment.currentItem != null) {
                        // The flag is set before the callback, so the listener receives the item
                        // already marked deleted.
                        fragment.currentItem.isDeleted = true;
                        listener.onDownloadChanged(fragment.currentItem);
                    }
                }
                if (fragment.currentItem.mp3) {
                    fragment.analytics.trackEvent("mp3_download",
                            "download-cancelled", "", null, null,
                            false, null, null, null, null, null, null);
                } else {
                    fragment.analytics.trackEvent("download",
                            "remove",
                            "", null, "download_delete",
                            false, null, null, null, null, null, null);
                }
                return true;
        }
        return false;
    }
}

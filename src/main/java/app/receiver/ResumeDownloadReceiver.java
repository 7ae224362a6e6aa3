/*
 * Works on the activity passed to its constructor. It scans activity.downloadQueue for the entry
 * with the broadcast's title, finds that entry's index and hands both to
 * activity.onDownloadProgress. The queue is read as it stands when the broadcast arrives.
 */
package app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.example.savefromNew.activity.MainActivity;

import app.model.DownloadObject;

/**
 * Restarts the queued download whose title equals the "file_name" extra. A missing extra matches no
 * title.
 */
public class ResumeDownloadReceiver extends BroadcastReceiver {

    public final MainActivity activity;

    public ResumeDownloadReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String fileName = intent.getStringExtra("file_name");

        DownloadObject resumedObject = null;
        // A null or empty queue skips the scan and leaves resumedObject null.
        if (activity.downloadQueue != null && activity.downloadQueue.size() > 0) {
            // The loop does not stop at a match, so among equal titles the last one wins. The
            // index search below compares by identity and finds that same entry.
            for (int i = 0; i < activity.downloadQueue.size(); i++) {
                if (activity.downloadQueue.get(i).title.equals(fileName)) {
                    resumedObject = activity.downloadQueue.get(i);
                }
            }
        }

        // Stays -1 unless some entry is the very object found above.
        int resumedIndex = -1;
        for (int i = 0; i < activity.downloadQueue.size(); i++) {
            if (activity.downloadQueue.get(i) == resumedObject) {
                resumedIndex = i;
            }
        }
        // The restart needs both the object and its index.
        if (resumedObject != null && resumedIndex != -1)
            activity.onDownloadProgress(resumedObject, resumedIndex);
    }
}

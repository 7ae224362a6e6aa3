package app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.example.savefromNew.activity.MainActivity;

import app.model.DownloadObject;
import builders.SharedPrefsKt;

/**
 * Removes the download whose title equals the "file_name" extra. A missing extra matches no title.
 */
public class FileRemovedReceiver extends BroadcastReceiver {

    public final MainActivity activity;

    public FileRemovedReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String fileName = intent.getStringExtra("file_name");

        String externalStoragePath = SharedPrefsKt.builderOf("")
                .append(Environment.getExternalStorageDirectory()).toString();

        DownloadObject deletedObject = null;
        if (activity.downloads != null && activity.downloads.size() > 0) {
            // The loop does not stop at a match, so among equal titles the last one wins. The
            // index search below compares by identity and finds that same entry.
            for (int i = 0; i < activity.downloads.size(); i++) {
                if (activity.downloads.get(i).title.equals(fileName)) {
                    deletedObject = activity.downloads.get(i);
                }
            }
        }

        externalStoragePath = SharedPrefsKt.builderOf("").
                append(Environment.getExternalStorageDirectory()).toString();

        int deletedItemId = -1;
        for (int i = 0; i < activity.downloads.size(); i++) {
            if (activity.downloads.get(i) == deletedObject) {
                deletedItemId = i;
            }
        }
        // Removal needs both the object and its index.
        if (deletedObject != null && deletedItemId != -1)
            activity.removeDownload(deletedObject, deletedItemId);
    }
}

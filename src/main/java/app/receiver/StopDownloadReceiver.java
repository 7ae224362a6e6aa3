/*
 * Acts only through the activity passed to its constructor. fragment.currentItem is set to the
 * same object as activity.currentDownload, so replacing its title also renames the activity's
 * current download. The saved name, the logger call and the fragment's state are all in place
 * before onBackPressed runs.
 */
package app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.example.savefromNew.App;
import com.example.savefromNew.activity.MainActivity;

import app.browser.ProcessingFilesFragment;
import app.model.DownloadObject;
import app.analytics.FirstRunEventLogger;

/**
 * Stops the current download when the network is lost. It saves the download's file name, sends
 * the first-run event once, then hands it back to the queue through the processing fragment's
 * onBackPressed. Both a processing listener and a current download are required.
 */
public class StopDownloadReceiver extends BroadcastReceiver {
    public final MainActivity activity;

    public StopDownloadReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        MainActivity activity = this.activity;
        MainActivity.ProcessingListener downloadTabController = activity.processingListener;
        if (downloadTabController != null) {
            DownloadObject currentDownload = activity.currentDownload;
            if (currentDownload != null) {
                // The processing listener must be a ProcessingFilesFragment; any other type throws
                // ClassCastException, and nothing here catches it.
                ProcessingFilesFragment fragment = ((ProcessingFilesFragment) downloadTabController);
                fragment.currentItem = currentDownload;
                // The fragment keeps this preferences file in eventPrefs; it is the same file the
                // analytics log screen reads.
                SharedPreferences preferences = fragment.eventPrefs = activity.getSharedPreferences("shared_prefs_events", Context.MODE_PRIVATE);
                // The title is replaced by App.currentDownloadName, the file name DownloadService is
                // writing, before saving, so the stored "file_name_after_network_error" holds
                // that name.
                fragment.currentItem.title = App.currentDownloadName;
                // apply() writes in the background, so the value is in memory at once but reaches
                // disk later.
                preferences.edit().putString("file_name_after_network_error", fragment.currentItem.title).apply();
                // Only the constructor is used; the object is not kept.
                new FirstRunEventLogger(activity);
                // Stops and re-queues whether or not the event was sent this time.
                fragment.onBackPressed(activity);
            }
        }
    }
}

package app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.example.savefromNew.App;
import com.example.savefromNew.activity.MainActivity;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.browser.ProcessingFilesFragment;
import app.model.DownloadObject;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Stops the current download when the network is lost. It saves the download's file name, sends
 * the first-run event once, then hands it back to the queue through the processing fragment's
 * onBackPressed. Both a processing listener and a current download are required.
 */
public class FirstRunReceiver extends BroadcastReceiver {
    public final MainActivity activity;

    public FirstRunReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        MainActivity activity = this.activity;
        MainActivity.ProcessingListener downloadTabController = activity.processingListener;
        if (downloadTabController != null) {
            DownloadObject currentDownload = activity.currentDownload;
            if (currentDownload != null) {
                ProcessingFilesFragment fragment = ((ProcessingFilesFragment) downloadTabController);
                fragment.currentItem = currentDownload;
                SharedPreferences preferences = fragment.eventPrefs = activity.getSharedPreferences("shared_prefs_events", 0);
                // The title is replaced by App.pendingUrl, the file name DownloadService is
                // writing, before saving, so the stored "file_name_after_network_error" holds
                // that name.
                fragment.currentItem.title = App.pendingUrl;
                preferences.edit().putString("file_name_after_network_error", fragment.currentItem.title).apply();
                FirebaseAnalytics.getInstance(activity);
                Tracker tracker = ((App) activity.getApplicationContext()).getGlobalTracker();
                SharedPreferences sharedPreferences = activity.getSharedPreferences("shared_prefs_events", 0);
                // Report the first-run event only once
                if (!sharedPreferences.getBoolean("shared_prefs_event_first_run", false)) {
                    HitBuilders.HitBuilder<HitBuilders.EventBuilder> eventBuilder = new HitBuilders.EventBuilder();
                    eventBuilder.setCustomDimension(1, tracker.get("cid_adjust_events"));
                    eventBuilder.set("&ec", "system");
                    eventBuilder.set("&ea", "firstrun");
                    eventBuilder.set("&el", "true");
                    tracker.send(eventBuilder.build());
                    // The flag is written only after the event goes to the tracker. apply()
                    // updates the in-memory preferences at once, so a later broadcast already sees
                    // it.
                    sharedPreferences.edit().putBoolean("shared_prefs_event_first_run", true).apply();
                }
                // Stops and re-queues whether or not the event was sent this time.
                fragment.onBackPressed(activity);
            }
        }
    }
}

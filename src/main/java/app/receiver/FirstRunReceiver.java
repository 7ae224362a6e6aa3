package app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.example.savefromNew.App;
import com.example.savefromNew.activity.MainActivity;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.browser.ProcessingFilesFragment;
import app.model.DownloadObject;
import d.g.b.e.b.d_2;
import d.g.b.e.b.f;

/**
 * Resumes the current download. It saves the download's file name, sends the first-run event once,
 * then resumes through the processing fragment. Both a retry controller and a current download are
 * required.
 */
public class FirstRunReceiver extends BroadcastReceiver {
    public final MainActivity activity;

    public FirstRunReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        MainActivity activity = this.activity;
        MainActivity.RetryController downloadTabController = activity.retryController;
        if (downloadTabController != null) {
            DownloadObject currentDownload = activity.currentDownload;
            if (currentDownload != null) {
                ProcessingFilesFragment fragment = ((ProcessingFilesFragment) downloadTabController);
                fragment.pendingDownload = currentDownload;
                SharedPreferences preferences = fragment.eventPreferences = activity.getSharedPreferences("shared_prefs_events", 0);
                // The title is replaced by App.downloadFileName before saving, so the stored
                // "file_name_after_network_error" holds that name.
                fragment.pendingDownload.title = App.downloadFileName;
                preferences.edit().putString("file_name_after_network_error", fragment.pendingDownload.title).apply();
                FirebaseAnalytics.getInstance(activity);
                d.g.b.e.b.h tracker = ((App) activity.getApplicationContext()).getDefaultTracker();
                SharedPreferences sharedPreferences = activity.getSharedPreferences("shared_prefs_events", 0);
                // Report the first-run event only once
                if (!sharedPreferences.getBoolean("shared_prefs_event_first_run", false)) {
                    f<d_2> eventBuilder = new d_2();
                    tracker.w0();
                    eventBuilder.c(1, !TextUtils.isEmpty("cid_adjust_events") && tracker.f.containsKey("cid_adjust_events")
                            ? tracker.f.get("cid_adjust_events") : null);
                    eventBuilder.b("&ec", "system");
                    eventBuilder.b("&ea", "firstrun");
                    eventBuilder.b("&el", "true");
                    tracker.x0(eventBuilder.a());
                    // The flag is written only after the event goes to the tracker. apply()
                    // updates the in-memory preferences at once, so a later broadcast already sees
                    // it.
                    sharedPreferences.edit().putBoolean("shared_prefs_event_first_run", true).apply();
                }
                // Resumes whether or not the event was sent this time.
                fragment.resumeDownload(activity);
            }
        }
    }
}

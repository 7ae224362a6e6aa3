/*
 * Sends a single "system / firstrun / true" analytics event the first time this logger is created
 * on a device. The constructor reads a boolean from the "shared_prefs_events" preferences and
 * sends the event only while that boolean is false, then stores true so later constructions skip
 * it. The global tracker comes from the App application object, so the context must belong to that
 * application.
 */
package app.analytics;

import android.content.Context;
import android.content.SharedPreferences;

import com.example.savefromNew.App;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

import common.prefs.PreferenceManager;

public class FirstRunEventLogger {

    public Tracker appTracker;
    public SharedPreferences prefs;

    public FirstRunEventLogger(Context context){
        FirebaseAnalytics.getInstance(context);
        appTracker = ((App)context.getApplicationContext()).getGlobalTracker();
        prefs = context.getSharedPreferences("shared_prefs_events", Context.MODE_PRIVATE);

        boolean flag = prefs.getBoolean("shared_prefs_event_first_run", false);
        // The flag is stored only after trackFirstRunEvent returns.
        if(!flag) {
            trackFirstRunEvent();
            PreferenceManager.putBoolean(prefs, "shared_prefs_event_first_run", true );
        }
    }

    // Sent once, on the first launch of the app
    private void trackFirstRunEvent()
    {
        HitBuilders.EventBuilder tb =
                new HitBuilders.EventBuilder();
        // Custom dimension 1 carries whatever value the tracker holds under "cid_adjust_events",
        // and is null when none has been set.
        String valueClientIdAdjust = appTracker.get("cid_adjust_events");
        tb.setCustomDimension(1, valueClientIdAdjust);

        // These are the Google Analytics Measurement Protocol keys for event category, action and
        // label.
        tb.set("&ec", "system");
        tb.set("&ea", "firstrun");
        tb.set("&el", "true");

        appTracker.send(tb.build());
    }
}

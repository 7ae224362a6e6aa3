package app.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.example.savefromNew.App;
import com.google.firebase.analytics.FirebaseAnalytics;

import common.prefs.PreferenceManager;
import d.g.b.e.b.d_2;
import d.g.b.e.b.h;

/**
 * Logs the first-run event once per install, guarded by a flag in "shared_prefs_events".
 */
public class FirstRunEventLogger {

    public h appTracker;
    public SharedPreferences prefs;

    public FirstRunEventLogger(Context context){
        FirebaseAnalytics.getInstance(context);
        appTracker = ((App)context.getApplicationContext()).getGlobalTracker();
        prefs = context.getSharedPreferences("shared_prefs_events", Context.MODE_PRIVATE);

        // The flag is written only after tracking returns. If tracking throws, the flag stays
        // false and the event is tried again on the next construction.
        boolean flag = prefs.getBoolean("shared_prefs_event_first_run", false);
        if(!flag) {
            trackFirstRunEvent();
            PreferenceManager.putBoolean(prefs, "shared_prefs_event_first_run", true );
        }
    }

    // Sent once, on the first launch of the app
    private void trackFirstRunEvent()
    {
        d_2 tb =
                new d_2();
        appTracker.w0();
        // The value is null when the tracker's map has no "cid_adjust_events" key.
        String valueClientIdAdjust = !TextUtils.isEmpty("cid_adjust_events")
                && appTracker.f.containsKey("cid_adjust_events")
                ? appTracker.f.get("cid_adjust_events") : null;
        tb.c(1, valueClientIdAdjust);

        tb.b("&ec", "system");
        tb.b("&ea", "firstrun");
        tb.b("&el", "true");

        appTracker.x0(tb.a());
    }
}

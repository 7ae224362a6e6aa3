/*
 * Keeps analytics event lists in SharedPreferences as Gson JSON, and trims the first and last
 * character of strings.
 */
package app.analytics;

import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.ArrayList;

import app.model.FirebaseEvent;
import app.model.GaEvent;

public class NotifLogStore {
    public String logTag, logEvent, logMessage, logSource;
    public ArrayList<FirebaseEvent> firebaseLogs;
    public ArrayList<GaEvent> gaLogs;

    /**
     * Drops the first and last character, so abc wrapped in double quotes gives abc; null is
     * returned unchanged.
     */
    public final String stripQuotes(String string){
        if (string != null){
            return string.substring(1, string.length() - 1);
        }
        return string;
    }

    public final void saveLogs(SharedPreferences prefs, ArrayList<FirebaseEvent> firebaseLogs,
                          ArrayList<GaEvent> gaLogs){
        Gson gson = new Gson();
        // Each call writes only one list: firebase_logs when firebaseLogs is non-null, otherwise
        // ga_logs.
        if (firebaseLogs != null) {
            String firebaseLogsJson = gson.toJson(firebaseLogs);
            prefs.edit().putString("firebase_logs", firebaseLogsJson).apply();
        } else {
            String gaLogsJson = gson.toJson(gaLogs);
            prefs.edit().putString("ga_logs", gaLogsJson).apply();
        }
    }
}

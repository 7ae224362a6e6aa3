/*
 * Writes one boolean asynchronously with apply(); a null value throws on unboxing.
 */
package common.prefs;

import android.content.SharedPreferences;

public class PreferenceManager {
    public static void putBoolean(SharedPreferences prefs, String key, Boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }
}

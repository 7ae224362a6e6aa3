// Stand-in for Firebase Remote Config (firebase-config, not served). Answers come from the
// defaults XML resource given to setDefaultsAsync (<defaultsMap><entry><key/><value/></entry>),
// overridden by the "remote" values of a local properties file named by the system property
// "remoteconfig.file" or the environment variable REMOTECONFIG_FILE (read at getInstance and at
// every fetch; activate makes the fetched values active). Tasks are gms Tasks, already complete;
// their listeners run on the main thread.
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Pattern;

public class FirebaseRemoteConfig {
    private static final String TAG = "FirebaseRemoteConfig";
    private static final Pattern TRUE = Pattern.compile("^(1|true|t|yes|y|on)$", Pattern.CASE_INSENSITIVE);
    private static final Pattern FALSE = Pattern.compile("^(0|false|f|no|n|off|)$", Pattern.CASE_INSENSITIVE);
    private static FirebaseRemoteConfig instance;

    private final Map<String, String> defaults = new HashMap<>();
    private Map<String, String> fetched = new HashMap<>();
    private Map<String, String> active = new HashMap<>();
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

    private FirebaseRemoteConfig() {
        active = readOverrides();
        fetched = active;
    }

    /**
     * Works without any Firebase app setup, whereas the real getInstance throws
     * IllegalStateException when the default Firebase app is not initialized.
     */
    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) instance = new FirebaseRemoteConfig();
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        return Tasks.forResult(null);
    }

    /** Adds the entries of an XML defaults resource (res/xml). */
    public Task<Void> setDefaultsAsync(int resourceId) {
        Map<String, String> parsed = new HashMap<>();
        try (XmlResourceParser xml = applicationContext().getResources().getXml(resourceId)) {
            String key = null, value = null, tag = null;
            for (int event = xml.getEventType(); event != XmlResourceParser.END_DOCUMENT; event = xml.next()) {
                if (event == XmlResourceParser.START_TAG) {
                    tag = xml.getName();
                } else if (event == XmlResourceParser.TEXT) {
                    if ("key".equals(tag)) key = xml.getText().trim();
                    else if ("value".equals(tag)) value = xml.getText();
                } else if (event == XmlResourceParser.END_TAG) {
                    if ("entry".equals(xml.getName())) {
                        if (key != null) parsed.put(key, value == null ? "" : value);
                        key = null;
                        value = null;
                    }
                    tag = null;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "cannot read defaults resource " + resourceId, e);
            return Tasks.forException(e);
        }
        synchronized (this) {
            defaults.putAll(parsed);
        }
        return Tasks.forResult(null);
    }

    /** Reads the local values file again; activate() makes them active. */
    public Task<Void> fetch() {
        // Reads the file on every call, so the minimum fetch interval kept in the settings never
        // throttles fetches here as it does in the real fetch.
        Map<String, String> values = readOverrides();
        synchronized (this) {
            fetched = values;
        }
        return Tasks.forResult(null);
    }

    /** Makes the last fetched values active; true when they differ from the active ones. */
    public Task<Boolean> activate() {
        synchronized (this) {
            boolean changed = !fetched.equals(active);
            active = fetched;
            return Tasks.forResult(changed);
        }
    }

    public Task<Boolean> fetchAndActivate() {
        fetch();
        return activate();
    }

    public String getString(String key) {
        for (String value : candidates(key)) {
            if (value != null) return value;
        }
        return "";
    }

    /** The active value if it reads as a boolean, else the default's; false when neither does. */
    public boolean getBoolean(String key) {
        for (String value : candidates(key)) {
            if (value == null) continue;
            if (TRUE.matcher(value).matches()) return true;
            if (FALSE.matcher(value).matches()) return false;
        }
        return false;
    }

    /** The active value if it reads as a long, else the default's; 0 when neither does. */
    public long getLong(String key) {
        for (String value : candidates(key)) {
            if (value == null) continue;
            try {
                return Long.parseLong(value.trim());
            } catch (NumberFormatException ignored) {
                // try the default
            }
        }
        return 0L;
    }

    private synchronized String[] candidates(String key) {
        return new String[] {active.get(key), defaults.get(key)};
    }

    private static Map<String, String> readOverrides() {
        Map<String, String> values = new HashMap<>();
        String path = System.getProperty("remoteconfig.file");
        if (path == null || path.isEmpty()) path = System.getenv("REMOTECONFIG_FILE");
        if (path == null || path.isEmpty()) return values;
        Properties props = new Properties();
        try (InputStream in = new FileInputStream(path)) {
            props.load(in);
        } catch (Exception e) {
            Log.w(TAG, "cannot read remote config file " + path, e);
            return values;
        }
        for (String name : props.stringPropertyNames()) values.put(name, props.getProperty(name));
        return values;
    }

    private static Context applicationContext() throws ReflectiveOperationException {
        Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        if (app == null) throw new IllegalStateException("no application yet");
        return (Context) app;
    }
}

/*
 * Records every folder below external storage as a root-relative path mapped to its parent's
 * relative path. It keeps that map as JSON in shared preferences. Constructing the class starts a
 * background scan that fills directoryMap through recursive scanDirectories calls and then stores
 * the JSON. loadDirectoryMap reads the stored JSON and starts such a scan whenever nothing usable
 * is stored.
 */
package app.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.util.HashMap;

public class DirectoryCache {


    public final HashMap<String, String> directoryMap = new HashMap<>();
    public final String rootPath = Environment.getExternalStorageDirectory() + "";

    /**
     * A null context starts no scan. Otherwise the walk runs on a new thread, so the map is still
     * empty when the constructor returns, and the preference is written only after the whole tree
     * has been walked.
     */
    public DirectoryCache(Context context) {
        if (context == null) {
            return;
        }
        new Thread(() -> {
            scanDirectories("");
            SharedPreferences preferences = context.getSharedPreferences("shared_prefs_events", Context.MODE_PRIVATE);
            preferences.edit()
                    .putString("directory_map", toJson(directoryMap))
                    .apply();
        }).start();
    }

    public static HashMap<String, String> loadDirectoryMap(SharedPreferences prefs, Context context) {
        HashMap<String, String> objectMap;
        String mapString = prefs.getString("directory_map", "");
        // A missing key returns an empty map at once; the scan it starts stores its result for a
        // later call. A stored "{}" also triggers a rescan, but this call still returns the parsed
        // empty map.
        if (mapString != null && mapString.equals("")) {
            new DirectoryCache(context);
            return new HashMap<>();
        }
        try {
            if (mapString.equals("{}")) {
                new DirectoryCache(context);
            }
            objectMap = new Gson().fromJson(mapString, HashMap.class);
            return objectMap;
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return new HashMap<>();
        }
    }

    // Maps every folder below the storage root to its parent folder.
    public final void scanDirectories(String path) {
        File dir = new File(Environment.getExternalStorageDirectory() + "/" + path);
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    directoryMap.put(relativePath(file.getPath()), relativePath(file.getParent()));
                    scanDirectories(relativePath(file.getPath()));
                }
            }
        }
    }

    public final String toJson(HashMap<String, String> directoryMap) {
        return new Gson().toJson(directoryMap);
    }

    /**
     * Drops the root and the following separator. With root /storage/emulated/0,
     * /storage/emulated/0/Download/Music gives Download/Music. The root itself gives "", which
     * becomes the parent recorded for top-level folders.
     */
    public String relativePath(String path) {
        return path.length() <= rootPath.length() ? "" : path.substring(rootPath.length() + 1);
    }


}

/*
 * Reads the Content-Type and Content-Length of a URL on a background thread. Back on the main
 * thread, it passes the item to the callback unless the response is filtered out.
 */
package app.analytics;

import android.os.AsyncTask;

import app.model.DownloadObject;

import java.net.HttpURLConnection;
import java.net.URL;

public class SizeCheckTask extends AsyncTask<Void, Void, Void> {
    public String url, contentType;
    public DownloadObject item;
    public SizeCallback callback;
    public long contentLength;

    public SizeCheckTask(String url, DownloadObject item, SizeCallback callback) {
        this.url = url;
        this.item = item;
        this.callback = callback;
    }

    @Override
    public Void doInBackground(Void... params) {
        // A failed request leaves contentType null and contentLength 0, which passes the filter
        // below. getContentLength gives -1 when the length is unknown.
        try {
            URL url = new URL(this.url);
            HttpURLConnection conexion = (HttpURLConnection) url.openConnection();
            contentType = conexion.getContentType();
            contentLength = conexion.getContentLength();
            conexion.disconnect();
        } catch (Exception e) {
        }
        return null;
    }

    @Override
    public void onPostExecute(Void a) {
        super.onPostExecute(a);
        // Small mp3 files and unknown lengths are ignored.
        if ((contentLength < 600000 && "audio/mpeg".equals(contentType)) || contentLength == -1) {
            return;
        }
        if (callback != null && item != null) {
            callback.onSizeChecked(item);
        }
    }

    public interface SizeCallback {
        void onSizeChecked(DownloadObject result);
    }
}

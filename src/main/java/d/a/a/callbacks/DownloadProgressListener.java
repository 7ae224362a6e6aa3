/*
 * Callback that receives a DownloadObject together with an int progress value.
 */
package d.a.a.callbacks;

import app.model.DownloadObject;

public interface DownloadProgressListener {
    void onDownloadProgress(DownloadObject model, int progress);
}

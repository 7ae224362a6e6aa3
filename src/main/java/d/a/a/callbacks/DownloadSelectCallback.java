/*
 * Callback with a single method, onDownloadSelected, that receives a DownloadObject.
 */
package d.a.a.callbacks;

import app.model.DownloadObject;

public interface DownloadSelectCallback {
    void onDownloadSelected(DownloadObject model);
}

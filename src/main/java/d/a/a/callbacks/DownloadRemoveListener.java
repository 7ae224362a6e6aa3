/*
 * Callback with a single method, onDownloadRemoved, that receives a DownloadObject.
 */
package d.a.a.callbacks;

import app.model.DownloadObject;

public interface DownloadRemoveListener {
    void onDownloadRemoved(DownloadObject model);
}

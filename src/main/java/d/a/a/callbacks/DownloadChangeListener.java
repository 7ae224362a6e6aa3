/*
 * Callback with a single method, onDownloadChanged, that receives a DownloadObject.
 */
package d.a.a.callbacks;

import app.model.DownloadObject;

public interface DownloadChangeListener {
    void onDownloadChanged(DownloadObject model);
}

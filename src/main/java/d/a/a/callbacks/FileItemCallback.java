/*
 * Callback that receives a string key and a FileListAdapter in a single call.
 */
package d.a.a.callbacks;

import app.ui.adapter.FileListAdapter;

public interface FileItemCallback {
    void onFileItem(String tableKey, FileListAdapter fileItem);
}

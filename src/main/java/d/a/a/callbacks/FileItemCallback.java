package d.a.a.callbacks;

import app.video.downloader.files.FileItem;

/**
 * Receives a FileItem together with a tableKey string; both are passed as given.
 */
public interface FileItemCallback {
    void onFileItem(String tableKey, FileItem fileItem);
}

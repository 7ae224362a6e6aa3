// Stand-in for PRDownloader (com.mindorks.android:prdownloader, not served): downloads over HTTP
// (java.net.HttpURLConnection) into <dirPath>/<fileName> through <fileName>.temp, on a background
// executor, with callbacks on the main thread. Supports pause, resume (HTTP Range from the temp
// file), cancel and status lookup by id. The id is derived from url + dirPath + fileName, so a
// download built again for the same target continues from its temp file.
package com.downloader;

import android.content.Context;

import com.downloader.request.DownloadRequest;
import com.downloader.request.DownloadRequestBuilder;

public final class PRDownloader {
    private PRDownloader() {}

    public static void initialize(Context context) {
        initialize(context, PRDownloaderConfig.newBuilder().build());
    }

    public static void initialize(Context context, PRDownloaderConfig config) {
        // The context is not used here, whereas PRDownloader keeps it to open its download
        // database.
        DownloadRequest.setConfig(config);
    }

    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }

    public static void pause(int downloadId) {
        DownloadRequest request = DownloadRequest.find(downloadId);
        if (request != null) request.pause();
    }

    public static void resume(int downloadId) {
        DownloadRequest request = DownloadRequest.find(downloadId);
        if (request != null) request.resume();
    }

    public static void cancel(int downloadId) {
        DownloadRequest request = DownloadRequest.find(downloadId);
        if (request != null) request.cancel();
    }

    /** The status of a request this process knows about; UNKNOWN otherwise. */
    public static Status getStatus(int downloadId) {
        DownloadRequest request = DownloadRequest.find(downloadId);
        return request != null ? request.getStatus() : Status.UNKNOWN;
    }
}

// Stand-in for PRDownloader (not served): one HTTP download. start() queues it on a background
// executor; the body is written to <dirPath>/<fileName>.temp (continuing with an HTTP Range request
// when that file already has bytes) and renamed to <dirPath>/<fileName> when complete. Listeners
// are called on the main thread.
package com.downloader.request;

import android.os.Handler;
import android.os.Looper;

import com.downloader.Error;
import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloaderConfig;
import com.downloader.Progress;
import com.downloader.Status;
import com.downloader.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadRequest {
    /**
     * This static map of live requests plays the part of PRDownloader's request queue. In the
     * library the queue keeps the current requests by id, and DownloadRequest has no static find
     * method.
     */
    private static final Map<Integer, DownloadRequest> CURRENT = new ConcurrentHashMap<>();
    private static final AtomicInteger THREADS = new AtomicInteger();
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, r -> {
        Thread t = new Thread(r, "PRDownloader-" + THREADS.incrementAndGet());
        t.setDaemon(true);
        return t;
    });
    private static volatile PRDownloaderConfig config = PRDownloaderConfig.newBuilder().build();

    private final String url;
    private final String dirPath;
    private final String fileName;
    private final int downloadId;
    private volatile Status status = Status.UNKNOWN;
    private volatile long downloadedBytes;
    private volatile long totalBytes = -1;
    private volatile int runToken;
    private final Object runLock = new Object();

    private OnStartOrResumeListener onStartOrResumeListener;
    private OnPauseListener onPauseListener;
    private OnProgressListener onProgressListener;
    private OnCancelListener onCancelListener;
    private OnDownloadListener onDownloadListener;

    DownloadRequest(DownloadRequestBuilder builder) {
        this.url = builder.url;
        this.dirPath = builder.dirPath;
        this.fileName = builder.fileName;
        this.downloadId = Utils.getUniqueId(url, dirPath, fileName);
    }

    private static void onMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static void setConfig(PRDownloaderConfig newConfig) {
        if (newConfig != null) config = newConfig;
    }

    /** The request with this id that is queued, running or paused; null otherwise. */
    public static DownloadRequest find(int downloadId) {
        return CURRENT.get(downloadId);
    }

    public DownloadRequest setOnStartOrResumeListener(OnStartOrResumeListener listener) {
        this.onStartOrResumeListener = listener;
        return this;
    }

    public DownloadRequest setOnPauseListener(OnPauseListener listener) {
        this.onPauseListener = listener;
        return this;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener listener) {
        this.onProgressListener = listener;
        return this;
    }

    public DownloadRequest setOnCancelListener(OnCancelListener listener) {
        this.onCancelListener = listener;
        return this;
    }

    /** Queues the download and returns its id. */
    public int start(OnDownloadListener listener) {
        this.onDownloadListener = listener;
        CURRENT.put(downloadId, this);
        submit();
        return downloadId;
    }

    public int getDownloadId() { return downloadId; }

    public Status getStatus() { return status; }

    public String getUrl() { return url; }

    public String getDirPath() { return dirPath; }

    public String getFileName() { return fileName; }

    public long getDownloadedBytes() { return downloadedBytes; }

    public long getTotalBytes() { return totalBytes; }

    // ---- used by PRDownloader.pause / resume / cancel ----

    public void pause() {
        if (status != Status.QUEUED && status != Status.RUNNING) return;
        status = Status.PAUSED;
        runToken++;
        OnPauseListener l = onPauseListener;
        if (l != null) onMain(l::onPause);
    }

    public void resume() {
        if (status != Status.PAUSED) return;
        submit();
    }

    public void cancel() {
        if (status == Status.CANCELLED || status == Status.COMPLETED || status == Status.FAILED) return;
        status = Status.CANCELLED;
        runToken++;
        CURRENT.remove(downloadId);
        OnCancelListener l = onCancelListener;
        if (l != null) onMain(l::onCancel);
        EXECUTOR.execute(() -> {
            synchronized (runLock) { // after the worker has let go of the temp file
                new File(Utils.getTempPath(dirPath, fileName)).delete();
            }
        });
    }

    // ---- worker ----

    private void submit() {
        status = Status.QUEUED;
        final int token = ++runToken;
        EXECUTOR.execute(() -> {
            synchronized (runLock) {
                if (token != runToken) return; // paused or cancelled while queued
                status = Status.RUNNING;
                run(token);
            }
        });
    }

    private boolean stillWanted(int token) {
        return token == runToken && status == Status.RUNNING;
    }

    private void run(int token) {
        OnStartOrResumeListener startListener = onStartOrResumeListener;
        if (startListener != null) onMain(startListener::onStartOrResume);
        File dir = new File(dirPath);
        File temp = new File(Utils.getTempPath(dirPath, fileName));
        HttpURLConnection conn = null;
        try {
            dir.mkdirs();
            long existing = temp.exists() ? temp.length() : 0;
            conn = open(url, existing);
            int code = conn.getResponseCode();
            if (code == 416 && existing > 0) { // the temp file already holds the whole body
                conn.disconnect();
                temp.delete();
                existing = 0;
                conn = open(url, 0);
                code = conn.getResponseCode();
            }
            if (code >= 400) {
                fail(token, new Error(true, false, code, readError(conn), null));
                return;
            }
            boolean append = existing > 0 && code == HttpURLConnection.HTTP_PARTIAL;
            if (!append) existing = 0;
            long length = conn.getContentLengthLong();
            totalBytes = length >= 0 ? existing + length : -1;
            downloadedBytes = existing;
            long lastPost = 0;
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(temp, append)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    if (!stillWanted(token)) return; // paused or cancelled: keep what was written
                    out.write(buf, 0, n);
                    downloadedBytes += n;
                    long now = System.currentTimeMillis();
                    if (now - lastPost >= 100) {
                        lastPost = now;
                        postProgress();
                    }
                }
            }
            if (!stillWanted(token)) return;
            if (totalBytes < 0) totalBytes = downloadedBytes;
            postProgress();
            File target = new File(dir, fileName);
            if (target.exists()) target.delete();
            if (!temp.renameTo(target)) throw new IOException("cannot rename " + temp + " to " + target);
            status = Status.COMPLETED;
            CURRENT.remove(downloadId);
            OnDownloadListener l = onDownloadListener;
            if (l != null) onMain(l::onDownloadComplete);
        } catch (IOException | RuntimeException e) {
            fail(token, new Error(false, true, 0, null, e));
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    private HttpURLConnection open(String address, long from) throws IOException {
        String current = address;
        for (int redirects = 0; ; redirects++) {
            HttpURLConnection c = (HttpURLConnection) new URL(current).openConnection();
            c.setConnectTimeout(config.getConnectTimeout());
            c.setReadTimeout(config.getReadTimeout());
            c.setInstanceFollowRedirects(false);
            c.setRequestProperty("Accept-Encoding", "identity");
            if (from > 0) c.setRequestProperty("Range", "bytes=" + from + "-");
            int code = c.getResponseCode();
            String location = c.getHeaderField("Location");
            if (code >= 300 && code < 400 && code != 304 && location != null && redirects < 10) {
                current = new URL(new URL(current), location).toString(); // also across http/https
                c.disconnect();
                continue;
            }
            return c;
        }
    }

    private static String readError(HttpURLConnection conn) {
        try (InputStream err = conn.getErrorStream()) {
            if (err == null) return conn.getResponseMessage();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = err.read(buf)) != -1 && bytes.size() < 64 * 1024) bytes.write(buf, 0, n);
            return bytes.toString(StandardCharsets.UTF_8.name());
        } catch (IOException e) {
            return null;
        }
    }

    private void postProgress() {
        OnProgressListener l = onProgressListener;
        if (l != null) {
            Progress p = new Progress(downloadedBytes, totalBytes);
            onMain(() -> l.onProgress(p));
        }
    }

    private void fail(int token, Error error) {
        if (!stillWanted(token)) return;
        status = Status.FAILED;
        CURRENT.remove(downloadId);
        OnDownloadListener l = onDownloadListener;
        if (l != null) onMain(() -> l.onError(error));
    }
}

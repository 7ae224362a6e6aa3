/*
 * Runs one media download per start command on a worker thread. It turns the item's title into a
 * cleaned file name, reads the remote length, picks a free name in the DownloadHelper folder on
 * external storage, then starts a new PRDownloader request or resumes one the queue still knows.
 * The request listeners drive a foreground notification, progress broadcasts sent roughly every 2
 * MiB with a time-left estimate from calculateTimeLeft, and the end steps. On completion mp3 files
 * go to Mp3DownloadTask, while other files are media-scanned, posted to App.liveStateData and
 * announced by showDownloadFinished. The fields hold the state of the current download and are
 * shared between the worker thread and the listener callbacks.
 */
package com.example.savefromNew.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.webkit.MimeTypeMap;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.example.savefromNew.App;
import com.savefrom.gp.R;

import app.analytics.AnalyticsTracker;
import app.analytics.DownloadNotifier;
import app.analytics.MediaScanner;
import app.analytics.SourceClassifier;
import app.model.DownloadObject;
import app.model.DownloadedLiveDataObject;
import app.audio.DownloadListener2;
import app.audio.Mp3DownloadTask;
import com.downloader.Error;
import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import com.downloader.Progress;
import com.downloader.Status;
import com.downloader.request.DownloadRequest;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The service passes itself to Mp3DownloadTask twice, once as the context and once as the
 * DownloadListener2 that receives the mp3 result.
 */
public class DownloadService extends Service implements DownloadListener2 {

    /**
     * Counts calls to calculateTimeLeft. It starts at 1 and is set back to 1 when a download
     * starts and in showDownloadFinished.
     */
    public int progressStep;
    /**
     * Sum of the elapsedTime values gathered during the averaging steps of calculateTimeLeft.
     */
    public long totalTime;
    /**
     * Milliseconds between the last progress update that passed the threshold and the current
     * callback. It is measured only once lastProgressTime is non-zero.
     */
    public long elapsedTime;
    /**
     * Average interval in ms, computed as totalTime divided by the number of averaging steps so
     * far. After the last averaging step it keeps its value.
     */
    public long averageTime;
    /**
     * Last time-left estimate, returned again whenever averageTime is still 0.
     */
    public long timeLeft;
    /**
     * Wall-clock ms of the last progress update that passed the threshold. A value of 0 means none
     * has happened yet, so no interval is measured.
     */
    public long lastProgressTime;
    /**
     * Makes the first progress callback send a count of 1 before any 2 MiB threshold is reached.
     * The class only ever assigns false to it.
     */
    public boolean firstProgress = true;
    /**
     * Length in bytes from the HTTP Content-Length, or from downloadObject.fileSize when the
     * server reports -1. It is also the size that chooses the step tiers in calculateTimeLeft.
     */
    public long fileSize;
    public DownloadObject downloadObject;
    public Thread downloadThread;
    /**
     * Downloaded amount in 1024-byte units as of the last threshold update. showDownloadFinished
     * sends it as "file_download_time" and then resets it to 0.
     */
    public long lastDownloaded;
    public DownloadNotifier notificationHelper;
    public NotificationManagerCompat notificationManager;

    public String fileName;
    public AnalyticsTracker analyticsHelper;
    public String finalFileName;
    /**
     * Names from the folder that contain the current name's stem. uniqueFileName builds this list
     * and uses its size as the first suffix number to try.
     */
    public ArrayList<String> existingFiles;
    /**
     * Names of every entry in the DownloadHelper folder, gathered before uniqueFileName runs and
     * cleared after the request is set up.
     */
    public ArrayList<String> existingFileNames = new ArrayList<>();
    /**
     * Private preferences that receive the "downloaded_file_type" id of each finished non-mp3
     * download.
     */
    public SharedPreferences eventPrefs;
    /**
     * Multiplier for the progress threshold. An update fires once currentBytes exceeds chunkSize *
     * nextProgressStep. For example, at step 3 the threshold is 6,291,456 bytes, and the step then
     * moves to 4.
     */
    public int nextProgressStep = 1;
    /**
     * 2 * 1024 * 1024 = 2,097,152 bytes, the spacing between progress notifications and
     * broadcasts.
     */
    public long chunkSize = 2 * 1024 * 1024;
    public long chunkBase = 2 * 1024 * 1024;

    @Override
    public void onCreate() {
        super.onCreate();
        // The tracker is built with the base context and the app-wide preference manager, and all
        // download analytics events go through it.
        analyticsHelper = new AnalyticsTracker(getBaseContext(), App.preferenceManager);
        eventPrefs = getSharedPreferences("shared_prefs_events", MODE_PRIVATE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Only this action does any work. Any other action falls straight through to
        // START_NOT_STICKY.
        if (intent.getAction().equals("service_start_action")) {
           // Setup opens a network connection and lists files, so it runs on its own thread rather
           // than the thread that calls onStartCommand.
           downloadThread = new Thread(new Runnable() {
               @Override
               public void run() {
                   // getting download object
                   downloadObject = intent.getParcelableExtra("current_download_object");
                   // create proper file name
                   String nameFormated = downloadObject.title.replace("\'", "");
                   // A name that contains one of the five listed extensions anywhere in it is kept
                   // as is. Otherwise the MediaScanner extension for the object is appended, so
                   // "song" becomes "song" plus that extension.
                   fileName = (nameFormated.contains(".3gpp") ||
                           nameFormated.contains(".mp4") ||
                           nameFormated.contains(".mp3") ||
                           nameFormated.contains(".webm") ||
                           nameFormated.contains(".jpg")) ?
                           nameFormated : nameFormated + new MediaScanner().getExtension(downloadObject);
                   // The notifier captures fileName as it is at this point, before the length trim
                   // and the character cleanup that follow.
                   notificationHelper = new DownloadNotifier(DownloadService.this, downloadObject, fileName);
                   new HashMap<>();

                   Context context = DownloadService.this;
                   // Notification channels exist only from Android O. This one is registered with
                   // low importance on every start.
                   if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                       String NOTIFICATION_CHANNEL_ID = "notif_channel_vdp_local_notif";
                       String channelName = "System notification";
                       NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_LOW);
                       NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                       manager.createNotificationChannel(chan);
                   }

                   notificationManager = NotificationManagerCompat.from(context);

                   try {
                       long objectFileSize = downloadObject.fileSize;
                       // shorten overly long file names
                       if (fileName.length() > 100) {
                           // The short name is cut from the raw title, not from the cleaned name.
                           // It keeps 90 characters, so a 150-character title becomes 90
                           // characters plus the extension.
                           fileName = downloadObject.title.substring(0, 90) + new MediaScanner().getExtension(downloadObject);
                       }
                       // remove unwanted characters from the file name
                       String cleanName = fileName.replace("#", "");
                       if (cleanName.contains("'")) {
                           cleanName = cleanName.replace("'", "");
                       }
                       if (cleanName.contains("!")) {
                           cleanName = cleanName.replace("!", "");
                       }
                       if (cleanName.contains("*")) {
                           cleanName = cleanName.replace("*", "");
                       }
                       if (cleanName.contains("/")) {
                           cleanName = cleanName.replace("/", "");
                       }
                       if (cleanName.contains("\\")) {
                           cleanName = cleanName.replace("\\", "");
                       }
                       fileName = cleanName.contains("~") ? cleanName.replace("~", "") : cleanName;
                       // Resets the time-left averaging for this download. totalTime is reset only
                       // here.
                       progressStep = 1;
                       totalTime = 0;
                       URL url = new URL(downloadObject.url);
                       // The connection is used only to read the length header. getContentLength
                       // returns -1 when the length is unknown.
                       HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                       fileSize = urlConnection.getContentLength();
                       if (fileSize == -1) {
                           // sometimes file length is unavailable and returned as -1 so if it happens use
                           // file length value obtained from parsed object
                           fileSize = downloadObject.fileSize;
                       }

                       // check for free space
                       File sdCard = new File("" + Environment.getExternalStorageDirectory());
                       long dataAvailable = sdCard.getFreeSpace();
                       // Low space only sends a broadcast to listeners. The setup below still goes
                       // on and starts the request.
                       if (dataAvailable <= fileSize) {
                           sendBroadcast(new Intent("intent_filter_broadcast_no_free_space"));
                       }
                       // disconnect from current url, it is used to get file size from download link
                       urlConnection.disconnect();

                       File dir = null;

                       // All downloads target the DownloadHelper folder directly under the
                       // external storage root.
                       if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                           dir = new File(Environment.getExternalStorageDirectory() + "/DownloadHelper");
                       }
                       if (!dir.exists()) {
                           // mkdir creates only the last folder level, which is enough because the
                           // parent is the storage root.
                           dir.mkdir();
                       }
                       File fileList = new File(Environment.getExternalStorageDirectory() + "/DownloadHelper");
                       // The names listed here are what uniqueFileName compares against when it
                       // chooses a free name.
                       File[] files = fileList.listFiles();
                       for (int i = 0; i < files.length; i++) {
                           existingFileNames.add(files[i].getName());
                       }
                       // getting proper unique file name
                       finalFileName = uniqueFileName(existingFileNames);

                       // App.currentDownloadName holds the name of the running download. The completion
                       // paths set it back to "".
                       App.currentDownloadName = finalFileName;

                       String destinationPath = Environment.getExternalStorageDirectory() + "/DownloadHelper";
                       // set file name for the current object
                       downloadObject.title = finalFileName;
                       // An id of 0 marks an item that has never been requested.
                       // sendPreDownloadBroadcast writes the request id into the object, so later
                       // starts see a non-zero id.
                       if (downloadObject.id == 0) {
                           // start clean new download
                           startDownload(destinationPath, finalFileName);
                       } else {
                           int downloadId = downloadObject.id;
                           // PRDownloader reports UNKNOWN for ids it no longer holds. In that case
                           // the request is rebuilt instead of resumed.
                           Status status = PRDownloader.getStatus(downloadId);
                           if(status != Status.UNKNOWN) {
                               // download is still known to the queue, resume it there
                               PRDownloader.resume(downloadObject.id);
                           } else {
                               // rebuild the download from its saved state
                               startResumableDownload();
                           }
                       }
                       // Clearing both lists means a later start on the same instance does not
                       // count names left over from this one. Resetting lastProgressTime keeps the
                       // first interval from being measured against an earlier download.
                       existingFiles.clear();
                       existingFileNames.clear();
                       lastProgressTime = 0;

                   } catch (Exception e) {
                       // a failed setup ends like a failed request, so the queue can go on
                       endFailedDownload();
                   }

               }
           });
           downloadThread.start();
        }
        // With START_NOT_STICKY the system does not recreate the service after killing it, unless
        // a new start intent is pending.
        return START_NOT_STICKY;
    }

    /**
     * Rebuilds the request for the same url, folder and file name, so it gets the same id and
     * continues from the partly written temp file. Unlike startDownload, the progress callbacks
     * pass progress.totalBytes as the length instead of fileSize.
     */
    public final void startResumableDownload() {
        // number of chunks in the file
        long chunkFileCount = fileSize / chunkBase;

        DownloadRequest request = PRDownloader.download(downloadObject.url,
                Environment.getExternalStorageDirectory() + "/DownloadHelper", finalFileName).build();
        request.setOnStartOrResumeListener(new OnStartOrResumeListener() {
            @Override
            public void onStartOrResume() {
                // create and show download start notification in status bar
                startForeground(2355, notificationHelper.buildNotification());
            }
        });
        request.setOnPauseListener(new OnPauseListener() {
            @Override
            public void onPause() {
                // download paused
                notificationHelper.showCancelledNotification(notificationManager);
                stopForeground(true);
                stopSelf();
            }
        });
        request.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel() {
                // download cancelled
                notificationHelper.showCancelledNotification(notificationManager);
                stopForeground(true);
                stopSelf();
            }
        });
        request.setOnProgressListener(new OnProgressListener() {
            @Override
            public void onProgress(Progress progress) {
                // Progress in 1024-byte units. For example, 5,000,000 bytes gives 4882.
                int progressCount = (int) (progress.currentBytes / 1024);
                if (lastProgressTime != 0) {
                    // elapsedTime is measured only after a threshold update has set
                    // lastProgressTime. Until then it stays at its previous value.
                    elapsedTime = System.currentTimeMillis() - lastProgressTime;
                }
                // on the first progress report a count of 1
                if (firstProgress) {
                    notificationHelper.updateProgress((int) progress.totalBytes, 1, notificationManager);
                    sendProgressBroadcast(1, (int) progress.totalBytes, downloadObject,
                            calculateTimeLeft((int) progress.totalBytes, lastDownloaded));
                    firstProgress = false;
                }
                // Throttles updates to one per 2 MiB. Callbacks in between only refresh
                // elapsedTime.
                if (progress.currentBytes > chunkSize * nextProgressStep) {
                    lastProgressTime = System.currentTimeMillis();
                    // show notification and send broadcast
                    notificationHelper.updateProgress((int) progress.totalBytes, progressCount, notificationManager);
                    sendProgressBroadcast(progressCount, (int) progress.totalBytes, downloadObject,
                            calculateTimeLeft((int) progress.totalBytes, lastDownloaded));
                    // lastDownloaded is in the same 1024 units as progressCount. calculateTimeLeft
                    // subtracts it from the length divided by 1024.
                    lastDownloaded = progressCount;
                    nextProgressStep++;
                }
            }
        });
        request.start(new OnDownloadListener() {
            @Override
            public void onError(Error error) {
                // track failed mp3 downloads
                if (downloadObject.mp3) {
                    // Only mp3 failures are tracked here. Other failures go straight to
                    // endFailedDownload without an event.
                    analyticsHelper.trackEvent("mp3_download",
                            "download-failed", "", null, null, false, null, null, null, null, null, null);
                }
                endFailedDownload();
            }

            @Override
            public void onDownloadComplete() {
                if (downloadObject.mp3) {
                    // mp3 files are handed to Mp3DownloadTask on a separate thread. The scan,
                    // live-data post and finished notification of the other branch do not run here
                    // for them.
                    File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                            + "/DownloadHelper/" + finalFileName);
                    Mp3DownloadTask task = new Mp3DownloadTask(file,
                            DownloadService.this,
                            analyticsHelper,
                            DownloadService.this);
                    Thread threadMp3 = new Thread(task);
                    threadMp3.start();
                } else {
                    String path = "file://" + Environment.getExternalStorageDirectory().getAbsolutePath()
                            + "/DownloadHelper" + "/" + finalFileName;
                    Intent scannerInt = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    scannerInt.setData(Uri.parse(path));
                    sendBroadcast(scannerInt);

                    stopForeground(true);
                    App.currentDownloadName = "";
                    // Posts 100 together with the title, the length and the last 1024-unit count,
                    // so observers see the download as done.
                    App.liveStateData.postValue(new DownloadedLiveDataObject(100, downloadObject.title,
                            fileSize, lastDownloaded, downloadObject));
                    // show download complete notification
                    showDownloadFinished();
                    stopSelf();
                }
            }
        });
        // announce the download with its request id
        sendPreDownloadBroadcast(fileSize, downloadObject, 0, downloadObject.id);
    }

    /**
     * Announces a download before progress arrives. Both callers pass 0 as timeLeft.
     */
    public final void sendPreDownloadBroadcast(long fileLength, DownloadObject object, long timeLeft, int requestId) {

        Intent intent = new Intent("intent_filter_broadcast_pre_download");
        // Writing the id into the object here is what lets a later start with the same object take
        // the resume branch.
        object.id = requestId;
        intent.putExtra("download_object", object);
        intent.putExtra("file_lenght", fileLength);
        intent.putExtra("file_download_time", timeLeft);
        sendBroadcast(intent);
    }

    /**
     * Starts a new request for the object's url into destinationPath under fileName, with the same
     * listener set as the resumable path. The progress length here is fileSize.
     */
    public final void startDownload(String destinationPath, String fileName) {
        // analytics event for the download start
        analyticsHelper.trackEvent("download", "started",
                SourceClassifier.classifySource(downloadObject.parentUrl),
                null, "download_start", false,
                String.valueOf(downloadObject.fileSize / 1000000), 6,
                downloadObject.getQualityLabel().replace("p", "") + "p", 8,
                null, null);

        String path = downloadObject.url;
        DownloadRequest request = PRDownloader.download(path, destinationPath, fileName).build();
        request.setOnStartOrResumeListener(new OnStartOrResumeListener() {
            @Override
            public void onStartOrResume() {
                // create and show download start notification in status bar
                startForeground(2355, notificationHelper.buildNotification());
            }
        });
        request.setOnPauseListener(new OnPauseListener() {
            @Override
            public void onPause() {
                // download paused
                notificationHelper.showCancelledNotification(notificationManager);
                stopForeground(true);
                stopSelf();
            }
        });
        request.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel() {
                // download cancelled
                notificationHelper.showCancelledNotification(notificationManager);
                stopForeground(true);
                stopSelf();
            }
        });
        request.setOnProgressListener(new OnProgressListener() {
            @Override
            public void onProgress(Progress progress) {
                int progressCount = (int) (progress.currentBytes / 1024);
                if (lastProgressTime != 0) {
                    elapsedTime = System.currentTimeMillis() - lastProgressTime;
                }
                // on the first progress report a count of 1
                if (firstProgress) {
                    // This path reports fileSize as the length, where the resumable path uses
                    // progress.totalBytes.
                    notificationHelper.updateProgress(fileSize, 1, notificationManager);
                    sendProgressBroadcast(1, fileSize, downloadObject,
                            calculateTimeLeft(fileSize, lastDownloaded));
                    firstProgress = false;
                }
                if (progress.currentBytes > chunkSize * nextProgressStep) {
                    lastProgressTime = System.currentTimeMillis();
                    // show notification and send broadcast
                    notificationHelper.updateProgress(fileSize, progressCount, notificationManager);
                    sendProgressBroadcast(progressCount, fileSize, downloadObject,
                            calculateTimeLeft(fileSize, lastDownloaded));
                    lastDownloaded = progressCount;
                    nextProgressStep++;
                }
            }
        });
        // The value returned by request.start becomes the request id in the pre-download broadcast.
        int downloadId = request.start(new OnDownloadListener() {
            @Override
            public void onError(Error error) {

                if (downloadObject.mp3) {
                    analyticsHelper.trackEvent("mp3_download",
                            "download-failed", "", null, null, false, null, null, null, null, null, null);

                } else {
                    // helpful for download error tracking
                    String errorMsg = error.getServerErrorMessage();
                    // A null message is tracked as an empty string.
                    if (errorMsg == null) {
                        errorMsg = "";
                    }
                    analyticsHelper.trackEvent("download",
                            "error", errorMsg,
                            null, null, false, String.valueOf(downloadObject.fileSize / 1000000), 6,
                            downloadObject.getQualityLabel().replace("p", "") + "p", 8, null, null);
                }
                endFailedDownload();
            }

            @Override
            public void onDownloadComplete() {
                // download complete
                if (downloadObject.mp3) {
                    File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                            + "/DownloadHelper/" + finalFileName);
                    Mp3DownloadTask task = new Mp3DownloadTask(file,
                            DownloadService.this,
                            analyticsHelper,
                            DownloadService.this);
                    Thread thread = new Thread(task);
                    thread.start();
                } else {

                    String path = "file://" + Environment.getExternalStorageDirectory().getAbsolutePath()
                            + "/DownloadHelper" + "/" + finalFileName;
                    Intent scannerInt = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    scannerInt.setData(Uri.parse(path));
                    sendBroadcast(scannerInt);


                    analyticsHelper.trackEvent("download", "finished",
                            SourceClassifier.classifySource(downloadObject.parentUrl),
                            null, "download_finish", false,
                            String.valueOf(downloadObject.fileSize / 1000000), 6,
                            downloadObject.getQualityLabel().replace("p", "") + "p", 8,
                            null, null);

                    File file = new File(path);
                    String absPath = "" + Environment.getExternalStorageDirectory();

                    String fileURL = Uri.fromFile(file).toString();

                    // The extension is taken from the URI built from the path. Matching in the
                    // switch below is case-sensitive, so "JPG" falls to the default.
                    String format = MimeTypeMap.getFileExtensionFromUrl(fileURL);

                    int fileFormatId = -1;

                    // Ids group the extensions: 1 for audio, 2 for images, 3 for documents, 4 for
                    // archives, and 0 for anything else, including video.
                    switch (format) {
                        case "mpeg":
                        case "mp3":
                        case "ogg":
                        case "m4a":
                        case "mid":
                        case "midi":
                            fileFormatId = 1;
                            break;
                        case "jpg":
                        case "png":
                        case "jpeg":
                            fileFormatId = 2;
                            break;
                        case "pdf":
                        case "doc":
                        case "docx":
                        case "txt":
                        case "xlsx":
                        case "xls":
                            fileFormatId = 3;
                            break;
                        case "zip":
                        case "rar":
                            fileFormatId = 4;
                            break;
                        default:
                            fileFormatId = 0;
                    }
                    // The id is kept in the events preferences, where code outside this service
                    // can read it later.
                    if (eventPrefs != null) {
                        eventPrefs.edit().putInt("downloaded_file_type", fileFormatId).apply();
                    }


                    stopForeground(true);
                    App.currentDownloadName = "";
                    App.liveStateData.postValue(new DownloadedLiveDataObject(100, downloadObject.title,
                            fileSize, lastDownloaded, downloadObject));
                    // show download complete notification
                    showDownloadFinished();
                    stopSelf();
                }
            }
        });
        // announce the download with its request id
        sendPreDownloadBroadcast(fileSize, downloadObject, 0, downloadId);
    }

    /*
    * method for calculation of the download's remaining time in milliseconds
    * the first progress steps are skipped, the following ones build the average interval
    * between progress updates, later the stored average is used
    * the number of steps depends on the file size
    * */
    public long calculateTimeLeft(long fileLength, long previousProgress) {

        // the bigger the size of file the more steps is needed for correct calculation
        int stepRight = 0;
        int stepLeft = 0;
        if (fileSize > 200000000 && fileSize < 500000000) {
            stepRight = 30;
            stepLeft = 100;
        } else if (fileSize > 500000001 && fileSize < 2000000000) {
            stepRight = 40;
            stepLeft = 110;
        } else if (fileSize > 2000000001) {
            stepRight = 60;
            stepLeft = 130;
        } else {
            stepRight = 16;
            stepLeft = 100;
        }

        // calculation of average interval
        if (progressStep < stepLeft) {
            // Below stepRight only the step advances, and the fixed value -456804802 is returned
            // instead of a time.
            if (progressStep < stepRight) {
                // the first steps are skipped
                progressStep++;
                return -456804802;
            }
            // With stepRight 16, the call at step 16 divides totalTime by 1 and the call at step
            // 17 divides by 2. This continues up to step 99, which divides by 84. From step 100
            // on, the average stays fixed.
            totalTime += elapsedTime;
            averageTime = totalTime / (progressStep - (stepRight - 1));
            progressStep++;
        }
        // Until an average exists, timeLeft keeps its previous value, which is 0 for a new instance.
        if (averageTime != 0) {
            // Integer division happens before the multiplication. For example, a 104,857,600-byte
            // length gives 102,400 units. With 51,200 already done, that is 51,200 / 512 = 100,
            // and times an averageTime of 800 ms the result is 80,000 ms.
            timeLeft = ((fileLength / 1024) - previousProgress) / 512 * averageTime;
        }
        return timeLeft;
    }

    public void sendProgressBroadcast(int downloadedKilobytes, long fileLength, DownloadObject object, long timeLeft) {

        // Receivers get the count in 1024-byte units, the length in bytes, the object and the time
        // estimate.
        Intent intent = new Intent("intent_filter_broadcast_download_progress");
        // Callers pass progressCount or 1 as the count. "file_download_time" carries the
        // calculateTimeLeft result.
        intent.putExtra("count", downloadedKilobytes);
        intent.putExtra("file_lenght", fileLength);
        intent.putExtra("download_object", object);
        intent.putExtra("file_download_time", timeLeft);
        sendBroadcast(intent);
    }

    /**
     * Repeats the end steps of the non-mp3 completion branch: leave foreground, clear the current
     * name, post 100 to live data, show the finished notification and stop.
     */
    public final void finishDownload() {
        stopForeground(true);
        App.currentDownloadName = "";
        App.liveStateData.postValue(new DownloadedLiveDataObject(100, downloadObject.title,
                fileSize, lastDownloaded, downloadObject));
        // show download complete notification
        showDownloadFinished();
        stopSelf();
    }

    /**
     * Ends a failed download. The in-progress flag is cleared as showDownloadFinished does, or
     * processDownloadQueue never starts another item.
     */
    private void endFailedDownload() {
        stopForeground(true);
        App.currentDownloadName = "";
        // The flag lives in the notifier's preferences, the same store that showDownloadFinished
        // clears.
        notificationHelper.prefs.edit().putBoolean("shared_prefs_is_download_in_progress", false).apply();
        stopSelf();
    }

    public final void showDownloadFinished() {
        // reset the time-left calculation for the next download
        progressStep = 1;
        DownloadNotifier helper = notificationHelper;
        NotificationManagerCompat manager = notificationManager;
        // The "next" event is sent only when the notifier holds a tracker.
        AnalyticsTracker tracker = helper.tracker;
        if (tracker != null) {
            tracker.trackEvent("next", "show", "file_downloaded", null, null, false, null, null, null, null, null, null);
        }

        // intent that opens the downloaded file by its type
        String extension = new MediaScanner().getExtension(helper.download);
        PendingIntent contentIntent;
        switch (extension) {
            case ".3gpp":
                contentIntent = helper.createOpenFileIntent("video/3gpp", helper.fileName);
                break;
            case ".mp4":
                contentIntent = helper.createOpenFileIntent("video/mp4", helper.fileName);
                break;
            case ".webm":
                contentIntent = helper.createOpenFileIntent("video/webm", helper.fileName);
                break;
            case ".mp3":
                contentIntent = helper.createOpenFileIntent("audio/*", helper.fileName);
                break;
            case ".jpg":
                contentIntent = helper.createOpenFileIntent("document/*", helper.fileName);
                break;
            default:
                contentIntent = null;
        }
        // cancelAll removes every notification this app has showing, including the progress
        // notification, before the finished one is posted.
        manager.cancelAll();
        NotificationCompat.Builder builder = helper.builder;
        if (builder != null) {
            Context context = helper.context;
            if (context != null) {
                // The progress notification's builder is reused. setProgress(0, 0, false) removes
                // the bar, and auto-cancel dismisses the notification when it is tapped.
                builder.setContentText(context.getResources().getString(R.string.download_complete))
                        .setProgress(0, 0, false)
                        .setSmallIcon(android.R.drawable.stat_sys_download_done)
                        .setContentTitle(helper.fileName)
                        .setContentIntent(contentIntent)
                        .setAutoCancel(true);
            }
        }
        // Clearing the in-progress flag is what lets the queue move on to its next item.
        helper.prefs.edit().putBoolean("shared_prefs_is_download_in_progress", false).apply();
        manager.notify(2355, helper.builder.build());

        String subname = downloadObject.subname;
        long fileLenght = fileSize;
        // The value is read before the reset below, so the broadcast carries the final count
        // rather than 0.
        long alreadyDownloaded = lastDownloaded;

        // reset to 0 after show download complete
        lastDownloaded = 0;

        Intent intent = new Intent("intent_filter_broadcast_download_finished");
        intent.putExtra("subname", subname);
        intent.putExtra("download_object", downloadObject);
        intent.putExtra("file_lenght", fileLenght);
        intent.putExtra("file_download_time", alreadyDownloaded);
        sendBroadcast(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Generate proper unique file name for downloaded file and check for existing files
     *
     * @param existedList - names of all files in download directory
     * @return String - file name
     */
    public final String uniqueFileName(ArrayList<String> existedList) {
        existingFiles = new ArrayList<>();
        String download = null;

        for (int i = 0; i < existedList.size(); i++) {
            String name = existedList.get(i);
            // compare without extension
            if (name.contains(stripExtension(fileName))) {
                existingFiles.add(existedList.get(i));
            }
        }
        // When a "<name>.temp" entry exists, the name is reused unchanged, so the request points
        // at the same target as the partial download.
        if (existedList.contains((fileName + ".temp"))) {
            download = fileName;
        } else {
            if (existingFiles.size() > 0) {
                // For example, "clip.mp4" with "clip.mp4" and "clip(1).mp4" present gives
                // "clip(2)" plus the MediaScanner extension. A number still in use (an earlier
                // copy was deleted, so the count repeats one) moves on to the next free one.
                for (int num = existingFiles.size(); ; num++) {
                    download = stripExtension(fileName) + "(" + String.valueOf(num) + ")"
                            + new MediaScanner().getExtension(downloadObject);
                    if (!existedList.contains(download)) break;
                }
            } else {
                download = fileName;
            }
        }
        return download;
    }

    public final String stripExtension(String str) {
        // Names containing ".3gpp" or ".webm" lose their last 5 characters, and all others lose 4.
        // For example, "clip.webm" becomes "clip" and "clip.mp4" becomes "clip".
        if (str.contains(".3gpp") || str.contains(".webm")) {
            return str.substring(0, str.length() - 5);
        }
        return str.substring(0, str.length() - 4);
    }
}

/*
 * Handles the start broadcast for a download, which carries a DownloadObject under
 * "download_object" plus the file's length and download time. It writes the broadcast's id into
 * the activity's current download. Then it sends the same zero-progress update two ways: straight
 * to the fragment behind activity.queueCallback, and through App.liveStateData for any other
 * observer.
 */
package app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.example.savefromNew.App;
import com.example.savefromNew.activity.MainActivity;

import app.browser.ProcessingFilesFragment;
import app.model.DownloadObject;
import app.model.DownloadedLiveDataObject;

/**
 * Reports a download start as 0 percent to the processing fragment and to App.liveStateData.
 * Before that, it copies the broadcast's id onto activity.currentDownload.
 */
public class DownloadStartReceiver extends BroadcastReceiver {

    public final MainActivity activity;

    public DownloadStartReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any exception, such as a failed cast, is swallowed and leaves the UI unchanged.
        try {
            DownloadObject downloadObject = intent.getParcelableExtra("download_object");
            // Nothing happens without a download object or a current download.
            if (downloadObject == null || activity.currentDownload == null) return;
            activity.currentDownload.id = downloadObject.id;
            MainActivity.QueueCallback downloadTabController = activity.queueCallback;
            // title is passed in the URL slot and name in the page title slot.
            String downloadUrl = downloadObject.title;
            boolean isVideoDownload = downloadObject.noAudio;
            String videoPageTitle = downloadObject.name;
            // The extra key is spelled "file_lenght", and the sender must use that exact spelling;
            // missing extras give a length of 0 and a time of 1.
            long length = intent.getLongExtra("file_lenght", 0);
            long downloadTime = intent.getLongExtra("file_download_time", 1);
            // If queueCallback is null, the cast succeeds and updateProgress throws
            // NullPointerException; any other type throws ClassCastException. The catch ends both,
            // before liveStateData is posted.
            ProcessingFilesFragment fragment = (ProcessingFilesFragment) downloadTabController;
            fragment.updateProgress(0, downloadUrl, isVideoDownload, videoPageTitle, length, downloadTime, downloadObject);
            // postValue may be called off the main thread. If several posts land before it runs,
            // observers see only the last.
            App.liveStateData.postValue(
                    new DownloadedLiveDataObject(
                            0,
                            downloadObject.title,
                            intent.getLongExtra("file_lenght", 0),
                            intent.getLongExtra("file_download_time", 1),
                            downloadObject
                    )
            );
        } catch (Exception ignored) {
        }
    }
}

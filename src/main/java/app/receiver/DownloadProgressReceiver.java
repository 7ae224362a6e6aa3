/*
 * Turns each download progress broadcast into a percent and sends it two ways: straight into the
 * processing fragment held as the activity's queueCallback, and through App.liveStateData for
 * observers. postValue may be called off the main thread and delivers only the latest value if
 * several arrive before it runs.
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

public class DownloadProgressReceiver extends BroadcastReceiver {
    public final MainActivity activity;

    public DownloadProgressReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int count = intent.getIntExtra("count", 0);

        long length = intent.getLongExtra("file_lenght", 1);
        DownloadObject downloadObject = intent.getParcelableExtra("download_object");

        MainActivity.QueueCallback downloadTabController = activity.queueCallback;
        // count is multiplied by 100 as an int, then divided by the length in KiB and truncated.
        // Example: count 300 and length 1,000,000 give 976.5625, so 30000 / 976.5625 = 30.72 and
        // the percent is 30.
        int downloadPercent = (int) (count * 100 / (length / 1024.0F));

        String downloadUrl = downloadObject.title;
        boolean isVideoDownload = downloadObject.noAudio;
        String videoPageTitle = downloadObject.name;
        long downloadSize = length;
        long downloadTime = intent.getLongExtra("file_download_time", 1);
        ProcessingFilesFragment fragment = (ProcessingFilesFragment) downloadTabController;
        fragment.updateProgress(downloadPercent, downloadUrl, isVideoDownload, videoPageTitle, downloadSize, downloadTime, downloadObject);
        App.liveStateData.postValue(
                new DownloadedLiveDataObject(
                        downloadPercent,
                        downloadObject.title,
                        length,
                        intent.getLongExtra("file_download_time", 1),
                        downloadObject
                )
        );
    }
}

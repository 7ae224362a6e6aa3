/*
 * Bridges a finished-download broadcast to three places: the processing fragment held as the
 * activity's queueCallback, the Room notification table with RetentionScheduler, and the
 * activity's queue. The insert uses the generated DAO's database and insertion adapter directly,
 * so it does its own transaction handling.
 */
package app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.example.savefromNew.App;
import com.example.savefromNew.activity.MainActivity;
import com.example.savefromNew.room.AppDatabase;

import app.analytics.RetentionScheduler;
import app.browser.ProcessingFilesFragment;
import d.a.a.dao.FileRecordDaoImpl;
import d.a.a.dao.FileRecordDao;
import app.model.DownloadObject;
import app.model.FileRecord;

import java.util.Random;

/**
 * Handles a finished download. It reports 100 percent, stores one notification record per file
 * path and schedules its alarm, then raises the finished-files badge and starts the next queued download.
 */
public class DownloadCompleteReceiver extends BroadcastReceiver {
    public final MainActivity activity;

    public DownloadCompleteReceiver(MainActivity activity) {
        this.activity = activity;
    }

    public void onReceive(Context context, Intent intent) {
        // The "download_object" extra is required, and queueCallback must be a
        // ProcessingFilesFragment, or this method throws.
        DownloadObject downloadObject = intent.getParcelableExtra("download_object");
        MainActivity.QueueCallback downloadTabController = activity.queueCallback;
        String downloadUrl = downloadObject.title;
        boolean isVideoDownload = downloadObject.noAudio;
        String videoPageTitle = downloadObject.name;
        // Missing extras give a length of 0 and a download time of 1.
        long length = intent.getLongExtra("file_lenght", 0);
        long downloadTime = intent.getLongExtra("file_download_time", 1);
        ProcessingFilesFragment fragment = (ProcessingFilesFragment) downloadTabController;
        fragment.updateProgress(100, downloadUrl, isVideoDownload, videoPageTitle, length, downloadTime, downloadObject);
        MainActivity mainActivity = activity;
        if (mainActivity == null) {
            throw null;
        }
        AppDatabase database = App.instance.database;
        String downloadedFilePath = downloadObject.title;
        FileRecordDao dao = database.fileLocalNotificationDao();
        if (downloadedFilePath != null) {
            FileRecordDaoImpl downloadDao = (FileRecordDaoImpl) dao;
            // An existing record for the same path skips both the insert and the scheduling, so
            // repeated broadcasts for one file set up one alarm.
            if (downloadDao.findByFileName(downloadedFilePath) == null) {
                Random random = new Random();
                // The random code, which may be negative, is stored in the record and passed to
                // RetentionScheduler, so the same value ties the row to its alarm.
                int requestCode = random.nextInt();
                FileRecord fileRecord = new FileRecord(downloadedFilePath, 66352, requestCode, 1L);
                // If the insert throws, endTransaction runs without setTransactionSuccessful and
                // the insert is rolled back. The scheduling below is then skipped because the
                // exception propagates.
                downloadDao.__db.assertNotSuspendingTransaction();
                downloadDao.__db.beginTransaction();
                try {
                    downloadDao.__insertionAdapterOfFileRecord.insert(fileRecord);
                    downloadDao.__db.setTransactionSuccessful();
                } finally {
                    downloadDao.__db.endTransaction();
                }
                RetentionScheduler retentionScheduler = new RetentionScheduler(mainActivity, requestCode);
                retentionScheduler.scheduleNotification(retentionScheduler.context, true, 66352, downloadedFilePath, 1L);
            }
        }
        // These run whether or not a record was added: the badge first, then the next queued
        // download.
        activity.onHomeShown();
        activity.processDownloadQueue();
    }
}

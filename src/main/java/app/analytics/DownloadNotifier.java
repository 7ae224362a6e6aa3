/*
 * Drives the status-bar notification for one download. buildNotification creates the shared
 * builder and must run first, because updateProgress and showCancelledNotification return without
 * doing anything while builder is null. Both later calls post under the same id, 2355, so each
 * progress update or the cancelled notice replaces the one shown before it. buildNotification and
 * updateProgress also set the download-in-progress flag in the "shared_prefs_events" preferences,
 * which NetworkChangeReceiver reads when connectivity changes. createOpenFileIntent separately
 * wraps a view intent for a file in the DownloadHelper folder.
 */
package app.analytics;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Environment;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.FileProvider;

import com.example.savefromNew.App;
import com.savefrom.gp.R;

import java.io.File;

import app.model.DownloadObject;

public class DownloadNotifier {

    /**
     * Shown in full as the cancelled notice's title, and shortened for the title in
     * buildNotification.
     */
    public String fileName;
    public DownloadObject download;

    public AnalyticsTracker tracker;
    public NotificationCompat.Builder builder;
    public Context context;
    public SharedPreferences prefs;

    public DownloadNotifier(Context context , DownloadObject download, String fileName){
        this.context = context;
        this.download = download;

        this.fileName = fileName;

        tracker = new AnalyticsTracker(context, App.preferenceManager);
        // Same preferences file that NetworkChangeReceiver, PlayerControls and TimerUpdater read,
        // so flags written here are visible to them.
        prefs = context.getSharedPreferences("shared_prefs_events", Context.MODE_PRIVATE);

    }

	public final PendingIntent createOpenFileIntent(String type, String downloadFileName) {
		// The file is looked up by name under external storage's DownloadHelper folder, so
		// downloadFileName must be a bare name relative to that folder.
		File existingFile = new File(Environment.getExternalStorageDirectory() + "/DownloadHelper/" + downloadFileName);

		Intent openFileIntent;

		// A content URI from the FileProvider authority is passed instead of a raw file path, and
		// the read-grant flag lets the app that handles the view intent open it.
		openFileIntent = new Intent(Intent.ACTION_VIEW,
				FileProvider.getUriForFile(context, "com.savefrom.gp.provider", existingFile));
		openFileIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

		// setDataAndType resets the data to the same URI and also attaches the MIME type, which
		// setData alone would clear.
		openFileIntent.setDataAndType(
				FileProvider.getUriForFile(context, "com.savefrom.gp.provider", existingFile), type);

		return PendingIntent.getActivity(
				context, 0, openFileIntent, 0);
	}

    public Notification buildNotification() {

        builder = new NotificationCompat.Builder(context, "notif_channel_vdp_local_notif");

        String sn =  fileName;
        // Names longer than 14 characters keep their first 15 and get "..." plus MediaScanner's
        // extension for the download. For example, "my_holiday_video_2.mp4" (22 characters)
        // becomes "my_holiday_vide..." followed by that extension.
        if ( sn.length() > 14 ) {
            sn = sn.substring(0, 15) + "..." + new MediaScanner().getExtension(download);
        }

        builder.setContentTitle(sn)
                .setContentText(context.getResources().getString(R.string.download_in_progress))
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), android.R.drawable.stat_sys_download))
                .setPriority(Notification.PRIORITY_LOW);
        // Both flags go through one editor, so the single apply() on the second put commits them
        // together.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("dont_open_videodownloaderpro_directory", true);
        editor.putBoolean("shared_prefs_is_download_in_progress", true).apply();
        return builder.build();
    }

	public void showCancelledNotification(NotificationManagerCompat notificationManager) {
    	// Without a prior buildNotification there is nothing to update, so the call is ignored.
    	if(builder == null){
    		return;
		}

        // setProgress(0, 0, false) removes the progress bar, and auto-cancel lets a tap dismiss
        // the notice.
        builder.setContentText(context.getResources().getString(R.string.download_canceled))
                .setProgress(0, 0, false)
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setContentTitle(fileName)
                .setAutoCancel(true);
        notificationManager.notify(2355, builder.build());
    }

    public void updateProgress(long max, int progress, NotificationManagerCompat notificationManager) {
    	if(builder == null){
    		return;
		}

        // max is divided by 1024 before the int cast, so progress must be given on that same
        // scale. For example, a max of 2,048,000 gives a bar of 2000 steps, and a progress of 1000
        // shows it half full.
        builder.setProgress((int) (max / 1024), progress, false);
        notificationManager.notify(2355, builder.build());

        // The flags are rewritten on every update, so they are set again even if something cleared
        // them during the download.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("dont_open_videodownloaderpro_directory", true);
        editor.putBoolean("shared_prefs_is_download_in_progress", true).apply();
    }
}

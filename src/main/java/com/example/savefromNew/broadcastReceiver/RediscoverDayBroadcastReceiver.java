/*
 * Asks a FileScanner for files matching the current time under a storage root. When more than two
 * are reported, it posts a low-priority notification whose tap opens MainActivity with the
 * "rediscover" action and the found entries' versionName strings. The channel set-up, id 1 and tap
 * flags match the other receivers here, so this post replaces whatever notification id 1 currently
 * shows.
 */
package com.example.savefromNew.broadcastReceiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.example.savefromNew.activity.MainActivity;
import com.savefrom.gp.R;

import app.analytics.FileScanner;
import app.model.AppInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class RediscoverDayBroadcastReceiver extends BroadcastReceiver {
    public NotificationManagerCompat notificationManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        FileScanner fileScanner = new FileScanner();
        long todayTimeInMillis = System.currentTimeMillis();
        // The scan root climbs two levels above the external storage directory and appends a
        // slash; for example /storage/emulated/0 yields /storage/.
        File file = new File(Environment.getExternalStorageDirectory().getParentFile().getParentFile() + "/");
        // Results are read afterwards from the foundFiles field, so this call must come before
        // that read.
        fileScanner.findFilesOnDate(file, todayTimeInMillis);
        ArrayList<AppInfo> selectedList = fileScanner.foundFiles;
        // Only notify when more than two files were found for this day
        if (selectedList.size() > 2) {
            HashMap<String, Bitmap> thumbnails = new HashMap<>();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_LOW;
                NotificationChannel mChannel = new NotificationChannel(
                        "notif_channel_vdp_local_notif", "System notification", importance);
                NotificationManager mNotificationManager =
                        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                mNotificationManager.createNotificationChannel(mChannel);
            }
            // The field is reassigned on each qualifying broadcast before use; the local alias is
            // what posts the notification.
            notificationManager = NotificationManagerCompat.from(context);
            NotificationManagerCompat mNotificationManager = notificationManager;
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(context, "notif_channel_vdp_local_notif");
            Intent contentIntent = new Intent(context, MainActivity.class);
            contentIntent.setAction("rediscover");
            contentIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            ArrayList<String> imageFiles = new ArrayList<>();
            for (AppInfo info : selectedList) {
                imageFiles.add(info.versionName);
            }
            // ArrayList<String> has no dedicated putExtra overload, so the list travels as a
            // Serializable extra under "images", alongside state code 363421.
            contentIntent.putExtra("images", imageFiles);
            contentIntent.putExtra("local_notif_state", 363421);
            // With request code 0 and the fixed "rediscover" action, a later post updates the
            // extras of the same pending intent rather than creating another.
            PendingIntent mContentIntent = PendingIntent.getActivity(context, 0, contentIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentText(context.getResources().getString(R.string.rediscover_this_day_1_year_ago))
                    .setContentIntent(mContentIntent)
                    .setSmallIcon(R.drawable.ic_splash_logo)
                    .setAutoCancel(true)
                    .setPriority(Notification.PRIORITY_LOW);
            mNotificationManager.notify(1, mBuilder.build());
        }
    }
}

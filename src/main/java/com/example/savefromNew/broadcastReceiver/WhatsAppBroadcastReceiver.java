/*
 * Scans the WhatsApp Images folder under external storage for non-directory files modified within
 * the last hour. When at least one turns up, it posts a low-priority notification that opens
 * MainActivity with the "whats_app" action. Matches are wrapped as AppInfo objects and skipped
 * when the list already contains an equal one, and only their versionName strings reach the
 * intent. Posting under id 1 on the shared channel replaces any notification the other receivers
 * here have shown.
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

import app.model.AppInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class WhatsAppBroadcastReceiver extends BroadcastReceiver {
    public NotificationManagerCompat notificationManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Concatenating with "" turns the File into its path string, which is used below to cut
        // that prefix off each match.
        String basePath = "" + Environment.getExternalStorageDirectory();
        ArrayList<AppInfo> whatsAppNotifFiles = new ArrayList<>();
        ArrayList<AppInfo> finalList = new ArrayList<>();
        long nowInMillis = System.currentTimeMillis();
        long lastHourMillis = nowInMillis - 3600000L;
        String[] whatsAppFileNames = new String[]{"/WhatsApp/Media/WhatsApp Images"};

        File pathFile;
        // Collect images modified within the last hour
        for (String s : whatsAppFileNames) {
            pathFile = new File(Environment.getExternalStorageDirectory() + s);
            // listFiles returns null when the folder is missing or unreadable, and the null check
            // turns that case into an empty scan.
            File fileList[] = pathFile.listFiles();
            if (fileList != null)
                for (int i = 0; i < fileList.length; i++) {
                    // The window is exclusive at both ends and subfolders are not entered. For
                    // example, with now at 10,000,000 ms, files stamped 6,400,001 through
                    // 9,999,999 ms qualify, while one stamped exactly now or exactly an hour
                    // earlier is skipped.
                    if (!fileList[i].isDirectory() && fileList[i].lastModified() > lastHourMillis && fileList[i].lastModified() < nowInMillis) {
                        // The fourth argument drops the storage root and its separator. With root
                        // /storage/emulated/0, the path
                        // /storage/emulated/0/WhatsApp/Media/WhatsApp Images/a.jpg becomes
                        // WhatsApp/Media/WhatsApp Images/a.jpg.
                        AppInfo appInfo = new AppInfo(fileList[i].getName(), fileList[i].lastModified(), fileList[i].getPath(), fileList[i].getPath().substring(basePath.length() + 1), "none", 0, 0, null);
                        if (!whatsAppNotifFiles.contains(appInfo)) {
                            whatsAppNotifFiles.add(appInfo);
                        }
                    }
                }
        }
        // A single match is enough to notify.
        if (whatsAppNotifFiles.size() != 0) {

            HashMap<String, Bitmap> thumbnails = new HashMap<>();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_LOW;
                NotificationChannel mChannel = new NotificationChannel(
                        "notif_channel_vdp_local_notif", "System notification", importance);
                NotificationManager mNotificationManager =
                        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                mNotificationManager.createNotificationChannel(mChannel);
            }
            notificationManager = NotificationManagerCompat.from(context);
            NotificationManagerCompat mNotificationManager = notificationManager;
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(context, "notif_channel_vdp_local_notif");
            Intent contentIntent = new Intent(context, MainActivity.class);
            contentIntent.setAction("whats_app");
            contentIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            ArrayList<String> imageFiles = new ArrayList<>();
            for (AppInfo info : whatsAppNotifFiles) {
                imageFiles.add(info.versionName);
            }
            // The list goes as a Serializable extra under "image_paths", with state code 798234
            // added beside it.
            contentIntent.putExtra("image_paths", imageFiles);
            contentIntent.putExtra("local_notif_state", 798234);

            PendingIntent mContentIntent = PendingIntent.getActivity(context, 0, contentIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            mBuilder.setContentText(context.getResources().getString(R.string.whats_app_new_images))
                    .setContentIntent(mContentIntent)
                    .setSmallIcon(R.drawable.ic_splash_logo)
                    .setAutoCancel(true)
                    .setPriority(Notification.PRIORITY_LOW);
            mNotificationManager.notify(1, mBuilder.build());
        }
    }
}

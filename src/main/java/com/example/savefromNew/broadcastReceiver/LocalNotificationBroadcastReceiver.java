/*
 * Posts a low-priority local notification whose tap target depends on the "local_notif_time_stamp"
 * extra. A positive time stamp opens MainActivity with the message as the intent action and, for
 * recognized "local_notif_state" codes, also passes the state and file name. Any other time stamp
 * opens MainActivity with the "retention" action alone. Both paths post under id 1 on the
 * "notif_channel_vdp_local_notif" channel, as the other receivers here do, so each post replaces
 * whatever notification that id currently shows.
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

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.example.savefromNew.activity.MainActivity;
import com.savefrom.gp.R;

import java.util.HashMap;

public class LocalNotificationBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        HashMap<String, Bitmap> thumbnails = new HashMap<>();
        // Channels exist only from Android O. Registering an id that already exists adds no second
        // channel, so repeating this on every broadcast keeps a single channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel mChannel = new NotificationChannel(
                    "notif_channel_vdp_local_notif", "System notification", importance);
            NotificationManager mNotificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.createNotificationChannel(mChannel);
        }
        NotificationManagerCompat mNotificationManager = NotificationManagerCompat.from(context);
        // A missing extra reads as -1. So a missing, zero or negative time stamp goes to the
        // retention branch, while 1 or any epoch-millis value comes here.
        if (intent.getLongExtra("local_notif_time_stamp", -1) >= 1) {
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(context, "notif_channel_vdp_local_notif");

            Intent contentIntent = new Intent(context, MainActivity.class);
            // PendingIntent matching compares actions but not extras. Each distinct message
            // therefore gets its own pending intent, while a repeated message reuses one whose
            // extras FLAG_UPDATE_CURRENT below overwrites.
            contentIntent.setAction(intent.getStringExtra("local_notif_message"));
            // If MainActivity is already in the task, the activities above it are cleared. That
            // instance then receives this intent through onNewIntent instead of a new instance
            // launching.
            contentIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Forward the notification state and file name to the activity
            switch (intent.getIntExtra("local_notif_state", 0)) {
                // A missing state reads as 0 and matches no case, which leaves only the action.
                // This case is the only one that also forwards the time stamp.
                case 9462:
                    contentIntent.putExtra("local_notif_state", 9462);
                    contentIntent.putExtra("local_notif_file_name", intent.getStringExtra("local_notif_file_name"));
                    contentIntent.putExtra("local_notif_time_stamp", intent.getLongExtra("local_notif_time_stamp", 0));
                    break;
                case 66352:
                    contentIntent.putExtra("local_notif_state", 66352);
                    contentIntent.putExtra("local_notif_file_name", intent.getStringExtra("local_notif_file_name"));
                    break;
                case 67322:
                    contentIntent.putExtra("local_notif_state", 67322);
                    contentIntent.putExtra("local_notif_file_name", intent.getStringExtra("local_notif_file_name"));
                    break;
                // Both codes reach the activity as 673722.
                case 126712:
                case 673722:
                    contentIntent.putExtra("local_notif_state", 673722);
                    contentIntent.putExtra("local_notif_file_name", intent.getStringExtra("local_notif_file_name"));
                    break;
            }
            PendingIntent mContentIntent = PendingIntent.getActivity(context, 0, contentIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            // setPriority ranks the notification only before Android O, where channels don't
            // exist. Auto-cancel dismisses the notification when it is tapped.
            mBuilder.setContentText(intent.getStringExtra("local_notif_message"))
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(intent.getStringExtra("local_notif_message")))
                    .setContentIntent(mContentIntent)
                    .setSmallIcon(R.drawable.ic_splash_logo)
                    .setAutoCancel(true)
                    .setPriority(Notification.PRIORITY_LOW);
            mNotificationManager.notify(1, mBuilder.build());
        } else {
            // Without a time stamp the notification opens the app as a retention reminder
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(context, "notif_channel_vdp_local_notif");

            Intent contentIntent = new Intent(context, MainActivity.class);
            contentIntent.setAction("retention");
            // This intent carries no flags and no extras, so the activity receives only the
            // retention action.
            PendingIntent mContentIntent = PendingIntent.getActivity(context, 0, contentIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            mBuilder.setContentText(intent.getStringExtra("local_notif_message"))
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(intent.getStringExtra("local_notif_message")))
                    .setContentIntent(mContentIntent)
                    .setSmallIcon(R.drawable.ic_splash_logo)
                    .setAutoCancel(true)
                    .setPriority(Notification.PRIORITY_LOW);
            mNotificationManager.notify(1, mBuilder.build());
        }
    }
}

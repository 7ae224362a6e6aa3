/*
 * Reacts to connectivity broadcasts by pausing, offering or resuming a download. When neither
 * Wi-Fi nor mobile data is connected and a download is flagged in progress, it records "no
 * connection" and broadcasts a stop request. When mobile data is up and the stored connection type
 * is 1, it posts a notification whose action opens MainActivity to resume. Otherwise, with any
 * connection, it broadcasts a resume for the file name saved after a network error and clears that
 * name. All state lives in the "shared_prefs_events" preferences, which DownloadNotifier writes.
 */
package app.network;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.example.savefromNew.activity.MainActivity;
import com.savefrom.gp.R;

import common.prefs.PreferenceManager;

public class NetworkChangeReceiver extends BroadcastReceiver {

    public NotificationManagerCompat notificationManager;
    private static final String CHANNEL_ID = "notif_channel_vdp_local_notif";
    private static final int NOTIFICATION_ID = 57831;

    private static final String NOTIFICATION_RECEIVING_INTENT = "action_resume_download";
    private static final int NOTIFICATION_ACTION_CODE = 745234;

    public SharedPreferences prefs;

    @Override
    public void onReceive(Context context, Intent intent) {

        //a) check for available network
        //b) check if a download is in progress
        //c) If there is no network - stop the download

        prefs = context.getSharedPreferences("shared_prefs_events", Context.MODE_PRIVATE);

        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo wifiNetInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobNetInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // Each network counts as connected only if its info is non-null and reports a connection.
        boolean isWifiConnected = wifiNetInfo != null && wifiNetInfo.isConnected();
        boolean isMobileConnected = false;
        if(mobNetInfo != null){
            isMobileConnected = mobNetInfo.isConnected();
        }

        boolean isDownloadInProgress = prefs.getBoolean("shared_prefs_is_download_in_progress",false);

        // The download flag is the one set by DownloadNotifier. Without it, a lost connection
        // falls through, the "none" flag is cleared, and neither branch below runs.
        if(!isWifiConnected && !isMobileConnected && isDownloadInProgress){
            prefs.edit().putBoolean("type_of_network_connection_none", true).apply();
            Intent intentSoftAbort = new Intent("intent_filter_broadcast_stop_download");
            context.sendBroadcast(intentSoftAbort);
            return;
        }

        // This is reached only while some connection exists, or while no download is flagged.
        PreferenceManager.putBoolean(prefs, "type_of_network_connection_none", false);

        int connectionPrior = prefs.getInt("type_of_network_connection", 0);

        // The mobile-data prompt takes precedence over the automatic resume, so in this case the
        // saved file name is left in place.
        if(isMobileConnected && connectionPrior == 1){
            // Ask the user before resuming the download over mobile data
            notificationManager = NotificationManagerCompat.from(context);

            // Notifications on Android O and later need a channel, and creating one with an
            // existing id does not duplicate it.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String CHANNEL_DESCRIPTION = "System notification";
                int importance = NotificationManager.IMPORTANCE_LOW;
                NotificationChannel nc = new NotificationChannel(CHANNEL_ID, CHANNEL_DESCRIPTION, importance);
                NotificationManager mNotificationManager =
                        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                mNotificationManager.createNotificationChannel(nc);
            }

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);


            Intent resumeDownloadIntent = new Intent(context, MainActivity.class);
            resumeDownloadIntent.setAction(NOTIFICATION_RECEIVING_INTENT);
            resumeDownloadIntent.putExtra("local_notif_state", NOTIFICATION_ACTION_CODE);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses any matching pending intent and
            // replaces its extras with the ones set here.
            PendingIntent pendingResumeDownloadIntent = PendingIntent.getActivity(context, 0,
                    resumeDownloadIntent, PendingIntent.FLAG_UPDATE_CURRENT);


            builder.setContentText(context.getResources().getString(R.string.resume_download))
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(context.getResources().getString(R.string.resume_download)))
                    .setSmallIcon(R.drawable.ic_splash_logo)
                    .setAutoCancel(true)
                    .setPriority(Notification.PRIORITY_LOW)
                    .addAction(R.drawable.ic_arrow_right_primary_color, context.getResources().getString(R.string.continue_download),
                            pendingResumeDownloadIntent);

            // The fixed id means a repeated prompt replaces the previous one instead of stacking.
            notificationManager.notify(NOTIFICATION_ID, builder.build());
        } else if (isWifiConnected || isMobileConnected){
            String lastFileName = prefs.getString("file_name_after_network_error", null);
            if(lastFileName != null){
                // Resume the download that was interrupted by the network loss
                Intent downloadCompleteIntent = new Intent("intent_filter_broadcast_resume_download");
                downloadCompleteIntent.putExtra("file_name", lastFileName);
                context.sendBroadcast(downloadCompleteIntent);
            }
            // Putting null removes the key, so a saved name triggers at most one resume broadcast,
            // and the key is cleared even when no name was stored.
            prefs.edit().putString("file_name_after_network_error", null).apply();
        }
    }
}

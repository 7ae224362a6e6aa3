/*
 * Receives Firebase Cloud Messaging messages and turns those that carry a notification payload
 * into a system notification. The notification uses the payload's title and body. When the payload
 * names an image URL, the image is downloaded by getBitmapFromURL and set as the large icon.
 * Messages with only a data payload produce nothing.
 */
package com.example.savefromNew.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.savefrom.gp.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

public class FCMService extends FirebaseMessagingService {

    /**
     * Builds a notification only when the message carries a notification payload. Otherwise the
     * method ends after the data payload is read.
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        // collect the data payload of the message
        message.getData().size();
        if (message.getNotification() != null) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // The channel is needed from Android O, and its id must match the one passed to the
            // builder below.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel("com.inc_3205.vdpfilemanager", "VDP news", NotificationManager.IMPORTANCE_DEFAULT);
                channel.setDescription("FCM notification");
                notificationManager.createNotificationChannel(channel);
            }

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "com.inc_3205.vdpfilemanager");

            Uri uri = message.getNotification().getImageUrl();
            if (uri != null) {
                builder.setDefaults(NotificationCompat.DEFAULT_ALL)
                        .setWhen(System.currentTimeMillis())
                        .setSmallIcon(R.drawable.ic_splash_logo)
                        .setLargeIcon(getBitmapFromURL(uri.toString()))
                        .setContentTitle(message.getNotification().getTitle())
                        .setContentText(message.getNotification().getBody())
                        .setContentInfo("Content info");
            } else {
                builder.setDefaults(NotificationCompat.DEFAULT_ALL)
                        .setWhen(System.currentTimeMillis())
                        .setSmallIcon(R.drawable.ic_splash_logo)
                        .setContentTitle(message.getNotification().getTitle())
                        .setContentText(message.getNotification().getBody())
                        .setContentInfo("Content info");
            }

            // A random id keeps each message from replacing the previous notification. Two
            // messages can still collide if the same number comes up twice.
            notificationManager.notify(new Random().nextInt(), builder.build());
        }
    }

    /**
     * Downloads and decodes an image from src. Any IOException, including a malformed URL, gives
     * null, and decodeStream also returns null for data it cannot decode. The stream is closed
     * before the connection is disconnected in the finally block.
     */
    private static Bitmap getBitmapFromURL(String src) {
        try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url
                    .openConnection();
            try {
                connection.setDoInput(true);
                connection.connect();
                try (InputStream in = connection.getInputStream()) {
                    return BitmapFactory.decodeStream(in);
                }
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            return null;
        }
    }
}

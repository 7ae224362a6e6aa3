/*
 * Firebase messaging service that turns each incoming message carrying a notification payload into
 * a local notification. On Android O and later it first registers a default-importance channel,
 * then builds a notification on that channel with the app icon, title and body. If the payload has
 * an image URL, the image is downloaded and decoded on the calling thread and set as the large
 * icon. Messages without a notification payload are ignored, and each notification is posted under
 * a random id.
 */
package com.example.savefromNew.common.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.savefrom.gp.R

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.Random

import androidx.core.app.NotificationCompat

class FCMService : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        if (remoteMessage.notification != null) {
            val notificationManager =
                getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            var builder: NotificationCompat.Builder
            // Channels exist only from Android O; re-creating a channel with an existing id does
            // not add a second one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val name = "VDP news"
                val descriptionText = "FCM notification"
                val importance = NotificationManager.IMPORTANCE_DEFAULT
                val mChannel =
                    NotificationChannel("com.inc_3205.vdpfilemanager", name, importance)
                mChannel.description = descriptionText

                notificationManager.createNotificationChannel(mChannel)
            }
            // The id must match the channel created above, or on Android O and later the
            // notification is not shown.
            builder = NotificationCompat.Builder(this, "com.inc_3205.vdpfilemanager")
            val remoteMessageNotification = remoteMessage.notification
            val url =remoteMessageNotification!!.imageUrl
            if (url != null) {
                //create notification
                builder.setDefaults(NotificationCompat.DEFAULT_ALL)
                builder.setWhen(System.currentTimeMillis())
                builder.setSmallIcon(R.drawable.ic_splash_logo)

                //Init notification image
                val urls = remoteMessage.notification!!.imageUrl.toString()
                var oImage: Bitmap? = null
                // A failed connection or read throws IOException, which leaves oImage null, so the
                // notification is still posted but without a large icon.
                try {
                    val url = URL(urls)
                    val conn = url.openConnection() as HttpURLConnection
                    try {
                        conn.setDoInput(true)
                        conn.connect()
                        val iSteam = conn.inputStream
                        oImage = iSteam.use { BitmapFactory.decodeStream(it) }
                    } finally {
                        conn.disconnect()
                    }
                } catch (e: IOException) {
                }
                builder.setLargeIcon(oImage)
                //end init notification image

                builder.setContentTitle(remoteMessage.notification!!.title)
                builder.setContentText(remoteMessage.notification!!.body)
                builder.setContentInfo("Content info")
            } else {
                //create notification
                builder.setDefaults(NotificationCompat.DEFAULT_ALL)
                builder.setWhen(System.currentTimeMillis())
                builder.setSmallIcon(R.drawable.ic_splash_logo)

                builder.setContentTitle(remoteMessage.notification!!.title)
                builder.setContentText(remoteMessage.notification!!.body)
                builder.setContentInfo("Content info")
            }
            // A random id keeps separate messages as separate notifications; two messages drawing
            // the same id would replace one another.
            notificationManager.notify(Random().nextInt(), builder.build())
        }
    }
}

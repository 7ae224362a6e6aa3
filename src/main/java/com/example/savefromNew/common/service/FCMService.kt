package com.example.savefromNew.common.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.savefrom.gp.R

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.Random

import k.j.c.k_2

class FCMService : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        if (remoteMessage.g() != null) {
            val notificationManager =
                getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            var builder: k_2
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val name = "VDP news"
                val descriptionText = "FCM notification"
                val importance = NotificationManager.IMPORTANCE_DEFAULT
                val mChannel =
                    NotificationChannel("com.inc_3205.vdpfilemanager", name, importance)
                mChannel.description = descriptionText

                notificationManager.createNotificationChannel(mChannel)
            }
            builder = k_2(this, "com.inc_3205.vdpfilemanager")
            val remoteMessageNotification = remoteMessage.g()
            val url =remoteMessageNotification!!.c?.let { Uri.parse(it) }
            if (url != null) {
                //create notification
                builder.e(-1)
                builder.B.`when` = System.currentTimeMillis()
                builder.B.icon = R.drawable.ic_splash_logo

                //Init notification image
                val urls = remoteMessage.g()!!.c?.let { Uri.parse(it) }.toString()
                var oImage: Bitmap? = null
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
                builder.g(oImage)
                //end init notification image

                builder.d(remoteMessage.g()!!.a)
                builder.c(remoteMessage.g()!!.b)
                builder.i = k_2.b("Content info")
            } else {
                //create notification
                builder.e(-1)
                builder.B.`when` = System.currentTimeMillis()
                builder.B.icon = R.drawable.ic_splash_logo

                builder.d(remoteMessage.g()!!.a)
                builder.c(remoteMessage.g()!!.b)
                builder.i = k_2.b("Content info")
            }
            notificationManager.notify(Random().nextInt(), builder.a())
        }
    }
}

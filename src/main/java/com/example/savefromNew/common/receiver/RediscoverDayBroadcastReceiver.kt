/*
 * Runs a file search from two directory levels above external storage, passing the current time,
 * and posts a low-priority notification when the search finds more than two files. Tapping it
 * opens MainActivity with action rediscover, the found paths in the images extra and the fixed
 * state 363421. It uses the same channel and notification ID 1 as the other receivers here, so its
 * notification replaces theirs.
 */
package com.example.savefromNew.common.receiver

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Environment
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import app.main.core.data.search.FileSearchHelper
import com.example.savefromNew.main.MainActivity
import com.savefrom.gp.R
import java.io.File

class RediscoverDayBroadcastReceiver: BroadcastReceiver () {

	override fun onReceive (context: Context, intent: Intent) {
		val searchHelper = FileSearchHelper ()
		val currentTimeMillis = System.currentTimeMillis ()
		// The search root is the grandparent of the external storage directory, with a trailing
		// slash added.
		searchHelper.search (File ("${Environment.getExternalStorageDirectory().parentFile.parentFile}/"),
				currentTimeMillis)
		val searchItems = searchHelper.files

		// Two or fewer results post nothing; for example, three found files produce one
		// notification that carries three paths.
		if (searchItems.size > 2) {
			val videoData = HashMap<String, Any>()

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				val channelId = "notif_channel_vdp_local_notif"
				var channelName: String
				val mChannel: NotificationChannel
				val notificationManager = context.getSystemService (Context.NOTIFICATION_SERVICE) as NotificationManager
				channelName = "System notification"
				val importance = NotificationManager.IMPORTANCE_LOW

				mChannel = NotificationChannel (channelId, channelName, importance)
				notificationManager.createNotificationChannel (mChannel)
			}

			val notificationP: NotificationCompat.Builder
			val notificationId = 1
			val notificationManagedatetime = NotificationManagerCompat.from (context)

			var list = ArrayList<String> ()

			// Only each result's path is passed on, as a string list extra.
			for (i in 0 until searchItems.size) {
				list.add (searchItems[i].path)
			}

			notificationP = NotificationCompat.Builder (context, "notif_channel_vdp_local_notif")
			val resultIntent = Intent (context, MainActivity::class.java)
			resultIntent.action = "rediscover"
			resultIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
			resultIntent.putExtra ("images", list)
			resultIntent.putExtra ("local_notif_state", 363421)
			// Request code 0 with FLAG_UPDATE_CURRENT means that a later broadcast overwrites the
			// paths held by any pending intent already issued for this action.
			val result = PendingIntent.getActivity (context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT)
			notificationP.setContentTitle (context.resources.getString (R.string.rediscover_this_day_1_year_ago))

			notificationP.setContentIntent (result)

			notificationP.setSmallIcon (R.drawable.ic_splash_logo)
			notificationP.setAutoCancel (true)

			notificationP.priority = NotificationCompat.PRIORITY_LOW

			notificationManagedatetime.notify (notificationId, notificationP.build ())
		}
	}
}

/*
 * Posts a low-priority local notification when a broadcast arrives, using the message extra as
 * both title and expanded text, and opening MainActivity on tap. On Android O and later it first
 * registers the channel that the builder names. If the timestamp extra is at least 1, the tap
 * intent takes the message as its action and copies state-specific extras; otherwise it gets the
 * fixed action retention. Both branches post with ID 1, so a new notification replaces the
 * previous one with that ID.
 */
package com.example.savefromNew.common.receiver

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.example.savefromNew.main.MainActivity
import com.savefrom.gp.R

class LocalNotificationBroadcastReceiver: BroadcastReceiver () {

	override fun onReceive (context: Context, intent: Intent) {
		val data = HashMap<String, Any>()

		// Runs on every broadcast; the channel ID here must match the one passed to both builders
		// below, or the notification has no channel to post to.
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
		val minTimeStamp = 1L
		val notificationManagedatetime = NotificationManagerCompat.from (context)
		val notificationId = 1

		// A missing timestamp extra reads as -1, below the minimum of 1, so it takes the else
		// branch; a timestamp of 0 also goes there.
		if (intent.getLongExtra ("local_notif_time_stamp", -1L) >= minTimeStamp) {
			notificationP = NotificationCompat.Builder (context, "notif_channel_vdp_local_notif")
			val resultIntent = Intent (context, MainActivity::class.java)
			val info = intent.getStringExtra ("local_notif_message")
			val notStyle: NotificationCompat.BigTextStyle
			var result: PendingIntent

			resultIntent.action = info
			// CLEAR_TOP with SINGLE_TOP hands the intent to an existing MainActivity instead of
			// stacking a new one on top of it.
			resultIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
			val state = intent.getIntExtra ("local_notif_state", 0)

			// Each listed state forwards the file name. 126712 is forwarded as 673722, so both
			// reach MainActivity the same way. Only 9462 also forwards the timestamp, and any
			// other state adds no extras.
			when(state) {
				66352 -> {
					resultIntent.putExtra ("local_notif_state", 66352)
					resultIntent.putExtra ("local_notif_file_name", intent.getStringExtra ("local_notif_file_name"))
				}

				67322 -> {
					resultIntent.putExtra ("local_notif_state", 67322)
					resultIntent.putExtra ("local_notif_file_name", intent.getStringExtra ("local_notif_file_name"))
				}

				126712, 673722 -> {

					resultIntent.putExtra ("local_notif_state", 673722)
					resultIntent.putExtra ("local_notif_file_name", intent.getStringExtra ("local_notif_file_name"))
				}

				9462 -> {

					resultIntent.putExtra ("local_notif_state", 9462)
					resultIntent.putExtra ("local_notif_file_name", intent.getStringExtra ("local_notif_file_name"))
					// The default here is 0, but this branch runs only when the timestamp was at
					// least 1, so the real value is forwarded.
					resultIntent.putExtra ("local_notif_time_stamp", intent.getLongExtra ("local_notif_time_stamp", 0))
				}
			}

			// Pending intents that match in component and action share one record, and
			// FLAG_UPDATE_CURRENT overwrites that record's extras with these.
			result = PendingIntent.getActivity (context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT)
			notificationP.setContentTitle (intent.getStringExtra ("local_notif_message"))

			notStyle = NotificationCompat.BigTextStyle ()
			notStyle.bigText (intent.getStringExtra ("local_notif_message"))

			notificationP.setStyle (notStyle)

			notificationP.setContentIntent (result)

			notificationP.setSmallIcon (R.drawable.ic_splash_logo)
			notificationP.setAutoCancel (true)

			notificationP.priority = NotificationCompat.PRIORITY_LOW

			notificationManagedatetime.notify (notificationId, notificationP.build ())

		} else {
			notificationP = NotificationCompat.Builder (context, "notif_channel_vdp_local_notif")
			val resultIntent = Intent (context, MainActivity::class.java)
			val notStyle: NotificationCompat.BigTextStyle
			var result: PendingIntent

			// Without a valid timestamp, the tap intent carries only this fixed action, with no
			// flags or extras.
			resultIntent.action = "retention"

			result = PendingIntent.getActivity (context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT)
			notificationP.setContentTitle (intent.getStringExtra ("local_notif_message"))

			notStyle = NotificationCompat.BigTextStyle ()
			notStyle.bigText (intent.getStringExtra ("local_notif_message"))

			notificationP.setStyle (notStyle)

			notificationP.setContentIntent (result)

			notificationP.setSmallIcon (R.drawable.ic_splash_logo)
			notificationP.setAutoCancel (true)

			notificationP.priority = NotificationCompat.PRIORITY_LOW

			notificationManagedatetime.notify (notificationId, notificationP.build ())
		}
	}

}

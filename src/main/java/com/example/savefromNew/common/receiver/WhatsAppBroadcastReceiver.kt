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
import com.example.savefromNew.common.model.FileManagerItem
import com.example.savefromNew.main.MainActivity
import com.savefrom.gp.R
import java.io.File

class WhatsAppBroadcastReceiver: BroadcastReceiver () {

	companion object {
		/**
		 * The external storage path as text, read once when the companion is first used;
		 * findWhatsAppFiles cuts this prefix and the slash after it off each path.
		 */
		val storagePrefix = "" + Environment.getExternalStorageDirectory ()
	}

	/**
	 * Looks in the WhatsApp Images folder under external storage for files modified within the
	 * last hour. If any exist, it posts a low-priority notification whose tap opens MainActivity
	 * with their paths under image_paths and state 798234. Only the top level of the folder is
	 * searched, subfolders are skipped, and only each match's path is used.
	 */
	override fun onReceive (context: Context, intent: Intent) {
		val currentTimeMillis = System.currentTimeMillis ()
		val searchItems = findWhatsAppFiles (Environment.getExternalStorageDirectory ()
				.toString () + "/WhatsApp/Media/WhatsApp Images", currentTimeMillis)

		// An empty result, including one from a missing or unreadable folder, posts nothing.
		if (searchItems.isNotEmpty ()) {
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

			for (item in searchItems) {
				list.add (item.path)
			}

			notificationP = NotificationCompat.Builder (context, "notif_channel_vdp_local_notif")
			val resultIntent = Intent (context, MainActivity::class.java)
			resultIntent.action = "whats_app"
			resultIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
			resultIntent.putExtra ("image_paths", list)
			resultIntent.putExtra ("local_notif_state", 798234)
			// The fixed action whats_app keeps this pending intent apart from the other receivers'
			// ones, and notification ID 1 replaces any earlier notification with that ID.
			val result = PendingIntent.getActivity (context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT)
			notificationP.setContentTitle (context.resources.getString (R.string.whats_app_new_images))

			notificationP.setContentIntent (result)

			notificationP.setSmallIcon (R.drawable.ic_splash_logo)
			notificationP.setAutoCancel (true)

			notificationP.priority = NotificationCompat.PRIORITY_LOW

			notificationManagedatetime.notify (notificationId, notificationP.build ())
		}
	}

	// Files (not folders) in the directory changed within the last hour
	private fun findWhatsAppFiles (_rootDir: String, time: Long): Collection<FileManagerItem> {
		val rootDir = File (_rootDir)
		// listFiles returns null when the path is not a readable directory, and that case yields
		// an empty list.
		val files = rootDir.listFiles ()
		if (files == null) {
			return listOf ()
		}

		// The cutoff is one hour, 1000*60*60 = 3,600,000 ms. With time 10,000,000, a file modified
		// at 6,400,001 passes and one modified at 6,400,000 does not. With prefix
		// /storage/emulated/0 (19 characters), /storage/emulated/0/WhatsApp/x.jpg becomes
		// WhatsApp/x.jpg.
		val result = files
				.filterNot { it.isDirectory }
				.filter { it.lastModified () > time - 1000 * 60 * 60 }
				.map { FileManagerItem (it.name, it.lastModified (), it.path,
						it.path.substring (storagePrefix.length + 1), "none", 0L, 0L, null) }
		return result

	}
}

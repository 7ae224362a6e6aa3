/*
 * Shows each new title value in the player's video title (hiding the collapse button) or in its
 * audio title, depending on showControls. It then cancels the alarm of any stored local
 * notification for that file name and deletes the record, without scheduling a new one.
 */
package app.ui.player

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import app.location.ViewIds
import com.example.savefromNew.App
import com.example.savefromNew.activity.videoPlayer.VideoPlayerActivity
import com.example.savefromNew.broadcastReceiver.LocalNotificationBroadcastReceiver

internal class TitleObserver<T>(val activity: VideoPlayerActivity) : Observer<T> {

    override fun onChanged(t: T) {
        val path = t as String?
        if (activity.viewModel.showControls) {
            val videoTitle = activity.findViewById<View>(ViewIds.videoTitle) as TextView
            videoTitle.text = path
            val image_view_collapse_player =
                activity.findViewById<View>(ViewIds.image_view_collapse_player) as ImageView
            image_view_collapse_player.visibility = View.GONE
        } else {
            activity.findViewById<View>(ViewIds.audioTitle).let {
                val audioTitle = it as TextView
                audioTitle.text = path
            }
        }

        val context = activity
        val instance = App.instance
        val localNotificationDao = instance.database.fileLocalNotificationDao()
        val find = localNotificationDao.findByFileName(path)
        if (find != null) {
            // The stored height value is used as the request code; cancel only finds the alarm
            // whose PendingIntent was built with the same code and receiver intent.
            val id = find.height
            val intent = Intent(context, LocalNotificationBroadcastReceiver::class.java)
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val pendingIntent = PendingIntent
                .getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT)
            alarmManager.cancel(pendingIntent)
            // Cancelling with no matching alarm does nothing, and the record is deleted either
            // way.
            localNotificationDao.delete(find)
        }
    }
}

/*
 * Reacts to each new title value in the player. It shows the value in the video or audio title
 * view, then cancels and deletes any stored local notification for that file name. For a non-null
 * value it then stores a fresh record and schedules a new notification at showTime. The cancel
 * step finds the alarm by rebuilding the PendingIntent with the stored request code, and the
 * insert goes straight through the DAO's database inside a transaction.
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
import app.analytics.RetentionScheduler
import d.a.a.dao.FileRecordDaoImpl
import app.model.FileRecord
import com.example.savefromNew.App
import com.example.savefromNew.activity.videoPlayer.VideoPlayerActivity
import com.example.savefromNew.broadcastReceiver.LocalNotificationBroadcastReceiver
import java.util.Random

internal class NotificationTitleObserver<T>(val activity: VideoPlayerActivity, val showTime: Long): Observer<T> {

    override fun onChanged(t: T) {
        // The value is taken as a file path or name. showControls picks which view shows it, and
        // in the video case the collapse button is hidden.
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
            // The broadcast intent carries no extras, so the PendingIntent being cancelled matches
            // a registered one only when this request code is the same.
            val id = find.height
            val intent = Intent(context, LocalNotificationBroadcastReceiver::class.java)
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val pendingIntent = PendingIntent
                .getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT)
            alarmManager.cancel(pendingIntent)
            localNotificationDao.delete(find)
        }

        if (path != null) {
            // Пишем в бд запись об уведомлении
            val instance = App.instance
            val localNotificationDao = instance.database.fileLocalNotificationDao() as FileRecordDaoImpl
            val find = localNotificationDao.findByFileName(path)
            if (find == null) {
                // The new request code is any Int, negative included, drawn fresh each time.
                val id = Random().nextInt()
                val jobId = 9462
                val record = FileRecord(path, jobId, id, showTime)
                localNotificationDao.__db.assertNotSuspendingTransaction()
                localNotificationDao.__db.beginTransaction()
                // endTransaction in finally commits only when setTransactionSuccessful was
                // reached, so a failed insert leaves no record.
                try {
                    localNotificationDao.__insertionAdapterOfFileRecord.insert(record)
                    localNotificationDao.__db.setTransactionSuccessful()
                } finally {
                    localNotificationDao.__db.endTransaction()
                }

                val scheduler = RetentionScheduler(activity, id)

                // Планируем уведомление
                scheduler.scheduleNotification(
                    scheduler.context,
                    true,
                    jobId,
                    path,
                    showTime
                )
            }
        }
    }
}

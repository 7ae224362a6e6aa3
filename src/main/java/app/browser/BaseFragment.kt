/*
 * Gives browser fragments shared helpers. One cancels a file's scheduled local notification
 * through AlarmManager and removes it from the notification table. Another maps an app's size in
 * megabytes to one of four range labels. onDestroyView hands off to clearViews, so subclasses
 * release their views after the framework's own teardown.
 */
package app.browser

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import app.model.AppInfo
import com.example.savefromNew.App
import com.example.savefromNew.broadcastReceiver.LocalNotificationBroadcastReceiver
import com.savefrom.gp.R

open class BaseFragment : Fragment() {

    /**
     * If [name] is known, cancels the alarm of its stored local notification
     * and deletes that notification entry.
     */
    fun cancelNotification(name: String, context: Context) {
        val app: App = App.instance
        val db = app.database
        val existing = db.fileLocalNotificationDao().findByFileName(name)
        if (existing != null) {
            val dao = db.fileLocalNotificationDao()
            val entry = dao.findByFileName(name)
            if (entry != null) {
                // The stored entry's height value serves as the request code; AlarmManager.cancel
                // only drops alarms whose PendingIntent matches on request code and intent, here
                // an intent for LocalNotificationBroadcastReceiver.
                val requestCode = entry.height
                val bundle = HashMap<String, Any>()
                (context.getSystemService(Context.ALARM_SERVICE) as AlarmManager).cancel(
                    PendingIntent.getBroadcast(
                        context,
                        requestCode,
                        Intent(context, LocalNotificationBroadcastReceiver::class.java),
                        PendingIntent.FLAG_UPDATE_CURRENT,
                    ),
                )
                dao.delete(entry)
            }
        }
    }

    /** Coarse size label for [item]. */
    fun sizeLabel(item: AppInfo): String {
        val sizeMb = item.getSizeMb()
        // Bounds are lower-inclusive: 0.5 gives less_than_1, 1.0 and 9.99 give from_1_to_10, 10
        // gives from_10_to_100 and 100 gives greater_than_100.
        return if (sizeMb < 1.0f) {
            getString(R.string.less_than_1)
        } else if (item.getSizeMb() >= 1.0f && item.getSizeMb() < 10) {
            getString(R.string.from_1_to_10)
        } else if (item.getSizeMb() >= 10 && item.getSizeMb() < 100) {
            getString(R.string.from_10_to_100)
        } else {
            getString(R.string.greater_than_100)
        }
    }

    /** Called from onDestroyView; does nothing here, subclasses may override it. */
    open fun clearViews() {}

    fun trackEvent(action: String, category: String, extension: String) {}

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }
}

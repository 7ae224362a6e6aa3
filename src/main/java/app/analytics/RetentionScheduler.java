/*
 * Schedules reminder alarms that fire LocalNotificationBroadcastReceiver, with text from Firebase
 * Remote Config chosen by device language. scheduleNotification sets one of two kinds. Retention
 * alarms are timed from the first saved install time, for entries in delays not yet due. A file
 * reminder is a repeating alarm whose message, state, file name and time stamp travel as extras.
 * It then fetches Remote Config and, on success, reschedules the retention alarms with the fetched
 * text.
 */
package app.analytics;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.example.savefromNew.broadcastReceiver.LocalNotificationBroadcastReceiver;
import com.savefrom.gp.R;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.ArrayList;
import java.util.HashMap;

public class RetentionScheduler {
    public Context context;
    public int requestCode;
    public SharedPreferences prefs;
    /**
     * Holds the delay in ms from install time for each retention alarm, keyed 1 to size;
     * scheduleRetentionAlarms reads every key in that range, so a missing key makes its unboxing
     * throw.
     */
    public HashMap<Integer, Long> delays = new HashMap<>();
    public AlarmManager alarmManager;

    /**
     * Leaves context null and requestCode 0; only alarmManager is set.
     */
    public RetentionScheduler(Context context){
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    public RetentionScheduler(Context context, int requestCode){
        this.requestCode = requestCode;
        this.context = context;
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * Appends the 24-hour, 7-day and 28-day messages in that order, so index 0 pairs with delay
     * key 1.
     */
    public final ArrayList<String> addRetentionMessages(ArrayList<String> array,
                                                   String language, FirebaseRemoteConfig remoteConfig){
        array.add(remoteConfig.getString("notification_message_24_hours_" + language));
        array.add(remoteConfig.getString("notification_message_7_days_" + language));
        array.add(remoteConfig.getString("notification_message_28_days_" + language));
        return array;
    }

    public final ArrayList<String> getRetentionMessages(FirebaseRemoteConfig remoteConfig, Context context){
        ArrayList<String> result = new ArrayList<>();
        // Android's Locale reports Indonesian as "in"; any language other than es, in or ru falls
        // back to en.
        String lang = context.getResources().getConfiguration().locale.getLanguage();
        switch (lang) {
            case "es":
                result = addRetentionMessages(result, "es", remoteConfig);
                break;
            case "in":
                result = addRetentionMessages(result, "in", remoteConfig);
                break;
            case "ru":
                result = addRetentionMessages(result, "ru", remoteConfig);
                break;
            default:
                result = addRetentionMessages(result, "en", remoteConfig);
                break;
        }
        return result;
    }

    public final String getNotifMessage(Context context, int state, FirebaseRemoteConfig remoteConfig) {
        String lang = context.getResources().getConfiguration().locale.getLanguage();
        switch (lang) {
            case "es":
                return messageForState(state, remoteConfig, "es");
            case "in":
                return messageForState(state, remoteConfig, "in");
            case "ru":
                return messageForState(state, remoteConfig, "ru");
            default:
                return messageForState(state, remoteConfig, "en");
        }
    }

    public final void scheduleRetentionAlarms(Context context, ArrayList<String> messages) {
        prefs = context.getSharedPreferences("shared_prefs_events", Context.MODE_PRIVATE);
        // The install time is saved once and later calls keep the first value, so every alarm
        // stays anchored to it.
        if (!prefs.getBoolean("is_install_time_saved", false)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("is_install_time_saved", true);
            editor.putLong("app_instaleed_time", System.currentTimeMillis()).apply();
        }

        for (int i = 1; i < delays.size() + 1; i++) {
            long delay = delays.get(i);
            // Only alarms whose time is still ahead are set, so a 7-day delay checked on day 10 is
            // skipped.
            if (System.currentTimeMillis() < prefs.getLong("app_instaleed_time", 0L) + delay) {
                Intent intent = new Intent(context, LocalNotificationBroadcastReceiver.class);
                intent.setAction("retention");
                intent.putExtra("local_notif_message", messages.get(i - 1));
                // Request code i gives each retention alarm its own PendingIntent, and
                // FLAG_UPDATE_CURRENT replaces the message of one set earlier with the same code.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, i, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                long delayFromStart = prefs.getLong("app_instaleed_time", 0L) + delay;
                // RTC does not wake the device, so the alarm is delivered at the next wake after
                // its time.
                alarmManager.set(AlarmManager.RTC, delayFromStart, pendingIntent);
            }
        }
    }

    public final String messageForState(int state, FirebaseRemoteConfig remoteConfig, String language){
        switch (state) {
            case 66352:
                return remoteConfig.getString("notif_message_tap_to_open_" + language);
            case 673722:
                return remoteConfig.getString("notif_message_continue_with_document_" + language);
            case 9462:
                return remoteConfig.getString("notif_message_viewing_not_finished_" + language);
            case 67322:
                return remoteConfig.getString("notif_message_resume_download_" + language);
            case 126712:
                return remoteConfig.getString("notif_message_working_with_unzipped_file_" + language);
        }
        // Any state not listed above yields null.
        return null;
    }

    public final void scheduleNotification(Context context, boolean isFileNotif,
                                      int state, String fileName, long timeInMil){
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().build();
        // Both calls run asynchronously and are not awaited before the messages below are read.
        remoteConfig.setConfigSettingsAsync(configSettings);
        remoteConfig.setDefaultsAsync(R.xml.remote_config_local_notifications);

        if (!isFileNotif){
            ArrayList<String> messagesForNotif = getRetentionMessages(remoteConfig, context);
            scheduleRetentionAlarms(context, messagesForNotif);
        } else {
            Intent intent = new Intent(context, LocalNotificationBroadcastReceiver.class);
            String localMessage = getNotifMessage(context, state, remoteConfig);
            // Replaces %filename in the configured text with the file's name.
            localMessage = localMessage.replace("%filename", fileName);
            intent.putExtra("local_notif_message", localMessage);
            intent.putExtra("local_notif_time_stamp", timeInMil);
            intent.putExtra("local_notif_state", state);
            intent.putExtra("local_notif_file_name", fileName);

            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // First fires 90,000,000 ms (25 hours) from now, then about once a day; the
            // constructor's request code keeps alarms for different files apart.
            alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + 90000000L,
                    AlarmManager.INTERVAL_DAY, pendingIntent);
        }
        Task<Void> fetchTask = remoteConfig.fetch();
        OnCompleteListener<Void> listener = fetched -> onConfigFetched(isFileNotif, remoteConfig, context, state, fetched);
        // onConfigFetched runs on the main thread once the fetch finishes, whether it succeeded or
        // not.
        fetchTask.addOnCompleteListener(TaskExecutors.MAIN_THREAD, listener);
    }

    public void onConfigFetched(boolean isFileNotif, FirebaseRemoteConfig remoteConfig, Context context, int state, Task fetched){
        // Without braces, the whole if-else hangs on this check, so a failed fetch changes
        // nothing.
        if (fetched.isSuccessful())
            if (!isFileNotif){
                // fetchAndActivate returns a task without waiting, and the messages below come
                // from the values active at this point.
                remoteConfig.fetchAndActivate();
                ArrayList<String> messagesForNotif = getRetentionMessages(remoteConfig, context);
                // Rerunning with request codes 1 to size replaces each pending retention alarm's
                // message instead of adding new alarms.
                scheduleRetentionAlarms(context, messagesForNotif);
            } else {
                String localMessage = getNotifMessage(context, state, remoteConfig);
            }
    }
}

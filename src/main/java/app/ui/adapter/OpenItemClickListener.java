/*
 * Handles a tap on an ordinary file row: the file is opened through the adapter's shared routine.
 * Then, if the file has a record in the zip notification table, its pending alarm from the file
 * notification table is cancelled and that record is deleted.
 */
package app.ui.adapter;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.example.savefromNew.App;
import com.example.savefromNew.broadcastReceiver.LocalNotificationBroadcastReceiver;
import com.example.savefromNew.room.AppDatabase;

import d.a.a.dao.KeyedEntryDaoImpl;
import d.a.a.dao.FileRecordDao;
import app.model.FileRecord;

public class OpenItemClickListener implements View.OnClickListener {

    private final SearchResultsAdapter adapter;
    private final int position;

    public OpenItemClickListener(SearchResultsAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        SearchResultsAdapter.openItem(adapter, position);
        // packageName, the shown name, is the key both tables are searched by.
        String fileName = adapter.items.get(position).packageName;
        // Drop the scheduled local notification of the opened file
        AppDatabase appDatabase = App.instance.database;
        if (((KeyedEntryDaoImpl) appDatabase.zipLocalNotificationDao()).findByName(fileName) != null) {
            FileRecordDao fileRecordDao = appDatabase.fileLocalNotificationDao();
            FileRecord fileRecord = fileRecordDao.findByFileName(fileName);
            if (fileRecord != null) {
                Context context = adapter.context;
                // The record's height field serves as the alarm's request code. A PendingIntent
                // rebuilt with that code and the same receiver matches the scheduled one, which
                // AlarmManager.cancel needs.
                int notificationId = fileRecord.height;
                AlarmManager alarmManager = (AlarmManager) context
                        .getSystemService(Context.ALARM_SERVICE);
                Intent i = new Intent(context, LocalNotificationBroadcastReceiver.class);
                PendingIntent pi = PendingIntent.getBroadcast(context, notificationId,
                        i, PendingIntent.FLAG_UPDATE_CURRENT);
                alarmManager.cancel(pi);
                fileRecordDao.delete(fileRecord);
            }
        }
    }
}

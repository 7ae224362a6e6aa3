/*
 * Removes every stored local notification. It reads all rows of the FileLocalNotification table
 * through the DAO's Room database, cancels the AlarmManager broadcast registered for each row, and
 * then deletes all rows in one transaction. The alarms are cancelled before the delete, because
 * the rows supply the request codes that identify the alarms.
 */
package app.analytics;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.example.savefromNew.App;
import com.example.savefromNew.broadcastReceiver.LocalNotificationBroadcastReceiver;
import com.example.savefromNew.room.AppDatabase;

import java.util.ArrayList;

import d.a.a.dao.FileRecordDaoImpl;
import d.a.a.dao.FileRecordDao;
import app.model.FileRecord;

public class LocalNotificationCleaner {

    public Context context;
    public AppDatabase database;

    public LocalNotificationCleaner(Context context){
        this.context = context;
        this.database = App.instance.database;
    }

    public void clearLocalNotifications(){
        final FileRecordDao localNotificationDao = database.fileLocalNotificationDao();
        // The cast exposes the generated implementation's __db, which the raw query and delete
        // below run against, so the DAO must be that implementation.
        FileRecordDaoImpl daoImpl = (FileRecordDaoImpl) localNotificationDao;

        // Read all stored local notifications
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM FileLocalNotification", 0);
        daoImpl.__db.assertNotSuspendingTransaction();
        // getColumnIndexOrThrow throws if a column is missing. The finally block still closes the
        // cursor and releases the pooled query in that case.
        Cursor cursor = DBUtil.query(daoImpl.__db, query, false, null);
        ArrayList<FileRecord> entries;
        try {
            int fileNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "mFileName");
            int stateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "mState");
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "mId");
            int stopTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "mStopTimeInMillis");
            // The list is sized to the row count up front. An empty table gives an empty list, no
            // alarms are cancelled, and the delete still runs.
            entries = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                String fileName = cursor.getString(fileNameIndex);
                int state = cursor.getInt(stateIndex);
                int id = cursor.getInt(idIndex);
                long stopTimeInMillis = cursor.getLong(stopTimeIndex);
                entries.add(new FileRecord(fileName, state, id, stopTimeInMillis));
            }
        } finally {
            cursor.close();
            query.release();
        }

        for(int i = 0; i < entries.size(); i++){
            // The record's height field is used as the alarm's request code.
            int requestCode = entries.get(i).height;
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
                    .cancel(PendingIntent.getBroadcast(context, requestCode,
                            new Intent(context, LocalNotificationBroadcastReceiver.class),
                            PendingIntent.FLAG_UPDATE_CURRENT));
        }

        // Delete all stored local notifications
        daoImpl.__db.assertNotSuspendingTransaction();
        // A single statement clears the whole table, and it is committed only if
        // setTransactionSuccessful runs before endTransaction.
        SupportSQLiteStatement statement = daoImpl.__db.compileStatement("DELETE FROM FileLocalNotification");
        daoImpl.__db.beginTransaction();
        try {
            statement.executeUpdateDelete();
            daoImpl.__db.setTransactionSuccessful();
        } finally {
            daoImpl.__db.endTransaction();
        }
    }
}

/*
 * Creates, at most once per file name, a daily reminder for a document in the
 * continue-with-document state. The constructor does all the work. It skips names already in the
 * document notification table or already holding a file record, stores a new record with a random
 * id, and then passes that id to RetentionScheduler as the alarm's request code.
 */
package app.analytics;

import android.content.Context;

import com.example.savefromNew.App;
import com.example.savefromNew.room.AppDatabase;

import d.a.a.dao.DocNotificationDaoImpl;
import d.a.a.dao.FileRecordDao;
import d.a.a.dao.FileRecordDaoImpl;
import app.model.FileRecord;

import java.util.Random;

public class FileNotifScheduler {

    public FileNotifScheduler(Context context, String fileNameToShow) {
        App app = App.instance;
        AppDatabase db = app.database;
        if (((DocNotificationDaoImpl) db.docLocalNotificationDao()).findByFileName(fileNameToShow) == null) {
            FileRecordDao localNotifDao = db.fileLocalNotificationDao();
            if (fileNameToShow != null) {
                FileRecordDaoImpl localNotifDaoImpl = (FileRecordDaoImpl) localNotifDao;
                if (localNotifDaoImpl.findByFileName(fileNameToShow) == null) {
                    // The id can be any int, negative included; NotifFileOpener later finds this
                    // record by file name and uses its height field as the request code when it
                    // cancels the alarm.
                    Random rand = new Random();
                    int notifId = rand.nextInt();
                    // 673722 is the "continue with document" notification state
                    FileRecord fileRecord = new FileRecord(fileNameToShow, 673722, notifId, 1L);

                    localNotifDaoImpl.__db.assertNotSuspendingTransaction();
                    localNotifDaoImpl.__db.beginTransaction();
                    try {
                        localNotifDaoImpl.__insertionAdapterOfFileRecord.insert(fileRecord);
                        // Marking success commits the insert; if insert throws, endTransaction in
                        // finally rolls it back and no alarm is scheduled.
                        localNotifDaoImpl.__db.setTransactionSuccessful();
                    } finally {
                        localNotifDaoImpl.__db.endTransaction();
                    }
                    RetentionScheduler retentionScheduler = new RetentionScheduler(context, notifId);

                    retentionScheduler.scheduleNotification(retentionScheduler.context, true,
                            673722, fileNameToShow, 1L);
                }
            }
        }
    }
}

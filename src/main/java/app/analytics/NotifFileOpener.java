/*
 * Opens the file named in a tapped reminder and keeps the records that stop reminders from
 * repeating. handleNotification searches storage for the name, takes the first match and picks a
 * viewer by MIME type: the player, the image viewer, the PDF viewer, a folder view in
 * MainActivity, or another app through ACTION_VIEW. Text and office documents instead get a
 * follow-up reminder through FileNotifScheduler, and then a record from saveFileRecord.
 * saveFileRecord depends on the database field that handleNotification sets.
 */
package app.analytics;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.example.savefromNew.App;
import com.example.savefromNew.activity.ImagesActivity;
import com.example.savefromNew.activity.MainActivity;
import com.example.savefromNew.activity.PdfViewerActivity;
import com.example.savefromNew.activity.videoPlayer.VideoPlayerActivity;
import com.example.savefromNew.broadcastReceiver.LocalNotificationBroadcastReceiver;
import com.example.savefromNew.room.AppDatabase;
import com.savefrom.gp.R;

import app.cache.pages.CategoriesFragment;
import d.a.a.dao.DocNotificationDaoImpl;
import d.a.a.dao.FileRecordDaoImpl;
import app.model.AppInfo;
import app.model.DocNotification;
import app.model.FileRecord;
import app.util.helper.common.SharedPrefsKt;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NotifFileOpener {
    /**
     * Has no members, but the folder branch casts the host to MainActivity, so that case needs a
     * MainActivity.
     */
    public interface NotifHost{
    }

    /**
     * Stays null until handleNotification runs, and saveFileRecord reads it.
     */
    public AppDatabase database;
    public void handleNotification(Intent handleIntent, Context context, NotifHost handlerActivity){
        App app = App.instance;
        database = app.database;

        FileScanner fileScanner = new FileScanner();
        String fileName = handleIntent.getStringExtra("local_notif_file_name");
        // Searches from two levels above external storage, so /storage/emulated/0 gives /storage/
        // and the search covers every directory under that root.
        String filePath = Environment.getExternalStorageDirectory().getParentFile().getParentFile() +"/";
        fileScanner.searchFilesByName(new File(filePath), fileName);
        ArrayList<AppInfo> foundFiles = fileScanner.foundFiles;

        String fileType;
        // With no match, such as a file deleted since the reminder, the method returns without
        // opening anything or running the cleaner.
        if (foundFiles.isEmpty()){
            return;
        }
        MediaScanner mediaScanner = new MediaScanner();
        // The first match decides the type; only the player receives the whole list.
        fileType = mediaScanner.getMimeType(foundFiles.get(0));

        if (fileType.equals("video/*") || fileType.equals("audio/*")){
            Intent videoIntent = new Intent(context, VideoPlayerActivity.class);
            videoIntent.putParcelableArrayListExtra("files", foundFiles);
            videoIntent.putExtra("videoPosition", 0);
            App.isPlaylistLoaded = false;
            context.startActivity(videoIntent);
        }else if (fileType.equals("image/*")){
            try {
                // Throughout this method, versionName is used as a found file's path and
                // packageName as its name.
                String[] photos = {foundFiles.get(0).versionName};
                Intent intent = new Intent(context, ImagesActivity.class);
                intent.putExtra("list_uris", photos);
                intent.putExtra("position", 0);
                if (context != null) {
                    context.startActivity(intent);
                }
            }catch (ActivityNotFoundException ignored){
            }
        }else if (fileType.equals("application/pdf")){
            Intent pdfIntent = new Intent(context, PdfViewerActivity.class);
            pdfIntent.putExtra("fileKey", foundFiles.get(0).versionName);
            pdfIntent.putExtra("fileName", foundFiles.get(0).packageName);
            if (context != null) {
                context.startActivity(pdfIntent);
            }
            // Records the PDF as handled without scheduling any reminder for it.
            saveFileRecord(foundFiles.get(0).packageName);
        } else {
            AppInfo currentApp = foundFiles.get(0);
            // Plain text and office types count as documents that earn a continue-with-document
            // reminder; every other type, folders included, is opened directly.
            boolean isFileNotif = (SharedPrefsKt.hasMimeType(currentApp, "text/*")
                    || SharedPrefsKt.hasMimeType(currentApp, "text/plain")
                    || SharedPrefsKt.hasMimeType(currentApp, "application/msword")
                    || SharedPrefsKt.hasMimeType(currentApp, "application/vnd.ms-excel")
                    || SharedPrefsKt.hasMimeType(currentApp, "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")
                    || SharedPrefsKt.hasMimeType(currentApp, "application/vnd.openxmlformats-officedocument.wordprocessingml.template")
                    || SharedPrefsKt.hasMimeType(currentApp, "application/vnd.openxmlformats-officedocument.presentationml.presentation"));

            if (!isFileNotif){
                if (foundFiles.get(0).simpleName.equals("folder")){
                    String fileUri = foundFiles.get(0).versionName;
                    // Makes the path relative to external storage, so
                    // /storage/emulated/0/Download/a.txt gives Download; all three prefs entries
                    // are written before CategoriesFragment is shown.
                    String folderName = new File(fileUri).getParent().replace(Environment.getExternalStorageDirectory() + "/", "");
                    String fileNameFile = foundFiles.get(0).packageName;

                    SharedPreferences sharedPreferences = ((MainActivity) handlerActivity).eventPrefs;
                    if (sharedPreferences != null){
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putBoolean("open_directory", true);
                        editor.putString("open_directory_path", folderName);
                        editor.putString("open_directory_name", fileNameFile).apply();
                    }
                    Fragment fragment = new CategoriesFragment();
                    ((MainActivity) handlerActivity).showFragment(fragment);
                } else {
                    String filesUri = foundFiles.get(0).versionName;
                    File file = new File(filesUri);
                    // FileProvider turns the path into a content URI that the receiving app can
                    // read once FLAG_GRANT_READ_URI_PERMISSION is set; getUriForFile throws
                    // IllegalArgumentException for a file outside the provider's configured paths.
                    Uri uri = FileProvider.getUriForFile(context, "com.savefrom.gp.provider", file);
                    Intent fileIntent = new Intent(Intent.ACTION_VIEW, uri);
                    fileIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Uri fileUri = FileProvider.getUriForFile(context, "com.savefrom.gp.provider", file);
                    fileIntent.setDataAndType(fileUri, fileType);
                    AppDatabase db = App.instance.database;
                    String packageName = foundFiles.get(0).packageName;
                    FileRecordDaoImpl localNotifDao = (FileRecordDaoImpl) db.fileLocalNotificationDao();
                    FileRecord record = localNotifDao.findByFileName(packageName);
                    if (record != null) {
                        // Used as the request code of this file's reminder alarm.
                        int notifId = record.height;

                        Map<String, Boolean> map = new HashMap<>();
                        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                        Intent alarmIntent = new Intent(context, LocalNotificationBroadcastReceiver.class);
                        PendingIntent pendingIntent;

                        // PendingIntent matching ignores extras, so a bare intent for the same
                        // receiver and request code finds the scheduled alarm. Cancelling stops
                        // it, and deleting the record removes the entry that FileNotifScheduler
                        // checks before scheduling.
                        pendingIntent = PendingIntent.getBroadcast(context, notifId, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        alarmManager.cancel(pendingIntent);
                        localNotifDao.delete(record);
                    }


                    try {
                        context.startActivity(fileIntent);
                    } catch (ActivityNotFoundException e) {
                        // When no installed app handles this type, a short toast is shown instead
                        // of letting the exception escape.
                        Toast.makeText(context, R.string.no_application, Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                if (context != null) {
                    Uri fileUri = Uri.parse(foundFiles.get(0).versionName);
                    String fileNameToShow = foundFiles.get(0).packageName;
                    // The constructor alone schedules the reminder. It must run before
                    // saveFileRecord, because it skips any name already in the document
                    // notification table, which saveFileRecord fills.
                    FileNotifScheduler fileNotifScheduler = new FileNotifScheduler(context, fileNameToShow);
                }
                saveFileRecord(foundFiles.get(0).packageName);
            }
        }
        // Reached by every branch once a file was found.
        LocalNotificationCleaner localNotificationCleaner = new LocalNotificationCleaner(context);
        localNotificationCleaner.clearLocalNotifications();
    }

    /**
     * Adds a document notification for the name unless one exists, so repeated calls store one
     * entry; database must already be set by handleNotification.
     */
    public final void saveFileRecord(String fileStrId){
        DocNotificationDaoImpl localNotificationDao = (DocNotificationDaoImpl) database.docLocalNotificationDao();
        if (localNotificationDao.findByFileName(fileStrId) == null) {
            DocNotification fileRecord = new DocNotification(fileStrId);
            localNotificationDao.__db.assertNotSuspendingTransaction();
            localNotificationDao.__db.beginTransaction();
            try {
                localNotificationDao.__insertionAdapterOfDocNotification.insert(fileRecord);
                // Commits the insert; if insert throws, this is skipped and endTransaction rolls
                // the insert back.
                localNotificationDao.__db.setTransactionSuccessful();
            } finally {
                localNotificationDao.__db.endTransaction();
            }
        }
    }
}

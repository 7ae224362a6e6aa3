/*
 * Dispatches a tapped local notification to the screen that continues the reminded task, chosen by
 * the int extra local_notif_state. A missing extra reads as 0, matches no case and does nothing.
 * Most cases first show CategoriesFragment when isMainOpen is true, then open a player, an image
 * viewer, a download entry or a file through NotifFileOpener. saveZipFileInfo separately writes
 * where an opened zip lives into the given prefs and then shows CategoriesFragment.
 */
package app.analytics;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;

import com.example.savefromNew.App;
import com.example.savefromNew.activity.ImagesActivity;
import com.example.savefromNew.activity.MainActivity;
import com.example.savefromNew.activity.RediscoverDayActivity;
import com.example.savefromNew.activity.videoPlayer.VideoPlayerActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.savefrom.gp.R;

import app.cache.pages.CategoriesFragment;
import d.a.a.callbacks.RefreshCallback;
import app.model.AppInfo;
import app.model.DownloadObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NotifIntentRouter {
    public void routeNotificationIntent(Intent notifIntent, Context context,
                                        MainActivity mainActivity, Fragment currentFragment, ArrayList downloadObjects,
                                        BottomNavigationView bottomNavigationView,
                                        boolean isMainOpen){
        DownloadObject downloadObject = null;
        // These values match the states that RetentionScheduler.messageForState writes into the
        // alarm intent.
        switch (notifIntent.getIntExtra("local_notif_state", 0)){
            case 9462: // viewing not finished
                if (isMainOpen) {
                    mainActivity.showFragment(new CategoriesFragment());
                }
                FileScanner fileScanner = new FileScanner();
                String fileName = notifIntent.getStringExtra("local_notif_file_name");
                ArrayList<AppInfo> files;
                // Looks the file up again by name, since the notification carries a name, not a
                // file list.
                files = fileScanner.search(fileName);
                Intent videoIntent = new Intent(context, VideoPlayerActivity.class);
                videoIntent.putParcelableArrayListExtra("files", files);
                videoIntent.putExtra("videoPosition", 0);
                // Resumes playback at the stored time stamp, or at 0 when the extra is missing.
                videoIntent.putExtra("startTime", notifIntent.getLongExtra("local_notif_time_stamp", 0L));
                App.isPlaylistLoaded = false;
                // A file deleted since the reminder is not found, and the player needs one.
                if (!files.isEmpty()) {
                    context.startActivity(videoIntent);
                }
                LocalNotificationCleaner localNotificationCleaner = new LocalNotificationCleaner(context);
                localNotificationCleaner.clearLocalNotifications();
                break;
            case 67322: // resume download
                // currentFragment must implement RefreshCallback, or the cast below throws
                // ClassCastException.
                mainActivity.showFragment(currentFragment);
                bottomNavigationView.setSelectedItemId(R.id.action_processing_link);
                ((RefreshCallback) currentFragment).onRefresh();
                String fileNameToSelect = notifIntent.getStringExtra("local_notif_file_name");
                int index = 0;
                // Both loops keep the last download whose title equals the name, so with
                // duplicates the latest index wins; with no match, downloadObject stays null and
                // index stays 0.
                for (int j = 0; j < downloadObjects.size(); j++){
                    if (((DownloadObject) downloadObjects.get(j)).title.equals(fileNameToSelect)){
                        downloadObject = (DownloadObject) downloadObjects.get(j);
                    }
                }
                for (int i = 0; i < downloadObjects.size(); i++){
                    if (((DownloadObject) downloadObjects.get(i)).title.equals(fileNameToSelect)){
                        index = i;
                    }
                }
                mainActivity.onDownloadProgress(downloadObject, index);
                LocalNotificationCleaner cleaner = new LocalNotificationCleaner(context);
                cleaner.clearLocalNotifications();
                break;
            // These three states share one path: NotifFileOpener finds the file by name and opens
            // it by type.
            case 66352: // tap to open
                if (isMainOpen){
                    mainActivity.showFragment(new CategoriesFragment());
                }
                NotifFileOpener notifFileOpener = new NotifFileOpener();
                notifFileOpener.handleNotification(notifIntent, context, mainActivity);
                break;
            case 126712: // working with unzipped file
                if (isMainOpen){
                    mainActivity.showFragment(new CategoriesFragment());
                }
                NotifFileOpener notifFileOpener2 = new NotifFileOpener();
                notifFileOpener2.handleNotification(notifIntent, context, mainActivity);
                break;
            case 673722: // continue with document
                if (isMainOpen){
                    mainActivity.showFragment(new CategoriesFragment());
                }
                NotifFileOpener notifFileOpener3 = new NotifFileOpener();
                notifFileOpener3.handleNotification(notifIntent, context, mainActivity);
                break;
            case 363421:
                if (isMainOpen){
                    mainActivity.showFragment(new CategoriesFragment());
                }
                // Passes the notification's image list straight through, which is null if that
                // extra is absent.
                Intent intent = new Intent(mainActivity, RediscoverDayActivity.class);
                intent.putExtra("images", notifIntent.getStringArrayListExtra("images"));
                mainActivity.startActivity(intent);
                LocalNotificationCleaner rediscoverCleaner = new LocalNotificationCleaner(context);
                rediscoverCleaner.clearLocalNotifications();
                break;
            case 745234:
                SharedPreferences preferences = context.getSharedPreferences("shared_prefs_events",
                        Context.MODE_PRIVATE);
                // The name saved for a download that stopped on a network error.
                String fileNameNid = preferences.getString("file_name_after_network_error", null);
                if (fileNameNid != null){
                    // A broadcast carrying the name asks receivers of this action to resume the
                    // download; with no saved name, nothing is sent.
                    Intent continueDownload = new Intent("intent_filter_broadcast_resume_download");
                    continueDownload.putExtra("file_name", fileNameNid);
                    context.sendBroadcast(continueDownload);
                }
                // Clearing the saved name stops a second tap from resuming the same download
                // again.
                preferences.edit().putString("file_name_after_network_error", null).apply();

                Map<String, Boolean> prevIds = new HashMap<>();

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    CharSequence channelName = "System notification";
                    int importance = NotificationManager.IMPORTANCE_LOW;
                    // Channels exist only from API 26; creating one again with an existing id does
                    // not change its importance.
                    NotificationChannel channel = new NotificationChannel("notif_channel_vdp_local_notif", channelName, importance);
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.createNotificationChannel(channel);
                }
                NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
                // Removes the notification with id 57831 from the tray.
                notificationManagerCompat.cancel(57831);
                break;
            case 798234:
                if (isMainOpen){
                    mainActivity.showFragment(new CategoriesFragment());
                }
                ArrayList<String> paths = notifIntent.getStringArrayListExtra("image_paths");
                ImagesActivity.launch(paths, context);
                LocalNotificationCleaner imageNotifCleaner = new LocalNotificationCleaner(context);
                imageNotifCleaner.clearLocalNotifications();
                break;
        }
    }

    public void saveZipFileInfo(Intent intent, SharedPreferences preferences, MainActivity mainActivity){
        // intent.getData() must be non-null; its path gives the zip's name and the fallback parent
        // path.
        File zipFile = new File(intent.getData().getPath());
        String parentFileUri;

        Uri uri = intent.getData();
        Cursor cursor = null;
        String filePath = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            // Asks the provider for the DATA column, which holds the absolute path for MediaStore
            // URIs. A provider without that column makes getColumnIndexOrThrow throw, and finally
            // still closes the cursor.
            cursor = mainActivity.getContentResolver().query(uri, proj, null, null, null);
            if (cursor != null) {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                if (cursor.moveToFirst()) {
                    filePath = cursor.getString(column_index);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // When the query yields a path, that value is stored whole, file name included.
        if (filePath != null){
            parentFileUri = filePath;
        } else {
            // The fallback strips known URI prefixes. /external_files/ goes before /external,
            // which would otherwise leave _files/ behind. For example, parent
            // /external_files/Download gives Download, and /root/storage/emulated/0/Download gives
            // /Download.
            parentFileUri = zipFile.getParent().replace("/external_files/", "")
                    .replace("/external", "").replace("/root/storage/emulated/0", "")
                    .replace("/downloads", "/Download");
        }

        // All three entries go through one editor and are applied before the fragment is shown.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("zip_file_name", zipFile.getName());
        editor.putString("zip_file_parent_path", parentFileUri);
        editor.putBoolean("open_zip_file", true).apply();

        mainActivity.showFragment(new CategoriesFragment());

        int dotIndex = zipFile.getName().lastIndexOf('.');
        String fileExtension = "";
        if (dotIndex > 0) {
            fileExtension = zipFile.getName().substring(dotIndex + 1);
        }

    }
}

/*
 * Backs the search results list: each AppInfo row is bound to a file row view and gets click
 * listeners chosen by its type. The row shows the name, type icon and thumbnail, the modification
 * date, a video resolution or audio bitrate badge, and a size in Mb. The listener classes in this
 * package reach back through the public fields and call openItem, showShareDialog and the rename
 * state here. Rename goes from the dialog to onRenameConfirmed, then either straight to renameFile
 * or, for a folder, through FileScanner.collectFiles to onFilesCollected and the fragment. Delete
 * goes from the confirm dialog to onDeleteConfirmed. Both listener fields must hold the
 * SearchFragment, since the code casts them.
 */
package app.ui.adapter;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.savefromNew.App;
import com.example.savefromNew.activity.ImagesActivity;
import com.example.savefromNew.activity.MainActivity;
import com.example.savefromNew.activity.PdfViewerActivity;
import com.example.savefromNew.broadcastReceiver.LocalNotificationBroadcastReceiver;
import com.example.savefromNew.room.AppDatabase;
import com.savefrom.gp.R;

import app.analytics.DirectoryCache;
import app.analytics.FileScanner;
import app.analytics.MediaScanner;
import app.browser.DeleteConfirmDialog;
import app.browser.RenameFileDialog;
import app.browser.SearchFragment;
import app.browser.ShareConfirmationDialog;
import d.a.a.dao.FileRecordDao;
import d.a.a.dao.FileRecordDaoImpl;
import app.model.AppInfo;
import app.model.FileRecord;
import app.ui.holders.VideoItemViewHolder;
import app.util.helper.common.SharedPrefsKt;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kotlin.Unit;

public class SearchResultsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
        RenameFileDialog.OnRenameListener,
        DeleteConfirmDialog.OnDeleteListener,
        FileScanner.FileListListener {
    /**
     * Rows are read as follows: packageName is the shown name, versionName the absolute path, and
     * simpleName the type, such as "folder" or "zip". versionCode is the modified time in
     * milliseconds, location the video resolution shown with "p", sizeBytes the size, lastModified
     * the audio duration in milliseconds, and label the path below storage.
     */
    public ArrayList<AppInfo> items = new ArrayList<>();
    public Context context;
    public FileActionListener listener;
    public FragmentManager fragmentManager;
    public MediaPlaybackListener mediaListener;
    /**
     * Set by KebabMenuClickListener when rename is chosen. renameFile dismisses it without a null
     * check, so it must be set before a rename runs.
     */
    public RenameFileDialog renameDialog;

    public SearchResultsAdapter(ArrayList<AppInfo> items, Context context, FileActionListener listener, FragmentManager fragmentManager, MediaPlaybackListener mediaListener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
        this.fragmentManager = fragmentManager;
        this.mediaListener = mediaListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from onCreateViewHolder, which only makes VideoItemViewHolder, so the
        // cast holds.
        VideoItemViewHolder itemHolder = (VideoItemViewHolder)holder;
        itemHolder.nameView.setText(items.get(position).packageName);
        itemHolder.iconView.setImageResource(new MediaScanner().getIconRes(items.get(position).simpleName));
        new MediaScanner().loadThumbnail(
                itemHolder.iconView,
                items,
                position,
                itemHolder.maskView,
                itemHolder.playView,
                context
        );

        String modifiedStr = context.getString(R.string.modified_old);
        String pathForCheck = "" + Environment.getExternalStorageDirectory();
        long dateInMillis = items.get(position).versionCode;
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(dateInMillis);
        String dataOfModify = DateFormat.format("dd MMMM, yyyy", cal).toString();
        modifiedStr += " " + dataOfModify;

        itemHolder.modifiedDateView.setText(modifiedStr);

        String mimeType = new MediaScanner().getMimeType(
                items.get(position)
        );
        if (mimeType.equals("video/*")) {
            // A null location hides the badge; otherwise "720" shows as "720p".
            String resolutionStr = items.get(position).location;
            if (resolutionStr!=null) {
                itemHolder.qualityView.setText(resolutionStr + "p");
                itemHolder.qualityView.setVisibility(View.VISIBLE);
            } else {
                itemHolder.qualityView.setVisibility(View.GONE);
            }
        }  else if(mimeType.equals("audio/*")) {
            long size = items.get(position).sizeBytes;
            long duration =  items.get(position).lastModified;
            if (duration!=0 && size!=0) {
                // Bitrate is the size in KiB over the duration in seconds, cut to an int before
                // the times 8. For example, 4,800,000 bytes over 240,000 ms is 4687.5 / 240 =
                // 19.53, cut to 19 and shown as "152kbps". A zero size or duration hides the badge
                // instead.
                int bitRate = (int) ((size / 1024f) / (duration / 1000f)) * 8;
                itemHolder.qualityView.setText(bitRate + "kbps");
                itemHolder.qualityView.setVisibility(View.VISIBLE);
            } else {
                itemHolder.qualityView.setVisibility(View.GONE);
            }
        } else {
            itemHolder.qualityView.setVisibility(View.GONE);
        }

        if (items.get(position).sizeBytes != 0){
            // Size in MiB, cut (not rounded) to one decimal through its string form. For example,
            // 1,572,864 bytes shows "1.5". Anything under 0.1, such as 52,428 bytes (0.05), shows
            // "0.1".
            // The plain form keeps small sizes out of exponent notation ("9.5E-5").
            String sizeString = BigDecimal.valueOf(items.get(position).sizeBytes / (1024.0 * 1024.0)).toPlainString();
            int dot = sizeString.indexOf(".");
            String doubleString = sizeString.substring(0, dot + 2);
            if (doubleString.equals("0.0")) {
                doubleString = "0.1";
            }
            itemHolder.sizeView.setText(doubleString + " Mb" + " " + "\u2022");
            itemHolder.sizeView.setVisibility(View.VISIBLE);
        } else {
            itemHolder.sizeView.setVisibility(View.GONE);
        }

        // Folders open in place, rar, tar and zip rows are extracted, and other files are opened.
        // Each listener keeps this bind-time position, so rows must be rebound after the list
        // changes, as onDeleteConfirmed does.
        if (items.get(position).simpleName.equals("folder")) {
            itemHolder.itemClickArea.setOnClickListener(new FolderClickListener(this, position));
        }
        else {
            pathForCheck = "" + Environment.getExternalStorageDirectory();
            String typeFile = items.get(position).simpleName;
            if (typeFile.equals("rar")||typeFile.equals("tar")||typeFile.equals("zip")) {
                itemHolder.itemClickArea.setOnClickListener(new ArchiveClickListener(this, position));
            }
            else {
                itemHolder.itemClickArea.setOnClickListener(new OpenItemClickListener(this, position));
            }
        }

        // Every row, folder or not, gets the same menu listener, which picks the menu by type when
        // tapped.
        itemHolder.menuClickArea.setOnClickListener(new KebabMenuClickListener(this, position));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // There is a single view type, so every row inflates recycler_item_file.
        return new VideoItemViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_file, parent, false));
    }

    /**
     * Dispatches on the MIME type from MediaScanner. Video and audio go to the fragment's player
     * with a playlist, images and PDFs go to their own activities, and anything else goes to an
     * outside app.
     */
    public static void openItem(SearchResultsAdapter adapter, int position) {
        String mimeType = new MediaScanner().getMimeType(adapter.items.get(position));

        if (mimeType.equals("video/*")){
            // The playlist is every row of the same type in list order, started at the tapped row.
            // For rows a.mp4, b.mp3 and c.mp4, a tap on c.mp4 gives [a.mp4, c.mp4] at index 1.
            ArrayList<AppInfo> items = new ArrayList<>();
            for (AppInfo item: adapter.items) {
                if (SharedPrefsKt.hasMimeType(item,"video/*")) {
                    items.add(item);
                }
            }
            final int startIndex = items.indexOf(adapter.items.get(position));
            ((SearchFragment) adapter.mediaListener).openFile(items,startIndex);
        }
        else if(mimeType.equals("audio/*")) {
            ArrayList<AppInfo> items = new ArrayList<>();
            for (AppInfo item: adapter.items) {
                if (SharedPrefsKt.hasMimeType(item,"audio/*")) {
                    items.add(item);
                }
            }
            final int startIndex = items.indexOf(adapter.items.get(position));
            ((SearchFragment) adapter.mediaListener).openFile(items,startIndex);
        }
        else if(mimeType.equals("image/*")) {
            String filePath = adapter.items.get(position).versionName;
            Fragment fragment = (SearchFragment) adapter.mediaListener;
            try {
                // The viewer gets only the tapped image, at index 0. Its path is turned into a
                // content URI string only while the fragment has an activity, and nothing is
                // started without one.
                String[] uris = {filePath};
                Intent intent = new Intent(fragment.getActivity(), ImagesActivity.class);
                if (fragment.getActivity() != null) {
                    for (int i = 0; i < uris.length; i++) {
                        uris[i] = FileProvider.getUriForFile(fragment.getActivity(), "com.savefrom.gp.provider",
                                new File(uris[i])).toString();
                    }
                }
                intent.putExtra("list_uris", uris);
                intent.putExtra("position", 0);
                intent.putExtra("senderTab", "search");
                if (fragment.getActivity() != null) {
                    fragment.getActivity().startActivity(intent);
                }
            } catch (ActivityNotFoundException e) {}
        }
        else if(mimeType.equals("application/pdf")) {
            // The viewer gets the path and the shown name; nothing starts while the fragment has
            // no activity.
            String filePath = adapter.items.get(position).versionName;
            String fileName = adapter.items.get(position).packageName;
            Fragment fragment = (SearchFragment) adapter.mediaListener;
            Intent intent = new Intent(fragment.getActivity(), PdfViewerActivity.class);
            intent.putExtra("fileKey", filePath);
            intent.putExtra("fileName", fileName);
            intent.putExtra("senderTab", "search");
            if (fragment.getActivity() != null) {
                fragment.getActivity().startActivity(intent);
            }
        }
        else {
            File output = new File(adapter.items.get(position).versionName);
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                    FileProvider.getUriForFile(adapter.context,"com.savefrom.gp.provider",output));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // setDataAndType replaces the data given to the constructor, keeping the same content
            // URI and adding the type.
            intent.setDataAndType(
                    FileProvider.getUriForFile(
                            adapter.context,"com.savefrom.gp.provider",output), mimeType);
            Context applicationContext = adapter.context;
            AppDatabase appDatabase = App.instance.database;
            String fileName =output.getName();
            FileRecordDao fileRecordDao = appDatabase.fileLocalNotificationDao();
            // Opening a file also cancels its pending notification alarm, with the record's height
            // field as the request code, and deletes the record. The lookup uses the name taken
            // from the path.
            FileRecord fileRecord = fileRecordDao.findByFileName(fileName);
            if (fileRecord!=null) {
                int notificationId = fileRecord.height;
                Map<String, String> myHashMap = new HashMap<>();
                AlarmManager alarmManager = (AlarmManager) applicationContext
                        .getSystemService(Context.ALARM_SERVICE);
                Intent i = new Intent(applicationContext, LocalNotificationBroadcastReceiver.class);
                PendingIntent pi = PendingIntent.getBroadcast(applicationContext, notificationId,
                        i, PendingIntent.FLAG_UPDATE_CURRENT);
                alarmManager.cancel(pi);
                fileRecordDao.delete(fileRecord);
            }
            try {
                // When no app can view the type, a short no_application toast is shown instead.
                adapter.context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(
                        adapter.context, R.string.no_application, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The new path is the old path with the trailing display name replaced. For example,
     * "/sdcard/Download/a.mp4" with name "a.mp4" and renameTo "b.mp4" gives
     * "/sdcard/Download/b.mp4". This relies on packageName being the path's last segment. The
     * row's item takes the new name and paths only when the rename on disk succeeded.
     */
    public void renameFile(String renameTo, AppInfo file, int position) {
        File fromFile = new File(file.versionName);
        File toFile = new File(file.versionName.substring(
                0,
                file.versionName.length() - file.packageName.length()
        ) + renameTo);
        // On failure the dialog still closes and nothing else changes, so the row keeps its old
        // name.
        boolean renamed = fromFile.renameTo(toFile);
        renameDialog.dismiss();
        if (!renamed) {
            return;
        }

        // A renamed folder has its media files rescanned under the new path.
        if (toFile.isDirectory()) {
            DirectoryCache directoryCache = new DirectoryCache(context);
            String folderPath = toFile.getPath();
            new FileScanner().scanMediaFiles(context, folderPath);
        }

        // Both paths are scanned so the media store learns of the new path and that the old one is
        // gone.
        scanFile(toFile.getPath());
        scanFile(file.versionName);

        // label, the path below storage, ends with the name as versionName does.
        AppInfo item = items.get(position);
        item.label = item.label.substring(0, item.label.length() - item.packageName.length()) + renameTo;
        item.versionName = toFile.getPath();
        item.packageName = renameTo;

        // Only this row is redrawn; its position does not change, so the captured listener
        // positions stay valid.
        notifyItemChanged(position);
    }

    public final void scanFile(String folderPath) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.parse("file://" + folderPath);
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);
    }

    // Deletes a file, or a folder after its entries (each scanned first); File.delete fails on a
    // folder that still has entries.
    public final void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                scanFile(child.getPath());
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    /**
     * Broadcasts a scan for each path in list order; an empty list sends nothing.
     */
    public void scanFiles (List<String> pathList) {
        for (String path: pathList) {
            scanFile(path);
        }
    }

    public final void showShareDialog(int shareType, int position) {
        // shareType is the kind picked by KebabMenuClickListener, from 1 for video to 4 for pdf.
        // The context must be MainActivity for the fragment manager cast.
        File file = new File(items.get(position).versionName);
        ShareConfirmationDialog.create(shareType, context, file, items.get(position), "tab_search")
                .show(((MainActivity) context).getSupportFragmentManager(), "dialog_fragment_tag_confirm_sharing");
    }

    /**
     * Declares no methods; the code casts the instance to SearchFragment to use it.
     */
    public interface FileActionListener {

    }

    /**
     * Declares no methods; openItem casts the instance to SearchFragment.
     */
    public interface MediaPlaybackListener {

    }

    @Override
    public void onDeleteConfirmed(int position) {
        File file;
        Context componentContext = context;

        AppDatabase appDatabase = App.instance.database;
        // The notification record is found by the file name from the path and cancelled before the
        // file is removed, the same way openItem does it.
        String fileName = new File(items.get(position).versionName).getName();
        FileRecordDaoImpl localNotificationDao = (FileRecordDaoImpl) appDatabase.fileLocalNotificationDao();
        FileRecord localNotificationRecord = localNotificationDao.findByFileName(fileName);

        if (localNotificationRecord!=null) {
            int notificationId = localNotificationRecord.height;
            Map<String, String> myHashMap = new HashMap<>();
            AlarmManager alarmManager = (AlarmManager) componentContext
                    .getSystemService(Context.ALARM_SERVICE);
            Intent i = new Intent(componentContext, LocalNotificationBroadcastReceiver.class);
            PendingIntent pi = PendingIntent.getBroadcast(componentContext, notificationId,
                    i, PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.cancel(pi);
            localNotificationDao.delete(localNotificationRecord);
        }

        file = new File(items.get(position).versionName);
        if (file.isDirectory()) {
            // Each entry is scanned before deletion so the media store entry is refreshed.
            // Sub-folders go with their contents.
            deleteRecursively(file);
        } else {
            scanFile(items.get(position).versionName);
            file.delete();
            // When the plain delete leaves the file in place, its canonical path is tried next.
            // Then Context.deleteFile is tried with the bare name, which only reaches the app's
            // private files folder.
            if (file.exists()) {
                try {
                    file.getCanonicalFile().delete();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (file.exists()) {
                    componentContext.getApplicationContext().deleteFile(file.getName());
                }
            }
        }
        // Observers of App.liveProgressData get Unit after a 200 ms sleep on a new thread, so the
        // caller is not held up; an interrupt only skips the wait.
        new Thread(() -> {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            App.liveProgressData.postValue(Unit.INSTANCE);
        }).start();


        // Rebinding every row, not just removing one, also rebuilds each row's listeners.
        // Otherwise rows after the removed one would keep positions one too high.
        this.items.remove(position);
        this.notifyDataSetChanged();

    }

    @Override
    public void onRenameConfirmed(String renameTo, AppInfo file, int position) {
        // A name matching any row's shown name blocks the rename, whatever folder that row is in.
        // The match is case-sensitive, and renaming to the current name is refused too. For rows
        // a.mp4 and b.mp4, renaming a.mp4 to b.mp4 counts 1 and only shows the toast.
        boolean hasDuplicates = true;
        int count = 0;
        for (int i = 0;i < items.size(); i++) {
            if (items.get(i).packageName.equals(renameTo)) {
                count++;
            }
        }
        if (count==0) hasDuplicates = false;
        if (!hasDuplicates) {
            File fileA = new File(file.versionName);
            // A folder first has its files collected, with this adapter as the FileListListener,
            // and the rename continues from onFilesCollected; a plain file is renamed at once.
            if (fileA.isDirectory()) {
                String rootPath = fileA.getPath();
                new FileScanner().collectFiles(
                        new ArrayList<>(),
                        rootPath,
                        renameTo,
                        file,
                        position,
                        this
                );
            } else {
                renameFile(renameTo, file, position);
            }
        }
        else {
            // The toast needs the dialog's activity. If the dialog or its activity is gone the
            // refusal is silent, and the dialog is not dismissed here.
            if (renameDialog!=null&&renameDialog.getActivity()!=null) {
            renameDialog.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String textContent = renameDialog.getActivity().getResources()
                            .getString(R.string.such_file_name_already_exists);
                    Toast.makeText(context, textContent, Toast.LENGTH_SHORT).show();
                }
            });
            }
        }
    }

    @Override
    public void onFilesCollected(List<String> filesToScan, String renameTo, AppInfo file, int position) {
        // The fragment receives the collected paths and the rename request on the UI thread;
        // without an activity the result is dropped.
        SearchFragment searchFragment = (SearchFragment) listener;
        if (searchFragment.getActivity()!=null) {
            searchFragment.getActivity().runOnUiThread(()->{
                searchFragment.updateAdapter(renameTo, file, position, filesToScan);
            });
        }
    }
}

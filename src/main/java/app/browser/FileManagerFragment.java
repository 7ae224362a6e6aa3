/*
 * Shows one folder's entries in a vertical list, with a horizontal row of path elements above it,
 * and runs the actions taken on those entries: copy, move, open and analytics reporting.
 * newInstance packs the listing and the navigation state into the arguments bundle, and
 * onCreateView reads them back, builds both adapters and hands the file adapter to the host
 * activity through FileItemCallback. copyOrMoveAsync runs copyPath (and, for a move,
 * deleteRecursive) on a worker thread, then asks the listener to show the target folder. The
 * eventPrefs preferences and the listener are shared by most methods, and eventPrefs must be set
 * in onCreateView before checkTutorialGuide or the back arrow can use it.
 */
package app.browser;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.savefromNew.App;
import com.example.savefromNew.activity.videoPlayer.VideoPlayerActivity;
import com.example.savefromNew.broadcastReceiver.LocalNotificationBroadcastReceiver;
import com.example.savefromNew.room.AppDatabase;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.savefrom.gp.R;

import app.analytics.DirectoryCache;
import d.a.a.callbacks.FileItemCallback;
import app.callbacks.FileOperationHost;
import d.a.a.callbacks.FlagListener;
import d.a.a.callbacks.StringCallback;
import d.a.a.callbacks.TagMarker;
import d.a.a.dao.FileRecordDaoImpl;
import app.model.AppInfo;
import app.model.FileRecord;
import app.model.NamePair;
import app.ui.adapter.DirectoryPathAdapter;
import app.ui.adapter.FileListAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FileManagerFragment extends BaseFragment
        implements View.OnClickListener, FileListAdapter.Host, FlagListener, CreateDirectoryDialog.DirectoryListener, DirectoryPathAdapter.DirectoryPathListener, TagMarker {
    /**
     * Entries of the folder being shown; after onCreateView the same list is handed to
     * FileListAdapter and searched for the entry to scroll to.
     */
    public ArrayList<AppInfo> fileItems = new ArrayList<>();
    public ArrayList<NamePair> pathElements = new ArrayList<>();
    public FileListAdapter fileAdapter;
    public TextView guideText;
    public LinearLayoutManager layoutManager;
    public ConstraintLayout mainConstraintLayout;
    public RecyclerView filesRecyclerView;
    public RecyclerView pathRecyclerView;
    public SharedPreferences eventPrefs;
    public String parentPath = "";
    public String fileName = "";
    public String current_path;
    /**
     * Map read from DirectoryCache in onCreateView; the back arrow looks up current_path in it and
     * sends the value found to the activity.
     */
    public HashMap<String, String> folderPaths = new HashMap<>();
    public CreateDirectoryDialog actionDialog;
    /**
     * The listener is stored only in the field, not in the bundle, so a fragment the system
     * rebuilds from its arguments alone has a null listener; every use of it in this class checks
     * for null first.
     */
    public static FileManagerFragment newInstance(ArrayList<AppInfo> fileItems, FileManagerListener listener, String downloadedFolder, String totalConnectionStatus, String parent, String name, String current_path, ArrayList<NamePair> pathElements, boolean hideMenu) {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("bundle_array_list_file_manager_items", fileItems);
        bundle.putParcelableArrayList("bundle_array_list_directory_path_elements", pathElements);
        bundle.putString("current_folder", downloadedFolder);
        bundle.putString("file_name", name);
        bundle.putString("current_chain", totalConnectionStatus);
        bundle.putString("current_parent_path", parent);
        bundle.putString("current_path", current_path);
        bundle.putBoolean("hide_menu", hideMenu);

        FileManagerFragment fragment = new FileManagerFragment();
        fragment.listener = listener;
        fragment.setArguments(bundle);
        return fragment;
    }

    public FileItemCallback activityListener;

    /**
     * Receives navigation and progress requests; it may be null, as explained at newInstance.
     */
    public FileManagerListener listener;
    public boolean hideMenu = false;

    /**
     * Builds a DirectoryCache for the fragment's activity; copyOrMoveAsync calls this after
     * copying or moving an item whose simpleName is "folder".
     */
    public static void initPathHelper(FileManagerFragment fragment) {
        new DirectoryCache(fragment.getActivity());
    }

    /**
     * Removes the last ext.length() + 1 characters (the dot and the extension) without checking
     * that the name really ends with ext. For example, "clip.mp4" with "mp4" gives "clip"; a name
     * no longer than ext.length() + 2, such as "a.mp" with "mp", is returned unchanged.
     */
    public static String stripExtension(File file, String ext) {
        if (file.getName().length() > ext.length() + 2) {
            return file.getName().substring(0, file.getName().length() - (ext.length() + 1));
        } else {
            return file.getName();
        }
    }

    // Appends a counter to the name when files with the same base name already exist in the target folder
    public static String uniqueFileName(String targetPath, File file) {
        // The extension comes from the file's URI, so it is whatever follows the last dot of the
        // path.
        String ext = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());

        File target = new File(targetPath);
        int count = 0;
        // When targetPath does not exist or is not a directory, list() returns null, the count
        // stays 0 and the original name is returned unchanged.
        String[] fileNames = target.list();
        if (fileNames != null) {
            File[] files = target.listFiles();

            for (int i = 0; i < files.length; i++) {
                String str = stripExtension(files[i], ext);
                // Any stripped name that merely contains the source base name counts as a match,
                // so "myclip.mp4" also raises the count for "clip.mp4".
                if (str.contains(file.getName().substring(0, file.getName().length() - (ext.length() + 1)))) {
                    count++;
                }
            }
        }

        // The counter starts at the number of matches, e.g. with "clip.mp4" and "clip(1).mp4"
        // present, copying "clip.mp4" counts 2 and yields "clip(2).mp4"; while a file of that name
        // already exists (say "clip.mp4" and "clip(2).mp4"), it goes up to the next free number.
        // Directories get the counter after their full name; files get it between base name and
        // extension.
        String name = file.getName();
        for (; count > 0; count++) {
            name = file.isDirectory() ? (file.getName() + "(" + count + ")" + ext) : ((stripExtension(file, ext) + "(" + count + ")" + "." + ext));
            if (!new File(target, name).exists()) break;
        }
        return name;
    }

    /**
     * Copies one regular file byte for byte, creating missing parent folders and the destination
     * file first, and then asks the media scanner to index the copy.
     */
    public final void copyFile(File source, File destination) throws IOException {
        FileChannel in = null;
        FileChannel out = null;

        if (!destination.getParentFile().exists()) {
            destination.getParentFile().mkdirs();
        }

        if (!destination.exists()) {
            destination.createNewFile();
        }

        // Both channels are closed inside the try and again in finally; closing a FileChannel that
        // is already closed has no effect, so the finally block only matters when the transfer
        // throws.
        try {
            in = new FileInputStream(source).getChannel();
            out = new FileOutputStream(destination).getChannel();
            long size = in.size();
            // The whole source is transferred in one call, starting at position 0 of the
            // destination, which was opened empty by FileOutputStream.
            out.transferFrom(in, 0, size);
            in.close();
            out.close();
            scanMediaFile(destination.getPath());
        } finally {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
        }
    }

    // Copies a file or a whole directory into destinationPath and returns the name used for the
    // copy, or null when any part of the copy failed
    public final String copyPath(String sourcePath, String destinationPath) {

        // Each level picks its own unique name in its destination, so only the top item can be
        // renamed when it clashes; children land in the newly made folder under their own names
        // unless they clash there.
        String fileName = "";
        try {
            File source = new File(sourcePath);
            fileName = uniqueFileName(destinationPath, source);
            File destination = new File(destinationPath, fileName);

            // A folder is copied by recursing into each child with the new folder as target; files
            // reach it through copyFile's mkdirs, so only empty folders need an explicit mkdirs.
            if (source.isDirectory()) {
                String[] files = source.list();
                int filesNum = files.length;
                // If list() returns null, for example for an unreadable folder, files.length
                // throws and the catch below turns the whole copy into null.
                if (filesNum == 0) {
                    if (!destination.exists()) {
                        destination.mkdirs();
                    }
                } else {
                    for (int i = 0; i < filesNum; i++) {
                        File src = new File(source, files[i]);
                        // A failed child marks the result as null but the loop carries on, so the
                        // other children are still copied.
                        if (copyPath(src.getPath(), destination.getPath()) == null) {
                            fileName = null;
                        }
                    }
                }
            } else {
                copyFile(source, destination);
            }
        } catch (Exception ex) {
            StringWriter wr = new StringWriter();
            PrintWriter pr = new PrintWriter(wr);
            ex.printStackTrace(pr);
            fileName = null;
        }

        return fileName;
    }

    /**
     * Renames the row in the adapter first and then hands the affected files to the adapter's
     * media scan.
     */
    public void onItemUpdated(String newName, AppInfo fileItem, int position, List files) {

        fileAdapter.renameItem(newName, fileItem, position);
        fileAdapter.scanMediaList(files);
    }

    /**
     * Maps each known tag to an action in category "tab_files", sending the label or "" when it is
     * null; the tutorial tag uses category "browser", the default-directory play tag sends
     * nothing, and unknown tags are ignored. A null tag throws in the string switch.
     */
    public void trackAnalyticsEvent(String tag, String label) {
        switch (tag) {
            case "analytic_event_play": {
                if (label != null) {
                    trackEvent("play", "tab_files", label);

                } else {
                    trackEvent("play", "tab_files", "");

                }
                break;
            }

            case "analytic_event_share": {
                if (label != null) {
                    trackEvent("share", "tab_files", label);
                } else {
                    trackEvent("share", "tab_files", "");
                }
                break;
            }

            case "analytic_event_delete": {
                if (label != null) {
                    trackEvent("delete", "tab_files", label);
                } else {
                    trackEvent("delete", "tab_files", "");
                }
                break;
            }

            case "analytic_event_rename": {
                if (label != null) {
                    trackEvent("rename", "tab_files", label);
                } else {
                    trackEvent("rename", "tab_files", "");
                }
                break;
            }

            case "analytic_event_tutorial_play": {
                trackEvent("tutorial_play", "browser", "");
                break;
            }

            case "analytic_event_file_in_default_directory_play": {
                break;
            }

            case "analytics_event_copy_to": {
                if (label != null) {
                    trackEvent("copy", "tab_files", label);
                } else {
                    trackEvent("copy", "tab_files", "");
                }
                break;
            }

            case "analytics_event_move_to": {
                if (label != null) {
                    trackEvent("move", "tab_files", label);
                } else {
                    trackEvent("move", "tab_files", "");
                }
                break;
            }
        }
    }

    /**
     * Turns the adapter's readOnly off and redraws every row, and resets hideMenu so later screens
     * are built with the menu shown.
     */
    public void clearSelection() {
        fileAdapter.readOnly = false;
        fileAdapter.notifyDataSetChanged();

        hideMenu = false;
    }

    /**
     * Navigation uses only the pair's second value, passed with a null folder name.
     */
    public void openPathElement(NamePair pathElement) {
        if (listener != null) {
            listener.onPathSelected(pathElement.second, null);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the back arrow is handled; the activity must implement StringCallback or the cast
        // throws ClassCastException.
        switch (view.getId()) {
            case R.id.image_view_arrow_previous:
                StringCallback textListener = (StringCallback) getActivity();
                if(textListener != null) {
                    // Returns null when current_path has no entry in the map, and the activity
                    // receives that null.
                    textListener.onTextResult(folderPaths.get(current_path));
                }
                break;
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_file_manager, container, false);
        // Without arguments, the fields keep their initial values: empty lists and strings, a null
        // current_path and hideMenu false.
        if (getArguments() != null) {
            fileItems = getArguments().getParcelableArrayList("bundle_array_list_file_manager_items");
            pathElements = getArguments().getParcelableArrayList("bundle_array_list_directory_path_elements");
            getArguments().getString("current_folder");
            getArguments().getString("current_chain");
            parentPath = getArguments().getString("current_parent_path");
            fileName = getArguments().getString("file_name");
            current_path = getArguments().getString("current_path");
            hideMenu = getArguments().getBoolean("hide_menu");
        }

        final Context mContext = getActivity();
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        Tracker mGoogleAnalytics = ((App) mContext.getApplicationContext()).getGlobalTracker();
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("shared_prefs_events", 0);

        // Reports the first run event only once
        if (!sharedPreferences.getBoolean("shared_prefs_event_first_run", false)) {
            HitBuilders.EventBuilder event = new HitBuilders.EventBuilder();

            event.setCustomDimension(1, mGoogleAnalytics.get("cid_adjust_events"));
            event.set("&ec", "system");
            event.set("&ea", "firstrun");
            event.set("&el", "true");
            mGoogleAnalytics.send(event.build());
            // The flag is set only after the hit is handed to the tracker, so later calls skip the
            // block.
            sharedPreferences.edit().putBoolean("shared_prefs_event_first_run", true).apply();
        }

        String path = current_path;
        if (getActivity() != null) {
            // eventPrefs opens the same "shared_prefs_events" file as above; it stays null when
            // the fragment has no activity, and the DirectoryCache lookup and checkTutorialGuide
            // below both read it.
            eventPrefs = getActivity().getSharedPreferences("shared_prefs_events", 0);
            eventPrefs.edit().putString("shared_prefs_current_path", path).apply();
        }
        guideText = (TextView) rootView.findViewById(R.id.downloadedGuideText);
        mainConstraintLayout = (ConstraintLayout) rootView.findViewById(R.id.constraint_layout_file_manager);

        folderPaths = DirectoryCache.loadDirectoryMap(eventPrefs, getActivity());

        try {
            // The path row stays in its layout default state when there are no path elements to
            // show.
            if (pathElements != null && pathElements.size() != 0) {
                pathRecyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view_directory_path_elements);
                LinearLayoutManager pathRecyclerViewLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
                pathRecyclerView.setLayoutManager(pathRecyclerViewLayoutManager);
                DirectoryPathAdapter pathAdapter = new DirectoryPathAdapter(pathElements, this);
                pathRecyclerView.setAdapter(pathAdapter);
                pathRecyclerView.setVisibility(View.VISIBLE);
            }

            filesRecyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view_files);
            filesRecyclerView.setItemAnimator(null);
            layoutManager = new LinearLayoutManager(getActivity());
            filesRecyclerView.setLayoutManager(layoutManager);
            // hideMenu from the arguments is passed in when the adapter is built.
            fileAdapter = new FileListAdapter(fileItems, this, getActivity(), getFragmentManager(), eventPrefs, hideMenu);
            // The sort order comes from the app-wide preference manager and is applied before the
            // list is attached.
            fileAdapter.sortBy(App.preferenceManager.getSortType());
            fileAdapter.notifyDataSetChanged();
            filesRecyclerView.setAdapter(fileAdapter);

            // Scrolls to the item whose name was passed in the arguments
            if (fileName != null && !fileName.isEmpty()) {
                // pos is the index of the first item whose packageName equals fileName; with no
                // match it ends at fileItems.size(), for example 5 for a five-item list.
                int pos = 0;
                for (AppInfo item : fileItems) {
                    if (item.packageName.equals(fileName)) {
                        break;
                    }

                    pos++;
                }

                filesRecyclerView.smoothScrollToPosition(pos);
            }
            checkTutorialGuide();
            // The host activity must implement FileItemCallback; it receives the parent path and
            // the adapter so it can work on this listing.
            activityListener = (FileItemCallback) getActivity();
            if (activityListener != null) {
                activityListener.onFileItem(parentPath, fileAdapter);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return rootView;
    }

    // Copies the item to dir on a background thread; when isCopy is false the source is deleted afterwards
    public void copyOrMoveAsync(boolean isCopy, final AppInfo fileItem, final String dir, final FileListAdapter fileAdapter, final Fragment fileManagerFragment) {

        // Progress is shown on the calling thread before the worker starts and is hidden from the
        // worker thread once the copy or move ends.
        if (listener != null) {
            listener.setProgressVisible(true);
        }

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String root = "" + Environment.getExternalStorageDirectory();

                // The activity is cast to FileOperationHost on the worker thread; the value is not
                // used further here.
                FileOperationHost operationHost = (FileOperationHost) getActivity();

                // fileItem.versionName is the source path and dir the target folder; a move is a
                // copy followed by deletion of the source.
                if (isCopy) {
                    String copiedName = copyPath(fileItem.versionName, dir);
                } else {
                    String originalName = copyPath(fileItem.versionName, dir);

                    // The source is deleted only when the whole copy succeeded.
                    if (originalName != null) {
                        deleteRecursive(fileItem.versionName, fileManagerFragment);
                    }
                }

                if (fileItem.simpleName.equals("folder")) {
                    initPathHelper(FileManagerFragment.this);
                }

                // If the fragment has lost its activity by now, the worker returns before both the
                // navigation and the call that hides progress.
                if (getActivity() == null) {
                    return;
                }

                // runOnUiThread posts the navigation, so setProgressVisible(false) below may run
                // before it. The path given is dir relative to external storage: with root
                // "/storage/emulated/0" and dir "/storage/emulated/0/Movies/Clips" it is
                // "Movies/Clips", which needs dir to start with root plus a separator.
                getActivity().runOnUiThread(() -> {
                    if (listener != null) {
                        listener.onPathSelected(dir.substring((root.length() + 1)), null);
                    }
                });

                if (listener != null) {
                    listener.setProgressVisible(false);
                }
            }
        });
        thread.start();
    }

    public void openFile(List<AppInfo> files, int position) {
        String root = "" + Environment.getExternalStorageDirectory();

        // simpleName holds the entry's extension here; only the seven listed types count as music,
        // and every other extension, mp3 included, opens in the in-app player.
        final String extension = files.get(position).simpleName;
        boolean isMusic = extension.equals("flac") || extension.equals("ape") || extension.equals("wv") || extension.equals("mid") || extension.equals("tta") || extension.equals("tak") || extension.equals("midi") ? true : false;

        if (isMusic) {
            AppInfo file = files.get(position);
            if (getActivity() != null) {
                File audioFile = new File(file.versionName);
                Intent i = new Intent(Intent.ACTION_VIEW, FileProvider.getUriForFile(getActivity(), "com.savefrom.gp.provider", audioFile));
                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                i.setDataAndType(FileProvider.getUriForFile(getActivity(), "com.savefrom.gp.provider", audioFile), "audio/*");

                final Context mContext = getActivity();
                final AppDatabase db = App.instance.database;
                final FileRecordDaoImpl dao = (FileRecordDaoImpl) db.fileLocalNotificationDao();
                // Records are looked up by the bare file name from the path, so two files with the
                // same name in different folders share one record.
                FileRecord model = dao.findByFileName(audioFile.getName());

                // Cancels the pending local notification for this file
                if (model != null) {
                    // The record's height is used as the request code; an alarm is only cancelled
                    // when both the request code and the intent match those used to schedule it.
                    int notificationId = model.height;
                    HashMap postParams = new HashMap();
                    AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
                    Intent intent0 = new Intent(mContext, LocalNotificationBroadcastReceiver.class);
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, notificationId, intent0, PendingIntent.FLAG_UPDATE_CURRENT);
                    alarmManager.cancel(pendingIntent);
                    // The record is deleted once its alarm is cancelled, so opening the same file
                    // again finds no record.
                    dao.delete(model);
                }

                startActivity(i);
            }

        } else {
            Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);
            intent.putExtra("calling_tab_index", 6);
            // The whole list and the chosen index are passed so the player can move between files;
            // calling tab 6 and sender "all_files" identify this screen to the player.
            intent.putParcelableArrayListExtra("files", (ArrayList) files);
            intent.putExtra("videoPosition", position);
            intent.putExtra("senderTab", "all_files");

            final Context mContext = getActivity();
            final AppDatabase db = App.instance.database;
            final FileRecordDaoImpl dao = (FileRecordDaoImpl) db.fileLocalNotificationDao();
            // Here the record is found by the item's packageName instead of by the name taken from
            // the path.
            FileRecord model = dao.findByFileName(files.get(position).packageName);

            // Cancels the pending local notification for this file
            if (model != null) {
                int notificationId = model.height;
                HashMap postParams = new HashMap();
                AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
                Intent intent0 = new Intent(mContext, LocalNotificationBroadcastReceiver.class);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, notificationId, intent0, PendingIntent.FLAG_UPDATE_CURRENT);
                alarmManager.cancel(pendingIntent);
                dao.delete(model);
            }

            // The flag is reset before the player starts.
            App.isPlaylistLoaded = false;
            startActivity(intent);

            if (getActivity() != null) {
                // The transition override is applied right after startActivity, which is when the
                // platform takes it into account.
                getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_to_top);
            }
        }
    }

    private void deleteRecursive(String fileOrDir, @Nullable Fragment parentFragment) {

        File file = new File(fileOrDir);
        // Every entry, sub-folders included, is removed before the directory itself; File.delete
        // fails on a directory that still has entries.
        if (file.isDirectory()) {
            String[] paths = file.list();

            int pathsNum = paths.length;
            for (int i = 0; i < pathsNum; i++) {
                File f = new File(file, paths[i]);
                String filePath = f.getPath();

                deleteRecursive(filePath, parentFragment);
            }

            file.delete();
        } else {
            // Each file is announced to the media scanner before it is deleted.
            scanMediaFile(fileOrDir);

            file.delete();
            // If a plain delete leaves the file, deletion is retried through the canonical path,
            // which resolves links and relative parts.
            if (file.exists()) {
                try {
                    file.getCanonicalFile().delete();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // As a last step, Context.deleteFile removes a file of the same name from the
                // app's private files folder, not from the original path.
                if (file.exists()) {
                    if (parentFragment != null) {
                        parentFragment.getActivity().getApplicationContext().deleteFile(file.getName());
                    } else {
                        getActivity().getApplicationContext().deleteFile(file.getName());
                    }
                }
            }
        }
    }

    /**
     * The broadcast is skipped while the fragment has no context, so copies or deletions made then
     * are not announced to the media scanner.
     */
    public final void scanMediaFile(String path) {
        if (getContext() != null) {
            Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
            intent.setData(Uri.parse("file://" + path));
            getContext().sendBroadcast(intent);
        }
    }

    /**
     * Implemented by the screen that owns navigation; this class calls onPathSelected and
     * setProgressVisible, the latter from both the main thread and the worker thread.
     */
    public interface FileManagerListener {

        /**
         * Receives either a pair's second value from the path row or a folder path relative to
         * external storage after a copy or move.
         */
        void onPathSelected(String path, String currentDirName);

        void onFileAction(boolean isCopy, AppInfo fileItem, FileManagerFragment fileManagerFragment);

        void setProgressVisible(boolean visible);
    }

    /**
     * Needs guideText, so it can only run after onCreateView has found the view.
     */
    public final void updateGuideText() {
        String root = "" + Environment.getExternalStorageDirectory();
        ArrayList<String> files = new ArrayList();
        ArrayList<String> directories = new ArrayList();

        // The message depends on whether the DownloadHelper folder in external storage has any
        // entries; a missing folder counts as empty.
        File[] helperFiles = new File(root + "/DownloadHelper").listFiles();
        boolean hasFiles = helperFiles != null && helperFiles.length != 0;

        if (hasFiles) {
            guideText.setText(getResources().getString(R.string.press_to_download_another_video));
        } else {
            guideText.setText(getResources().getString(R.string.press_to_download_video));
        }
    }

    /**
     * Each flag updates the guide text once and is then cleared, so the text changes only on the
     * next screen built after a flag is set.
     */
    public final void checkTutorialGuide() {
        boolean is_tutorial_guide = eventPrefs.getBoolean("is_tutorial_guide", false);
        boolean show_instruction = eventPrefs.getBoolean("show instruction", false);

        SharedPreferences.Editor editor = eventPrefs.edit();

        if (is_tutorial_guide) {
            updateGuideText();
            editor.putBoolean("is_tutorial_guide", false);
            // Both puts go through the same editor, so this single apply stores both cleared
            // flags.
            editor.putBoolean("show instruction", false).apply();
        } else if (show_instruction) {
            updateGuideText();
            editor.putBoolean("show instruction", false).apply();
        }
    }
}

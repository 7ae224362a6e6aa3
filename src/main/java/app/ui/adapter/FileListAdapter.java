/*
 * Adapter that lists files and folders in a RecyclerView. Each row shows a thumbnail or icon, a
 * modified date, and, depending on the mime type from MediaScanner, a quality or bitrate label and
 * a size in megabytes. Taps, long taps and the row menu lead into openItem, renaming, sharing and
 * deleting. The adapter reaches back into a FileManagerFragment, which it gets by casting host,
 * and into the shared App state. After each change on disk it sends a media-scan broadcast for the
 * affected paths and updates the row list in place.
 */
package app.ui.adapter;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.savefromNew.App;
import com.example.savefromNew.activity.ImagesActivity;
import com.example.savefromNew.activity.MainActivity;
import com.example.savefromNew.activity.PdfViewerActivity;
import com.example.savefromNew.broadcastReceiver.LocalNotificationBroadcastReceiver;
import com.savefrom.gp.R;

import app.browser.DeleteConfirmDialog;
import app.browser.FileManagerFragment;
import app.browser.RenameFileDialog;
import app.browser.ShareConfirmationDialog;
import app.analytics.AnalyticsTracker;
import app.analytics.DirectoryCache;
import app.analytics.FileScanner;
import app.analytics.MediaScanner;
import d.a.a.callbacks.StringPairSelectCallback;
import app.model.AppInfo;
import app.model.SortOrder;
import app.model.FileRecord;
import d.a.a.dao.FileRecordDao;
import app.ui.holders.VideoItemViewHolder;
import kotlin.Unit;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Rows are bound from items by position, and most click listeners capture that position when the
 * row is bound. This is why structural changes to items are followed by a refresh that rebinds the
 * rows.
 */
public class FileListAdapter extends RecyclerView.Adapter
    implements RenameFileDialog.OnRenameListener, DeleteConfirmDialog.OnDeleteListener,
        FileScanner.FileListListener {
  /**
   * Set from outside the adapter, and it must be non-null before renameItem runs, because
   * renameItem dismisses it unconditionally.
   */
  public RenameFileDialog renameDialog;
  /**
   * Backing list for every row. The constructor replaces it with the caller's list itself, so
   * sorting and removals here change the caller's list too.
   */
  public ArrayList<AppInfo> items = new ArrayList<>();
  /**
   * Declared as the empty Host interface, but openItem, logPlayEvent and the rename paths all cast
   * it to FileManagerFragment, so any other implementation fails at those casts.
   */
  public Host host;
  public FragmentManager fragmentManager;
  public Context context;
  public SharedPreferences prefs;
  /**
   * When true, rows are bound without the menu button or the long-press menu, so rename, share and
   * delete cannot be started from a row.
   */
  public boolean readOnly;
  public AnalyticsTracker helper;

  public FileListAdapter(
      ArrayList<AppInfo> array,
      Host host,
      Context context,
      FragmentManager fm,
      SharedPreferences prefs,
      boolean isLink) {

    items = array;
    this.host = host;
    this.fragmentManager = fm;
    this.context = context;
    this.prefs = prefs;
    this.readOnly = isLink;
    helper = new AnalyticsTracker(context, App.preferenceManager);
    // Sorting happens before the adapter is attached, so the first layout already shows the newest
    // entries first and no notify call is needed here.
    sortBy(SortOrder.DATE);
  }

  @Override
  @NonNull
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    View view =
        LayoutInflater.from(parent.getContext())
            .inflate(R.layout.recycler_item_file, parent, false);
    // Every row uses the same layout and holder, whatever the viewType.
    return new VideoItemViewHolder(view);
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
    final VideoItemViewHolder videoItemViewHolder = (VideoItemViewHolder) holder;

    videoItemViewHolder.nameView.setText(items.get(position).packageName);
    videoItemViewHolder.iconView.setImageResource(
        new MediaScanner().getIconRes(items.get(position).simpleName));

    new MediaScanner()
        .loadThumbnail(
            videoItemViewHolder.iconView,
            items,
            position,
            videoItemViewHolder.maskView,
            videoItemViewHolder.playView,
            context);

    // Only the menu click area is cleared in read-only mode; the long-click listener is set in the
    // other branch alone.
    if (readOnly) {
      videoItemViewHolder.menuView.setVisibility(View.GONE);
      videoItemViewHolder.menuClickArea.setOnClickListener(null);

    } else {
      videoItemViewHolder.menuView.setVisibility(View.VISIBLE);
      videoItemViewHolder.menuClickArea.setOnClickListener(
          new FileMenuClickListener(this, position, videoItemViewHolder));
      videoItemViewHolder.itemClickArea.setOnLongClickListener(
          new FileMenuLongClickListener(this, position, videoItemViewHolder));
    }

    String stringDate = context.getString(R.string.modified_old) + " ";

    String textDate = Environment.getExternalStorageDirectory() + "";

    long longDate = items.get(position).versionCode;

    Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
    calendar.setTimeInMillis(longDate);
    // versionCode is read as epoch milliseconds. The pattern prints a two-digit day, the full
    // English month name and a four-digit year, after the modified_old prefix.
    String date = DateFormat.format("dd MMMM, yyyy", calendar).toString();

    String totalDate = stringDate + date;

    videoItemViewHolder.modifiedDateView.setText(totalDate);

    // Folders get a navigation click listener and no quality or size labels; every other entry is
    // opened through openItem.
    if (items.get(position).simpleName.equals("folder")) {
      videoItemViewHolder.itemClickArea.setOnClickListener(new FileItemClickListener(this, position));
      videoItemViewHolder.qualityView.setVisibility(View.GONE);
      videoItemViewHolder.sizeView.setVisibility(View.GONE);
    } else {
      // mime type assignation
      String type = new MediaScanner().getMimeType(items.get(position));
      if (type.equals("video/*")) {
        final TextView quality = videoItemViewHolder.qualityView;
        if (items.get(position).location != null) {
          // location is shown as a video height with a "p" suffix, so a value of 720 reads "720p".
          quality.setText(items.get(position).location + "p");
          quality.setVisibility(View.VISIBLE);
        } else {
          quality.setVisibility(View.GONE);
        }
      } else if (type.equals("audio/*")) {
        final TextView bitrate = videoItemViewHolder.qualityView;
        long lengthInBytes = items.get(position).sizeBytes;
        long lengthInMilliseconds = items.get(position).lastModified;
        if (lengthInMilliseconds != 0 && lengthInBytes != 0) {
          // Bitrate is KiB per second times 8, with lastModified read as the duration in
          // milliseconds. For example 4,000,000 bytes over 250,000 ms gives 3906 / 250.0 = 15
          // after truncation, shown as "120kbps". Both values must be non-zero, or no bitrate is
          // shown.
          long kilobytes = (lengthInBytes / 1024);
          float seconds = (lengthInMilliseconds / 1000F);
          int kilobytesPerSecond = (int) (kilobytes / seconds);
          bitrate.setText((kilobytesPerSecond * 8) + "kbps");
          bitrate.setVisibility(View.VISIBLE);
        } else {
          bitrate.setVisibility(View.GONE);
        }
      } else {
        videoItemViewHolder.qualityView.setVisibility(View.GONE);
      }

      if (items.get(position).sizeBytes != 0) {
        final TextView sizeMB = videoItemViewHolder.sizeView;
        Double dType = (double) items.get(position).sizeBytes;
        // plain notation, so that very small sizes are not written with an exponent
        String val = BigDecimal.valueOf(dType / 1048576.0).toPlainString();
        int index = val.indexOf(".");

        // Keeps one digit after the point by truncating, not rounding. For example, 5,767,168
        // bytes gives "5.5", and 50,000 bytes gives "0.0476…", which is cut to "0.0" and then
        // raised to "0.1" so that a non-empty file never reads as zero.
        String test = val.substring(0, index + 2);
        if (test.equals("0.0")) test = "0.1";
        sizeMB.setText(test + " Mb •");
        sizeMB.setVisibility(View.VISIBLE);
      } else {
        videoItemViewHolder.sizeView.setVisibility(View.GONE);
      }

      // The lambda captures the bound position, so after a removal the row must be rebound before
      // a tap is handled correctly again.
      videoItemViewHolder.itemClickArea.setOnClickListener(view -> openItem(position));
    }
  }

  /**
   * Sends the play event with the item's simpleName every time. It adds a tutorial event when the
   * name contains the fixed sample title, and otherwise a default-directory event for files whose
   * parent is that fixed download folder and whose type is not video, audio or image.
   */
  public final void logPlayEvent(final int position) {

    File file = new File(items.get(position).versionName);

    if (items.get(position)
        .packageName.contains(
            "VDP - Private Office Documents Pro File Manager HD - Sample video to download")) {

      ((FileManagerFragment) host).trackAnalyticsEvent(
          "analytic_event_play", items.get(position).simpleName);
      ((FileManagerFragment) host).trackAnalyticsEvent("analytic_event_tutorial_play", null);
    } else {
      ((FileManagerFragment) host).trackAnalyticsEvent(
          "analytic_event_play", items.get(position).simpleName);

      if (file.getParent().equals("/storage/emulated/0/DownloadHelper")
          && !new MediaScanner().getMimeType(items.get(position)).equals("video/*")
          && !new MediaScanner().getMimeType(items.get(position)).equals("audio/*")
          && !new MediaScanner().getMimeType(items.get(position)).equals("image/*")) {
        ((FileManagerFragment) host).trackAnalyticsEvent(
            "analytic_event_file_in_default_directory_play", null);
      }
    }
  }

  /**
   * Picks one of five routes: the PDF viewer, the video or audio player, archive extraction, the
   * image gallery, or a generic ACTION_VIEW chooser. The PDF, video and audio routes return early
   * and log inside their own branches. The other three fall through to the single logPlayEvent
   * call at the end.
   */
  public final void openItem(int position) {

    FileManagerFragment fragment = (FileManagerFragment) host;
    // Any notification posted under this item's name is cleared first, but only while the fragment
    // is still attached to an activity.
    if (fragment.getActivity() != null) {
      fragment.cancelNotification(items.get(position).packageName, fragment.getActivity());
    }

    String type = new MediaScanner().getMimeType(items.get(position));

    // The "pdf" check on simpleName comes before the mime-type checks, so PDFs always go to the
    // in-app viewer.
    if (items.get(position).simpleName.equals("pdf")) {
      fragment.startActivity(
          new Intent(fragment.getActivity(), PdfViewerActivity.class)
              .putExtra("fileKey", items.get(position).versionName)
              .putExtra("fileName", items.get(position).packageName)
              .putExtra("senderTab", "tab_files"));
      return;
    } else if (type.equals("video/*")) {

      // While App.currentDownloadName equals this item's name, opening is refused and only a toast is
      // shown.
      if (App.currentDownloadName.equals(items.get(position).packageName)) {
        Toast.makeText(context, R.string.please_wait, Toast.LENGTH_SHORT).show();
        return;
      }

      // The player receives only the video entries, in the current sort order, plus the index of
      // the tapped entry within that sublist. indexOf relies on AppInfo equality finding the same
      // entry.
      ArrayList<AppInfo> apps = new ArrayList<>();
      for (AppInfo it : items)
        if (new MediaScanner().getMimeType(it).equals("video/*")) apps.add(it);

      fragment.openFile(apps, apps.indexOf(items.get(position)));
      logPlayEvent(position);

      return;
    } else if (type.equals("audio/*")) {
      ArrayList<AppInfo> apps = new ArrayList<>();
      for (AppInfo it : items)
        if (new MediaScanner().getMimeType(it).equals("audio/*")) apps.add(it);

      fragment.openFile(apps, apps.indexOf(items.get(position)));
      logPlayEvent(position);

      return;
    } else {
      File file = new File(items.get(position).versionName);

      Uri uri = Uri.fromFile(file);
      String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
      new StringBuilder("").append(Environment.getExternalStorageDirectory()).toString();

      // The archive test uses the extension taken from the file URI, not the mime type. So "rar",
      // "tar" and "zip" are routed to extraction even though getMimeType may report something else
      // for them.
      boolean isZipOrArchive =
          extension.equals("rar") || extension.equals("tar") || extension.equals("zip");

      if (isZipOrArchive) {

        String value = null;
        try {
          // unzipFile extracts into the archive's own folder and returns a value that is appended
          // to that folder path for the media scan. If it throws, the value stays null and the
          // scan still runs.
          value = new FileScanner().unzipFile(file, file.getParentFile(), context);
          new DirectoryCache(context);

        } catch (IOException e) {
          e.printStackTrace();
        }

        scanMedia(file.getParent() + "/" + value);
        String path = Environment.getExternalStorageDirectory() + "/";
        // Cuts the external-storage prefix but keeps its slash. With storage at
        // /storage/emulated/0, the prefix is 20 characters long, so substring(19) turns
        // /storage/emulated/0/Download into /Download, which is passed to the listener to navigate
        // there.
        String relativePath = file.getParent().substring(path.length() - 1);
        if (fragment.listener != null && fragment.getActivity() != null) {
          fragment.listener.onPathSelected(relativePath, null);
        }

      } else if (new MediaScanner().getMimeType(items.get(position)).equals("image/*")) {
        // Gallery paths are gathered in list order, so the gallery's paging order matches the row
        // order.
        List<String> images = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
          if (new MediaScanner().getMimeType(items.get(i)).equals("image/*")){
            String path_image = items.get(i).versionName;
            images.add(path_image); }
        }

        String[] stockArr = images.toArray(new String[0]);
        Intent gallery = new Intent(context, ImagesActivity.class);
        gallery.putExtra("calling_tab_index", 6);
        // Each path is swapped in place for a FileProvider content URI. The gallery gets URIs,
        // while the position search below still compares against the raw paths in images.
        for (int i = 0; i < stockArr.length; i++) {
          File file_image = new File(stockArr[i]);
          Uri uri_image =
              FileProvider.getUriForFile(
                  this.context, "com.savefrom.gp.provider", file_image);
          stockArr[i] = uri_image.toString();
        }
        gallery.putExtra("list_uris", stockArr);
        gallery.putExtra("senderTab", "all_files");
        String current_position = items.get(position).versionName;
        int int_position = 0;
        // The loop does not break, so if two entries share a path, the last match sets the start
        // position. The position stays 0 when nothing matches.
        for (int i = 0; i < images.size(); i++) {
          if (images.get(i).equals(current_position)) {
            int_position = i;
          }
        }
        gallery.putExtra("position", int_position);
        this.context.startActivity(gallery);

      } else {

        Intent open;

        // The content URI is built twice, once here and once in setDataAndType. Only the second
        // call sets the type, which the viewer needs in order to choose an app.
        open =
            new Intent(
                Intent.ACTION_VIEW,
                FileProvider.getUriForFile(
                    context, "com.savefrom.gp.provider", file));

        // Without the read grant, the receiving app cannot open the content URI.
        open.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        open.setDataAndType(
            FileProvider.getUriForFile(
                context, "com.savefrom.gp.provider", file),
            type);

        Context context = this.context;
        FileRecordDao notificationDao = App.instance.database.fileLocalNotificationDao();

        String fileName = file.getName();

        // Records are looked up by bare file name, so two files with the same name in different
        // folders share a record.
        FileRecord notification = notificationDao.findByFileName(fileName);
        if (notification != null) {
          int height = notification.height;

          Map<String, Calendar> dateModel = new HashMap<>();
          AlarmManager alarmManager =
              (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

          // cancel the reminder notification scheduled for this file
          Intent notificationIntent =
              new Intent(context, LocalNotificationBroadcastReceiver.class);
          // The request code is the record's height and the intent targets the same receiver.
          // AlarmManager.cancel matches a pending intent by request code and an equal intent, so
          // this finds the alarm scheduled with those values.
          PendingIntent broadcast =
              PendingIntent.getBroadcast(
                  context, height, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
          alarmManager.cancel(broadcast);

          // The record is removed after its alarm is cancelled, so no stale record is left
          // pointing at a cancelled alarm.
          notificationDao.delete(notification);
        }

        // With no app able to view the type, a toast is shown instead of letting the exception
        // escape.
        try {
          this.context.startActivity(open);
        } catch (ActivityNotFoundException anf) {
          Toast.makeText(this.context, R.string.no_application, Toast.LENGTH_SHORT).show();
        }
      }
    }

    // Reached only by the archive, image and generic-view routes.
    logPlayEvent(position);
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  // the order is picked by the constant's position in SortOrder
  public final void sortBy(SortOrder order) {
    // Only reorders items and does not notify the adapter, so a caller that sorts after the
    // adapter is attached must refresh the list itself. Collections.sort is stable, so equal keys
    // keep their previous relative order.
    switch (order.ordinal()) {
      case 0: // name, A to Z
        // Lower-casing with the default locale makes the name order case-insensitive.
        Collections.sort(
            items,
            (lhs, rhs) -> lhs.packageName.toLowerCase().compareTo(rhs.packageName.toLowerCase()));
        break;

      case 1: // newest first
        Collections.sort(items, (lhs, rhs) -> Long.compare(rhs.versionCode, lhs.versionCode));
        break;

      case 2: // smallest first
        Collections.sort(items, (lhs, rhs) -> Long.compare(lhs.sizeBytes, rhs.sizeBytes));
        break;

      case 3: // name, Z to A
        Collections.sort(
            items,
            (lhs, rhs) -> rhs.packageName.toLowerCase().compareTo(lhs.packageName.toLowerCase()));
        break;

      case 4: // oldest first
        Collections.sort(items, (lhs, rhs) -> Long.compare(lhs.versionCode, rhs.versionCode));
        break;

      case 5: // largest first
        Collections.sort(items, (lhs, rhs) -> Long.compare(rhs.sizeBytes, lhs.sizeBytes));
        break;
    }
  }

  /**
   * Casts the context to MainActivity to reach its fragment manager, so the adapter must have been
   * created with that activity as its context.
   */
  public static void showShareDialog(FileListAdapter adapter, int shareType, int position) {
    ShareConfirmationDialog.create(
            shareType,
            adapter.context,
            new File(adapter.items.get(position).versionName),
            adapter.items.get(position),
            "tab_files")
        .show(
                ((MainActivity) (adapter.context))
                        .getSupportFragmentManager(),
                "dialog_fragment_tag_confirm_sharing");
  }

  /**
   * Checks every row's packageName against the new name and continues only when none match. A
   * clash shows a toast on the dialog's UI thread, and nothing is renamed.
   */
  @Override
  public void onRenameConfirmed(String name, AppInfo fileItem, int position) {
    int count = 0;

    for (int i = 0; i < items.size(); i++)
      if (items.get(i).packageName.equals(name)) {
        ++count;
      }

    if (count == 0) {
      File file = new File(fileItem.versionName);

      String path;

      // Directories are collected first through FileScanner, which reports back to
      // onFilesCollected with this adapter as its listener. Plain files are renamed straight away.
      if (file.isDirectory()) {
        ArrayList<String> valueList = new ArrayList<>();
        path = file.getPath();

        new FileScanner().collectFiles(valueList, path, name, fileItem, position, this);
      } else {
        renameItem(name, fileItem, position);
      }

    } else {

      if (renameDialog != null && renameDialog.getActivity() != null) {
        renameDialog
            .getActivity()
            .runOnUiThread(
                () -> {
                  String message =
                      renameDialog.getActivity().getResources().getString(R.string.such_file_name_already_exists);
                  Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                });
      }
    }
  }

  /**
   * FileScanner callback for a directory rename. It hands the collected paths to the fragment on
   * the UI thread, and only while the fragment is attached.
   */
  @Override
  public void onFilesCollected(
      List<String> valueList, String path, AppInfo fileItem, int position) {

    FileManagerFragment fragment = (FileManagerFragment) host;

    if (fragment.getActivity() != null)
      fragment.getActivity().runOnUiThread(() -> fragment.onItemUpdated(path, fileItem, position, valueList));
  }

  /**
   * Builds the new path by cutting packageName's length off the end of versionName, which assumes
   * versionName ends with packageName. For example, /storage/emulated/0/Dir/clip.mp4 with
   * packageName clip.mp4 and the new name song.mp4 becomes /storage/emulated/0/Dir/song.mp4.
   */
  public void renameItem(String name, AppInfo fileItem, int position) {

    File fileVersionName = new File(fileItem.versionName);
    File newFile =
        new File(
            fileItem.versionName.substring(
                    0, fileItem.versionName.length() - fileItem.packageName.length())
                + name);

    boolean renamed = fileVersionName.renameTo(newFile);

    // The dialog closes whether the rename succeeded or not.
    renameDialog.dismiss();

    // A rename that failed on disk leaves the entry, its paths and the host with the old name.
    if (!renamed) {
      return;
    }

    // A renamed directory has its contents rescanned from the new path, because every file under
    // it moved.
    if (newFile.isDirectory()) {
      new DirectoryCache(context);

      String newPath = newFile.getPath();
      new FileScanner().scanMediaFiles(context, newPath);
    }

    FileManagerFragment fragment = (FileManagerFragment) host;

    StringPairSelectCallback target = (StringPairSelectCallback) fragment.getActivity();

    // The activity, when present and treated as a StringPairSelectCallback, gets the fragment's
    // parentPath and the new name.
    if (target != null) target.onPairSelected(fragment.parentPath, name);

    // label is rewritten by the same suffix cut as versionName, so it must also end with the
    // current packageName.
    items.get(position).versionName =
        items
                .get(position)
                .versionName
                .substring(
                    0, items.get(position).versionName.length() - items.get(position).packageName.length())
            + name;

    items.get(position).label =
        items
                .get(position)
                .label
                .substring(0, items.get(position).label.length() - items.get(position).packageName.length())
            + name;

    // Scanning both paths lets the media index add the new file and drop the old one.
    scanMedia(newFile.getPath());
    scanMedia(fileVersionName.getPath());

    // packageName changes last because the two substring cuts above depend on its old length.
    items.get(position).packageName = name;

    notifyItemChanged(position);
  }

  /**
   * Blocks the menu while copy/move mode is on, or while this entry's name is the one being
   * downloaded. Otherwise it builds a PopupMenu whose clicks go to FileMenuClickListener2 with a
   * prefs editor.
   */
  public static void showItemMenu(
      FileListAdapter adapter,
      final int position,
      View view,
      final VideoItemViewHolder videoItemViewHolder) {

    // While copy/move mode is on, or while this item's name equals App.currentDownloadName, no menu is
    // shown.
    if (adapter.prefs.getBoolean("shared_prefs_current_mode_copy_move", false))
      Toast.makeText(adapter.context, R.string.menu_not_available, Toast.LENGTH_SHORT).show();
    else if (App.currentDownloadName.equals(adapter.items.get(position).packageName))
      Toast.makeText(adapter.context, R.string.please_wait, Toast.LENGTH_SHORT).show();
    else {
      SharedPreferences.Editor editor = adapter.prefs.edit();

      final PopupMenu popup = new PopupMenu(adapter.context, view);

      popup.setOnMenuItemClickListener(
          new FileMenuClickListener2(adapter, position, editor, popup, videoItemViewHolder));

      MenuInflater inflater = popup.getMenuInflater();

      // Folders get the directory menu. Every other entry gets the item menu, and entries that
      // isNotPreviewable reports as such get their "open with" entry retitled with the open
      // string.
      if (adapter.items.get(position).simpleName.equals("folder"))
        inflater.inflate(R.menu.file_manager_directory_kebab_menu, popup.getMenu());
      else {
        MediaScanner scanner = new MediaScanner();

        if (scanner.isNotPreviewable(adapter.items.get(position))) {
          inflater.inflate(R.menu.file_manager_item_kebab_menu, popup.getMenu());

          popup
                  .getMenu()
                  .findItem(R.id.action_open_with)
                  .setTitle(adapter.context.getResources().getString(R.string.open));
        } else {
          inflater.inflate(R.menu.file_manager_item_kebab_menu, popup.getMenu());
        }
      }

      // force the popup to show the menu icons
      try {
        // Uses reflection to find the popup's private mPopup helper and call
        // setForceShowIcon(true) on it. Any failure is swallowed and the menu simply shows without
        // icons.
        Field[] fields = popup.getClass().getDeclaredFields();
        for (Field field : fields) {
          if ("mPopup".equals(field.getName())) {
            field.setAccessible(true);
            Object menuPopupHelper = field.get(popup);
            Class<?> classPopupHelper =
                Class.forName(menuPopupHelper.getClass().getName());
            Method setForceIcons =
                classPopupHelper.getMethod("setForceShowIcon", boolean.class);
            setForceIcons.invoke(menuPopupHelper, true);
            break;
          }
        }
      } catch (Exception ignored) {
      }

      popup.show();
    }
  }

  /**
   * Sends a media-scanner broadcast for one path. It is used after creates, renames and deletes so
   * that media listings follow the change.
   */
  public final void scanMedia(String path) {
    Intent result = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
    result.setData(Uri.parse("file://" + path));
    this.context.sendBroadcast(result);
  }

  /**
   * Deletes depth-first and scans each file before it is removed. The directory itself is deleted
   * last, because File.delete fails on a directory that still has entries.
   */
  public final void deleteRecursively(File file) {
    if (file.exists()) {
      if (file.isDirectory()) {
        File[] list = file.listFiles();

        for (int i = 0; i < list.length; i++) {
          if (list[i].isDirectory()) {
            deleteRecursively(list[i]);
          } else {
            scanMedia(list[i].getPath());
            list[i].delete();
          }
        }
      }
      file.delete();
    }
  }

  /**
   * Cancels any alarm stored for the file's name and deletes its record, then removes the file or
   * folder from disk. Finally it drops the row and signals App.liveProgressData.
   */
  @Override
  public void onDeleteConfirmed(int position) {
    Context context = this.context;
    FileRecordDao notificationDao = App.instance.database.fileLocalNotificationDao();

    String fileName = (new File(items.get(position).versionName)).getName();

    FileRecord notification = notificationDao.findByFileName(fileName);
    if (notification != null) {
      int height = notification.height;

      Map<String, Calendar> dateModel = new HashMap<>();
      AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

      // cancel the reminder notification scheduled for this file
      Intent notificationIntent = new Intent(context, LocalNotificationBroadcastReceiver.class);
      PendingIntent broadcast =
          PendingIntent.getBroadcast(
              context, height, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
      alarmManager.cancel(broadcast);

      notificationDao.delete(notification);
    }

    // Top-level directory contents are handled the same way as in deleteRecursively, with
    // subdirectories passed on to it, and the directory is deleted after they are emptied.
    File file = new File(items.get(position).versionName);

    if (file.isDirectory()) {
      File[] list = file.listFiles();

      for (int i = 0; i < list.length; i++) {
        if (list[i].isDirectory()) {
          deleteRecursively(list[i]);
        } else {
          scanMedia(list[i].getPath());
          list[i].delete();
        }
      }

      file.delete();
    } else {
      scanMedia(items.get(position).versionName);
      file.delete();
      // If the plain delete left the file in place, the canonical path is tried next, and then a
      // private app file with the same name.
      if (file.exists()) {
        try {
          file.getCanonicalFile().delete();
        } catch (IOException e) {
          e.printStackTrace();
        }
        if (file.exists()) {
          this.context.getApplicationContext().deleteFile(file.getName());
        }
      }
    }

    // postValue can be called from any thread, and it wakes observers that track changes to
    // storage.
    App.liveProgressData.postValue(Unit.INSTANCE);
    // The row is removed even if a delete above failed on disk.
    items.remove(position);
    // A full refresh rebinds every row, so the click listeners that captured positions beyond the
    // removed row get their shifted positions.
    notifyDataSetChanged();
  }

  /**
   * Sends one media scan for each path, in list order.
   */
  public void scanMediaList(List<String> valueList) {
    for (String path : valueList) scanMedia(path);
  }

  /**
   * Has no members. It only types the host field, which the code casts to FileManagerFragment
   * wherever it is used.
   */
  public interface Host {}
}

/*
 * Handles taps on a file row's popup menu, acting on the adapter item at a fixed position. Each
 * action first checks that the position still lies inside the adapter's item list. It then reports
 * an event through the adapter's helper and, for most actions, through the hosting
 * FileManagerFragment. Copy and move hand the item to the fragment's listener and switch the
 * adapter into a read-only mode recorded in shared preferences. Open, rename and delete delegate
 * to the adapter or to dialogs, and share picks a typed share dialog or falls back to a system
 * chooser built on a FileProvider URI.
 */
package app.ui.adapter;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.view.MenuItem;
import android.webkit.MimeTypeMap;
import android.widget.PopupMenu;

import androidx.core.content.FileProvider;

import com.savefrom.gp.R;

import app.analytics.MediaScanner;
import app.browser.DeleteConfirmDialog;
import app.browser.FileManagerFragment;
import app.browser.RenameFileDialog;
import app.ui.holders.VideoItemViewHolder;

import java.io.File;

public class FileMenuClickListener2 implements PopupMenu.OnMenuItemClickListener {
    /**
     * Adapter whose items, host, context and fragment manager the actions read; every branch
     * except open-with casts its host to FileManagerFragment, so a host of any other type throws
     * ClassCastException there.
     */
    public final FileListAdapter entry;
    /**
     * Row index captured when the menu was built; it can go stale if the list changes, which is
     * why each branch re-checks it against the item count.
     */
    public final int position;
    /**
     * Editor used by copy and move to persist the copy/move mode flag; apply() writes it
     * asynchronously.
     */
    public final SharedPreferences.Editor editor;
    public final PopupMenu menu;
    public final VideoItemViewHolder holder;

    public FileMenuClickListener2(FileListAdapter entry, int position, SharedPreferences.Editor editor, PopupMenu menu, VideoItemViewHolder holder) {
        this.entry = entry;
        this.position = position;
        this.editor = editor;
        this.menu = menu;
        this.holder = holder;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Ids not matched below return false, leaving them unhandled; every matched id returns
        // true even when the bounds check fails, so the tap is consumed.
        switch (item.getItemId()) {
            case R.id.action_copy_to:
                // Guards against a stale position: with 3 items left, position 3 fails the size
                // check and nothing happens beyond returning true.
                if (!entry.items.isEmpty() && entry.items.size() > position) {
                    entry.helper.trackEvent("storage", "file_menu", "copy_to", null, null, false, "files", 5, entry.items.get(position).simpleName, 7, null, null);
                    FileManagerFragment copyFragment = (FileManagerFragment) entry.host;
                    FileManagerFragment.FileManagerListener copyListener = copyFragment.listener;
                    // Without a listener the action is still tracked and the adapter still enters
                    // copy/move mode.
                    if (copyListener != null) {
                        // true = copy
                        copyListener.onFileAction(true, entry.items.get(position), copyFragment);
                    }
                    ((FileManagerFragment) entry.host).trackAnalyticsEvent("analytics_event_copy_to", entry.items.get(position).simpleName);
                    // The stored flag and readOnly together mark copy/move mode;
                    // notifyDataSetChanged redraws every row so the rows reflect it, and hideMenu
                    // is set on the fragment last.
                    editor.putBoolean("shared_prefs_current_mode_copy_move", true).apply();
                    entry.readOnly = true;
                    entry.notifyDataSetChanged();
                    ((FileManagerFragment) entry.host).hideMenu = true;
                }
                return true;


            // Same sequence as copy, differing only in the boolean passed to the listener and in
            // the event names.
            case R.id.action_move_to:
                if (!entry.items.isEmpty() && entry.items.size() > position) {
                    entry.helper.trackEvent("storage", "file_menu", "move_to", null, null, false, "files", 5, entry.items.get(position).simpleName, 7, null, null);
                    FileManagerFragment moveFragment = (FileManagerFragment) entry.host;
                    FileManagerFragment.FileManagerListener moveListener = moveFragment.listener;
                    if (moveListener != null) {
                        // false = move
                        moveListener.onFileAction(false, entry.items.get(position), moveFragment);
                    }
                    ((FileManagerFragment) entry.host).trackAnalyticsEvent("analytics_event_move_to", entry.items.get(position).simpleName);
                    editor.putBoolean("shared_prefs_current_mode_copy_move", true).apply();
                    entry.readOnly = true;
                    entry.notifyDataSetChanged();
                    ((FileManagerFragment) entry.host).hideMenu = true;

                }
                return true;
            case R.id.action_open_with:
                if (!entry.items.isEmpty() && entry.items.size() > position) {
                    entry.helper.trackEvent("storage", "file_menu", "open_with", null, null, false, "files", 5, entry.items.get(position).simpleName, 7, null, null);
                    // Opening is left entirely to the adapter; unlike the other branches, no
                    // fragment analytics event is sent here.
                    entry.openItem(position);
                }

                return true;


            case R.id.action_rename:
                if (!entry.items.isEmpty() && entry.items.size() > position) {
                    entry.helper.trackEvent("storage", "file_menu", "rename", null, null, false, "files", 5, entry.items.get(position).simpleName, 7, null, null);
                    // The dialog is kept on the adapter and its listener is set to the adapter, so
                    // the adapter is the object the dialog reports to, along with this position.
                    entry.renameDialog = RenameFileDialog.newInstance(entry.items.get(position).packageName, entry.fragmentManager, entry.items.get(position), position);
                    entry.renameDialog.listener = entry;
                    ((FileManagerFragment) entry.host).trackAnalyticsEvent("analytic_event_rename", entry.items.get(position).simpleName);
                }

                return true;


            case R.id.action_delete:
                if (!entry.items.isEmpty() && entry.items.size() > position) {
                    entry.helper.trackEvent("storage", "file_menu", "delete", null, null, false, "files", 5, entry.items.get(position).simpleName, 7, null, null);
                    // The adapter and position are handed to the confirm dialog, which is shown
                    // under a fixed tag; this listener itself removes no file.
                    new DeleteConfirmDialog(entry, position, entry.items.get(position).packageName, entry.context, "tab_files", entry.items.get(position).simpleName).show(entry.fragmentManager, "dialog_fragment_tag_confirm_delete");
                    ((FileManagerFragment) entry.host).trackAnalyticsEvent("analytic_event_delete", entry.items.get(position).simpleName);
                }
                return true;


            case R.id.action_share:
                if (!entry.items.isEmpty() && entry.items.size() > position) {
                    entry.helper.trackEvent("storage", "file_menu", "share", null, null, false, "files", 5, entry.items.get(position).simpleName, 7, null, null);
                    MediaScanner mediaScanner = new MediaScanner();
                    String mediaType = mediaScanner.getMimeType(entry.items.get(position));
                    // share type codes: 4 = pdf, 1 = video, 2 = audio, 3 = image
                    if (entry.items.get(position).simpleName.equals("pdf")) {
                        FileListAdapter.showShareDialog(entry, 4, position);
                        ((FileManagerFragment) entry.host).trackAnalyticsEvent("analytic_event_share", entry.items.get(position).simpleName);
                    } else {

                        if (mediaType.equals("video/*")) {
                            FileListAdapter.showShareDialog(entry, 1, position);
                            ((FileManagerFragment) entry.host).trackAnalyticsEvent("analytic_event_share", entry.items.get(position).simpleName);
                        } else if (mediaType.equals("audio/*")) {
                            FileListAdapter.showShareDialog(entry, 2, position);
                            ((FileManagerFragment) entry.host).trackAnalyticsEvent("analytic_event_share", entry.items.get(position).simpleName);
                        } else {
                            // The type is looked up again for the image test instead of reusing
                            // mediaType.
                            mediaScanner = new MediaScanner();
                            if (mediaScanner.getMimeType(entry.items.get(position)).equals("image/*")) {
                                FileListAdapter.showShareDialog(entry, 3, position);
                                ((FileManagerFragment) entry.host).trackAnalyticsEvent("analytic_event_share", entry.items.get(position).simpleName);
                            } else {
                                // versionName is used as the file's path;
                                // FileProvider.getUriForFile throws IllegalArgumentException if
                                // that path lies outside the provider's configured roots.
                                File shareFile = new File(entry.items.get(position).versionName);
                                Intent shareIntent = new Intent(Intent.ACTION_SEND, FileProvider.getUriForFile(entry.context, "com.savefrom.gp.provider", shareFile));
                                shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(entry.context, "com.savefrom.gp.provider", shareFile));
                                shareIntent.putExtra(Intent.EXTRA_SUBJECT, FileProvider.getUriForFile(entry.context, "com.savefrom.gp.provider", shareFile));
                                // Lets the receiving app read the content URI.
                                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                String ROOT = "" + Environment.getExternalStorageDirectory();
                                // Uri.fromFile builds a file-scheme URI, so the type comes from
                                // the extension: a path ending in .TXT is lowercased to txt and
                                // MimeTypeMap maps it to text/plain.
                                Uri loc = Uri.fromFile(shareFile);

                                String fileType;
                                if (loc.getScheme().equals("content")) {
                                    fileType = entry.context.getContentResolver().getType(loc);
                                } else {
                                    String fileName = loc.toString();
                                    fileType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(fileName).toLowerCase());
                                }
                                shareIntent.setType(fileType);
                                ((FileManagerFragment) entry.host).trackAnalyticsEvent("analytic_event_share", entry.items.get(position).simpleName);
                                // Wrapping the intent in a chooser makes the system show the app
                                // picker each time instead of a remembered default, titled with
                                // the share string resource.
                                entry.context.startActivity(Intent.createChooser(shareIntent, entry.context.getResources().getString(R.string.share)));
                            }
                        }
                    }
                }
                return true;
        }
        return false;
    }


}

/*
 * Builds and shows the three-dot popup menu for one search result row and carries out the chosen
 * action on the shared adapter. Folders get the directory menu. Other items get the item menu,
 * with the open action retitled when the media scanner says the item cannot be previewed. Every
 * action reads the row at the position captured at bind time. Each action is handed to the adapter
 * through its openItem, its showShareDialog, its renameDialog field, or its role as rename and
 * delete listener.
 */
package app.ui.adapter;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.PopupMenu;

import androidx.core.content.FileProvider;

import app.analytics.MediaScanner;
import app.browser.DeleteConfirmDialog;
import app.browser.RenameFileDialog;
import app.browser.SearchFragment;

import com.savefrom.gp.R;

import java.io.File;
import java.lang.reflect.Field;

public class KebabMenuClickListener implements View.OnClickListener {

    private final SearchResultsAdapter adapter;
    private final int position;

    public KebabMenuClickListener(SearchResultsAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        PopupMenu popupMenu = new PopupMenu(adapter.context, v);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_go_to_folder: {
                        // The list can have been emptied after this popup opened; returning true
                        // still consumes the tap.
                        if (adapter.items.isEmpty()){
                            return true;
                        }
                        // Same split as a folder tap: the parent folder and name of the row's path
                        // go to the fragment.
                        File file = new File(adapter.items.get(position).versionName);
                        String dirName = file.getParent();
                        String fileName = file.getName();
                        ((SearchFragment) adapter.listener).returnSelectedPath(dirName, fileName);
                        return true;
                    }

                    case R.id.action_rename: {
                        if (adapter.items.isEmpty()){
                            return true;
                        }
                        // packageName is the row's shown name, which the dialog starts from.
                        String currentFileName = adapter.items.get(position).packageName;
                        adapter.renameDialog = RenameFileDialog.newInstance(
                                currentFileName,
                                adapter.fragmentManager,
                                adapter.items.get(position),
                                position
                        );
                        // With the adapter as listener, the confirmed name reaches
                        // SearchResultsAdapter.onRenameConfirmed, and renameFile later dismisses
                        // this stored dialog.
                        adapter.renameDialog.listener = adapter;
                        return true;
                    }
                    case R.id.action_share:{
                        if (adapter.items.isEmpty()){
                            return true;
                        }
                        // Video, audio, image and the "pdf" type map to share dialog kinds 1 to 4;
                        // every other type is shared straight through the system chooser.
                        String mimeType = new MediaScanner().getMimeType(adapter.items.get(position));
                        if (mimeType.equals("video/*")){
                            adapter.showShareDialog(1, position);
                        }
                        else if(mimeType.equals("audio/*")){
                            adapter.showShareDialog(2, position);
                        }
                        else if(mimeType.equals("image/*")){
                            adapter.showShareDialog(3, position);
                        }
                        else if(mimeType.equals("pdf")){
                            adapter.showShareDialog(4, position);
                        }
                        else{
                            File file = new File(adapter.items.get(position).versionName);
                            // The FileProvider content URI is both the intent data and the stream
                            // extra, and the read grant lets the receiving app open it.
                            Intent shareIntent = new Intent(Intent.ACTION_SEND,
                                    FileProvider.getUriForFile(adapter.context, "com.savefrom.gp.provider", file));
                            shareIntent.putExtra(Intent.EXTRA_STREAM,
                                    FileProvider.getUriForFile(adapter.context, "com.savefrom.gp.provider", file));
                            shareIntent.putExtra(Intent.EXTRA_SUBJECT,
                                    FileProvider.getUriForFile(adapter.context, "com.savefrom.gp.provider", file));
                            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            String pathForCheck = "" + Environment.getExternalStorageDirectory();
                            Uri fileUri = Uri.fromFile(file);
                            String mime = null;
                            if (fileUri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
                                ContentResolver cr = adapter.context.getContentResolver();
                                mime = cr.getType(fileUri);
                            } else {
                                // The extension is lowercased before the MimeTypeMap lookup; an
                                // extension the map does not know gives a null type.
                                String fileExtension = MimeTypeMap.getFileExtensionFromUrl(fileUri.toString());
                                mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                                        fileExtension.toLowerCase()
                                );
                            }
                            shareIntent.setType(mime);
                            // The chooser is titled with the share string and started from the
                            // adapter's context.
                            adapter.context.startActivity(
                                    Intent.createChooser(shareIntent,
                                            adapter.context.getResources().getString(R.string.share)));
                        }
                        return true;
                    }
                    case R.id.action_open_with:{
                        if (adapter.items.isEmpty()){
                            return true;
                        }
                            // Same routine as a tap on the row; see SearchResultsAdapter.openItem.
                            SearchResultsAdapter.openItem(adapter, position);
                            return true;
                    }
                    case R.id.action_delete: {
                        if (adapter.items.isEmpty()){
                            return true;
                        }
                        // The adapter implements DeleteConfirmDialog.OnDeleteListener and is
                        // handed to the dialog along with the position, so a confirmation can
                        // reach its onDeleteConfirmed.
                        new DeleteConfirmDialog(
                                adapter,
                                position,
                                adapter.items.get(position).packageName,
                                adapter.context,
                                "tab_search",
                                adapter.items.get(position).simpleName
                        ).show(adapter.fragmentManager, "dialog_fragment_tag_confirm_delete");

                        return true;
                    }
                    // Unknown ids are consumed too, so no other handler sees them.
                    default:
                        return true;
                }
            }
        });

        MenuInflater menuInflater = popupMenu.getMenuInflater();
        // simpleName holds the item type, and "folder" selects the directory menu.
        String type = adapter.items.get(position).simpleName;
        if (type.equals("folder")) {
            menuInflater.inflate(R.menu.search_manager_directory_kebab_menu, popupMenu.getMenu());
        } else {
            if (new MediaScanner().isNotPreviewable(adapter.items.get(position))) {
                menuInflater.inflate(R.menu.search_manager_item_kebab_menu, popupMenu.getMenu());
                // Both file branches inflate the same resource; only this item's title changes, to
                // a fixed English "Open".
                MenuItem item = popupMenu.getMenu().findItem(R.id.action_open_with);
                item.setTitle("Open");
            } else {
                menuInflater.inflate(R.menu.search_manager_item_kebab_menu, popupMenu.getMenu());
            }
        }
        // Force the popup to show item icons through the hidden menu helper
        try {
            // Scanning the declared fields by name means a PopupMenu without mPopup just skips the
            // loop. Any reflection failure is swallowed by the empty catch, leaving a menu without
            // icons.
            for (Field field : popupMenu.getClass().getDeclaredFields()) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popupMenu);
                    Class.forName(menuPopupHelper.getClass().getName())
                            .getMethod("setForceShowIcon", boolean.class)
                            .invoke(menuPopupHelper, Boolean.TRUE);
                    break;
                }
            }
        } catch (Exception e) {}
        // Shown last, after the menu is inflated and the icon flag is set.
        popupMenu.show();

    }
}

/*
 * Handles choices in the canceled-item popup: restart hands the row's download object and position
 * to the adapter's DownloadProgressListener, and delete hands the object to its
 * DownloadRemoveListener.
 */
package app.ui.adapter;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import com.savefrom.gp.R;

public class CanceledMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

    public final DownloadQueueAdapter adapter;
    public final int position;

    public CanceledMenuItemClickListener(DownloadQueueAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.action_restart:
                // Both actions do nothing when the adapter's list is empty, yet still return true
                // so the menu choice counts as consumed.
                if (!adapter.items.isEmpty()) adapter.fileActionHandler.onDownloadProgress(adapter.items.get(position), position);
                return true;
            case R.id.action_delete:
                if (!adapter.items.isEmpty()) adapter.deleteController.onDownloadRemoved(adapter.items.get(position));
                return true;
            default:
                return false;
        }
    }
}

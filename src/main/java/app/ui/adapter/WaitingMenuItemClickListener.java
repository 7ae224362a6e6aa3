/*
 * Handles the waiting-in-queue popup: the delete action passes the item at the captured position
 * to the adapter's DownloadRemoveListener, and any other id returns false.
 */
package app.ui.adapter;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import com.savefrom.gp.R;

public class WaitingMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

    public final DownloadQueueAdapter adapter;
    public final int position;

    public WaitingMenuItemClickListener(DownloadQueueAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.action_delete:
                // The captured position must still index adapter.items when the menu item is
                // chosen.
                adapter.deleteController.onDownloadRemoved(adapter.items.get(position));
                return true;
            default:
                return false;
        }
    }
}

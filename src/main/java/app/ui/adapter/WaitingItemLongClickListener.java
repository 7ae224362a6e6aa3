/*
 * Long-press handler for a waiting download row that opens the same waiting-in-queue popup as the
 * menu button, and returns true so the press counts as handled.
 */
package app.ui.adapter;

import android.view.View;

public class WaitingItemLongClickListener implements View.OnLongClickListener {

    public final DownloadQueueAdapter adapter;
    public final int position;

    public WaitingItemLongClickListener(DownloadQueueAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public boolean onLongClick(View view) {
        DownloadQueueAdapter.showWaitingMenu(adapter, view, position);
        return true;
    }
}

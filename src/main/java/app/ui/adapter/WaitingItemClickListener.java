/*
 * Click handler for a waiting download row's menu button; it opens the waiting-in-queue popup for
 * the row position captured at bind time.
 */
package app.ui.adapter;

import android.view.View;

public class WaitingItemClickListener implements View.OnClickListener {

    public final DownloadQueueAdapter adapter;
    public final int position;

    public WaitingItemClickListener(DownloadQueueAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        DownloadQueueAdapter.showWaitingMenu(adapter, view, position);
    }
}

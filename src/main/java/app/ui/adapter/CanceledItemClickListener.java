/*
 * Click handler for a canceled download row's menu button; it opens the canceled-item popup for
 * the row position captured when the row was bound.
 */
package app.ui.adapter;

import android.view.View;

public class CanceledItemClickListener implements View.OnClickListener {

    public final DownloadQueueAdapter adapter;
    public final int position;

    public CanceledItemClickListener(DownloadQueueAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        DownloadQueueAdapter.showCanceledMenu(adapter, view, position);
    }
}

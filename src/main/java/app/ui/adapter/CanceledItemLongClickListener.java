/*
 * Long-press handler for a canceled download row that opens the same canceled-item popup as the
 * menu button, and returns true so the press counts as handled.
 */
package app.ui.adapter;

import android.view.View;

public class CanceledItemLongClickListener implements View.OnLongClickListener {

    public final DownloadQueueAdapter adapter;
    public final int position;

    public CanceledItemLongClickListener(DownloadQueueAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public boolean onLongClick(View view) {
        DownloadQueueAdapter.showCanceledMenu(adapter, view, position);
        return true;
    }
}

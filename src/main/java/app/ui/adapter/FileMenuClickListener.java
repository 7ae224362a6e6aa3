/*
 * Click handler that opens a file item's menu through FileListAdapter.showItemMenu, passing the
 * position and view holder captured when the row was bound along with the tapped view.
 */
package app.ui.adapter;

import android.view.View;

import app.ui.holders.VideoItemViewHolder;

public class FileMenuClickListener implements View.OnClickListener {

    public final FileListAdapter adapter;
    public final int position;
    public final VideoItemViewHolder holder;

    public FileMenuClickListener(FileListAdapter adapter, int position, VideoItemViewHolder holder) {
        this.adapter = adapter;
        this.position = position;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        FileListAdapter.showItemMenu(adapter, position, view, holder);
    }
}

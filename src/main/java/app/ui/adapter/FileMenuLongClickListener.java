/*
 * Long-press counterpart of FileMenuClickListener: it calls FileListAdapter.showItemMenu with the
 * same captured position and holder, then returns true so the press is reported as handled.
 */
package app.ui.adapter;

import android.view.View;

import app.ui.holders.VideoItemViewHolder;

public class FileMenuLongClickListener implements View.OnLongClickListener {

    public final FileListAdapter adapter;
    public final int position;
    public final VideoItemViewHolder holder;

    public FileMenuLongClickListener(FileListAdapter adapter, int position, VideoItemViewHolder holder) {
        this.adapter = adapter;
        this.position = position;
        this.holder = holder;
    }

    @Override
    public boolean onLongClick(View view) {
        FileListAdapter.showItemMenu(adapter, position, view, holder);
        return true;
    }
}

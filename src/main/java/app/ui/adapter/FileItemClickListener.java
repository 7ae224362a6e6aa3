package app.ui.adapter;

import android.view.View;

import app.browser.FileManagerFragment;

/**
 * Opens a folder from the list. adapter.host must be a FileManagerFragment, or the cast throws.
 */
public class FileItemClickListener implements View.OnClickListener {

    public final FileListAdapter adapter;
    public final int position;

    public FileItemClickListener(FileListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        String path = adapter.items.get(position).label;
        FileManagerFragment fragment = (FileManagerFragment) adapter.host;
        // The listener hears the path first, then the folder's reminder is cancelled. Both steps need
        // the fragment attached to an activity.
        if (fragment.listener != null && fragment.getActivity() != null) {
            fragment.listener.onPathSelected(path, null);
        }

        String name = adapter.items.get(position).packageName;
        if (fragment.getActivity() != null) {
            fragment.cancelNotification(name, fragment.getActivity());
        }
    }
}

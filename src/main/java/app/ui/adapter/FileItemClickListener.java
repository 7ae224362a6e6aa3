package app.ui.adapter;

import android.view.View;

import app.browser.FileManagerFragment;

/**
 * Opens a file from the list. adapter.listener must be a FileManagerFragment, or the cast throws.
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
        String path = adapter.files.get(position).path;
        FileManagerFragment fragment = (FileManagerFragment) adapter.listener;
        // The action listener hears the path first, then the file is opened. Both steps need the
        // fragment attached to an activity.
        if (fragment.fileActionListener != null && fragment.getActivity() != null) {
            fragment.fileActionListener.onFileAction(path, null);
        }

        String name = adapter.files.get(position).name;
        if (fragment.getActivity() != null) {
            fragment.openFile(name, fragment.getActivity());
        }
    }
}

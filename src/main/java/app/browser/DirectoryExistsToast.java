package app.browser;

import android.widget.Toast;

import com.savefrom.gp.R;

/**
 * Shows the "directory name already exists" toast when run. The fragment's host activity must
 * be non-null by then.
 */
public class DirectoryExistsToast implements Runnable {
    public final FileManagerFragment outerInstance;

    public DirectoryExistsToast(FileManagerFragment outerInstance) {
        this.outerInstance = outerInstance;
    }

    @Override
    public void run() {
        Toast t = Toast.makeText(outerInstance.getActivity(), outerInstance.getActivity().getResources().getString(R.string.such_directory_name_already_exists), Toast.LENGTH_SHORT);
        t.show();
    }
}

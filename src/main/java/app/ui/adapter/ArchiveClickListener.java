/*
 * Handles a tap on an archive row: the archive at the row's path is extracted into the folder that
 * holds it. The folder path and the name returned by the extraction are then handed to the search
 * fragment. The adapter's listener must be a SearchFragment, since the cast throws otherwise.
 */
package app.ui.adapter;

import android.os.Environment;
import android.view.View;

import app.analytics.DirectoryCache;
import app.analytics.FileScanner;
import app.browser.SearchFragment;

import java.io.File;
import java.io.IOException;

public class ArchiveClickListener implements View.OnClickListener {

    private final SearchResultsAdapter adapter;
    private final int position;

    public ArchiveClickListener(SearchResultsAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // The row's versionName is the archive's absolute path, and position is the index captured
        // when the row was bound.
        File archive = new File(adapter.items.get(position).versionName);
        String pathForCheck = "" + Environment.getExternalStorageDirectory() + File.separator;
        // Removing the storage root plus separator from the parent leaves exactly "Download" only
        // for an archive directly in that folder. For example, parent
        // "/storage/emulated/0/Download" with root "/storage/emulated/0" leaves "Download". Both
        // branches extract next to the archive.
        if (archive.getParent().replace(pathForCheck, "").equals("Download")) {
            try {
                String newFileName = new FileScanner().unzipFile(
                        archive,
                        archive.getParentFile(),
                        adapter.context
                );
                ((SearchFragment) adapter.listener).returnSelectedPath(
                        archive.getParent(),
                        newFileName
                );
            } catch (IOException e) {
                // A failed extraction is only logged, so the fragment is never told of a path.
                e.printStackTrace();
            }
        } else {
                try {
                    File destinationDir = new File(archive.getParent());
                    String newFileName = new FileScanner().unzipFile(
                            archive,
                            destinationDir,
                            adapter.context);
                    ((SearchFragment) adapter.listener).returnSelectedPath(
                            archive.getParent(),
                            newFileName
                    );
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
        DirectoryCache directoryCache = new DirectoryCache(adapter.context);
    }
}

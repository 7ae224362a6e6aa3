/*
 * Handles a tap on a folder row by splitting the row's absolute path into parent folder and name,
 * and passing both to the search fragment, which must be the adapter's listener.
 */
package app.ui.adapter;

import android.view.View;

import app.browser.SearchFragment;

import java.io.File;

public class FolderClickListener implements View.OnClickListener {

    private final SearchResultsAdapter adapter;
    private final int position;

    public FolderClickListener(SearchResultsAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        File file = new File(adapter.items.get(position).versionName);
        String dirName = file.getParent();
        String fileName = file.getName();
        ((SearchFragment) adapter.listener).returnSelectedPath(dirName, fileName);
    }
}

/*
 * Shows an input dialog that creates a new folder under the file manager's current path on
 * external storage. On OK it checks the typed name against folder entries already listed in the
 * FileManagerFragment stored as its listener. If the name is free, it makes the directory, reports
 * the parent path through that fragment's own listener and dismisses through the fragment; if the
 * name is taken, it posts a toast instead. Views are bound in onCreateView, so onClick and
 * hideKeyboard depend on that having run.
 */
package app.browser;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.savefrom.gp.R;

import app.analytics.DirectoryCache;
import app.model.AppInfo;

import java.io.File;
import java.util.ArrayList;

public class CreateDirectoryDialog extends DialogFragment implements View.OnClickListener {

    public EditText nameInput;
    public DirectoryListener listener;
    public TextView okView;
    public TextView cancelView;

    /**
     * Declares no methods; onClick casts the stored listener to FileManagerFragment, so anything
     * else stored there throws a ClassCastException.
     */
    public interface DirectoryListener {
    }

    /**
     * Uses nameInput's window token, so nameInput must already be bound; without an attached
     * activity it does nothing.
     */
    public final void hideKeyboard() {
        if (getActivity() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(nameInput.getWindowToken(), 0);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_view_cancel:
                hideKeyboard();
                dismiss();
                break;
            case R.id.text_view_ok:
                // Only an exactly empty string is refused; a name made of spaces passes.
                if (nameInput.getText().toString().equals("")) {
                    Toast.makeText(getActivity(), R.string.directory_name_cannot_be_empty, Toast.LENGTH_SHORT).show();
                } else {
                    hideKeyboard();
                    if (listener != null) {
                        boolean isDirAvailable = false;
                        String directoryName = nameInput.getText().toString();
                        FileManagerFragment fileManagerFragment = (FileManagerFragment) listener;
                        ArrayList<AppInfo> items = fileManagerFragment.fileItems;
                        boolean itemResult = true;
                        int i = 0;
                        // the name is available only if no folder in the current listing already has it
                        while (true) {
                            if (i < items.size()) {
                                // A match needs an entry whose simpleName is "folder" and whose
                                // packageName equals the typed name, so a non-folder entry with
                                // that name does not block it. Breaking here leaves isDirAvailable
                                // false.
                                if (items.get(i).simpleName.equals("folder") && items.get(i).packageName.equals(directoryName)) {
                                    break;
                                }
                                i++;
                            } else {
                                // Reached only after every entry is scanned without a match;
                                // itemResult is true, so the name counts as available, as it does
                                // for an empty list.
                                isDirAvailable = itemResult;
                                break;
                            }
                        }
                        if (isDirAvailable) {
                            // For example, current_path "Download" and name "Clips" give
                            // "<root>/Download/Clips".
                            File file = new File(Environment.getExternalStorageDirectory() + "/" + fileManagerFragment.current_path + "/" + directoryName);
                            // An existing path is left untouched and the flow continues as if it
                            // had been created.
                            if (!file.exists()) {
                                file.mkdir();
                            }
                            if (fileManagerFragment.listener != null) {
                                // parentPath is reported relative to the storage root with the
                                // root and its slash cut, so "<root>/Download" becomes "Download".
                                // parentPath must be longer than the root, or substring throws.
                                fileManagerFragment.listener.onPathSelected(fileManagerFragment.parentPath.substring((Environment.getExternalStorageDirectory() + "").length() + 1), null);
                            }
                            new DirectoryCache(fileManagerFragment.getActivity());
                            // The dialog is dismissed through the fragment's actionDialog
                            // reference, not through this instance.
                            fileManagerFragment.actionDialog.dismiss();
                            return;
                        } else if (fileManagerFragment.actionDialog != null && fileManagerFragment.actionDialog.getActivity() != null) {
                            fileManagerFragment.actionDialog.getActivity().runOnUiThread(new DirectoryExistsToast(fileManagerFragment));
                            return;
                        } else {
                            return;
                        }
                    }
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().setCanceledOnTouchOutside(true);
        View view = inflater.inflate(R.layout.fragment_dialog_create_direcory, null);
        nameInput = view.findViewById(R.id.edit_text_directory_name);
        okView = view.findViewById(R.id.text_view_ok);
        okView.setOnClickListener(this);
        cancelView = view.findViewById(R.id.text_view_cancel);
        cancelView.setOnClickListener(this);
        return view;
    }

}

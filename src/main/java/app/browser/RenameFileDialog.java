/*
 * Lets the user rename one file item. newInstance shows the dialog and stores the current name,
 * the item and its list position as arguments, and onCreateView reads them back to fill the text
 * field. On OK, a non-empty name has a fixed set of characters stripped and is handed, with the
 * item and position, to OnRenameListener. Cancel only hides the keyboard and closes the dialog.
 */
package app.browser;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.savefrom.gp.R;

import app.model.AppInfo;

public class RenameFileDialog extends DialogFragment implements View.OnClickListener {

    public interface OnRenameListener {
        void onRenameConfirmed(String newName, AppInfo fileItem, int position);
    }

    public EditText nameInput;
    public OnRenameListener listener;
    public TextView okView;
    public TextView cancelView;
    public String fileName;
    public AppInfo fileItem;
    public int position;

    /**
     * show only schedules the transaction, so arguments set right after it are present by the time
     * onCreateView reads them. AppInfo has to be Parcelable to go into the bundle.
     */
    public static RenameFileDialog newInstance(String fileName, FragmentManager fragmentManager, AppInfo fileItem, int position) {
        RenameFileDialog dialog = new RenameFileDialog();
        dialog.setCancelable(false);
        dialog.show(fragmentManager, "dialog_fragment_tag_rename_file");
        Bundle args = new Bundle();
        args.putString("file_name", fileName);
        args.putParcelable("bundle_file_manager_item", fileItem);
        args.putInt("bundle_file_manager_position", position);
        dialog.setArguments(args);
        return dialog;
    }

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
                // The empty check is made on the raw text, before any characters are stripped.
                if (nameInput.getText().toString().equals("")) {
                    Toast.makeText(getActivity(), R.string.filename_cannot_be_empty, Toast.LENGTH_SHORT).show();
                } else {
                    hideKeyboard();
                    // With no listener set, OK only hides the keyboard, and this path never calls
                    // dismiss itself.
                    if (listener != null) {
                        String newName = nameInput.getText().toString();
                        // Each listed character is removed wherever it appears, so "my*clip?.mp4"
                        // becomes "myclip.mp4"; dots, spaces and other characters pass through.
                        listener.onRenameConfirmed(newName
                                .replace("!", "")
                                .replace("'", "")
                                .replace("*", "")
                                .replace("?", "")
                                .replace("#", "")
                                .replace("<", "")
                                .replace(">", "")
                                .replace("/", "")
                                .replace("~", ""), fileItem, position);
                    }
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Arguments are read here rather than in onCreate. With none, the field starts blank and
        // position stays 0.
        if (getArguments() != null) {
            fileName = getArguments().getString("file_name");
            fileItem = getArguments().getParcelable("bundle_file_manager_item");
            position = getArguments().getInt("bundle_file_manager_position");
        }
        getDialog().setCanceledOnTouchOutside(true);
        View view = inflater.inflate(R.layout.fragment_dialog_rename_file, null);
        nameInput = view.findViewById(R.id.edit_text_file_name);
        nameInput.setText(fileName);
        okView = view.findViewById(R.id.text_view_ok);
        okView.setOnClickListener(this);
        cancelView = view.findViewById(R.id.text_view_cancel);
        cancelView.setOnClickListener(this);
        return view;
    }

}

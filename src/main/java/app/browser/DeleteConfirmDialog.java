/*
 * Asks the user to confirm deleting one file and shows its name. Only the delete button passes the
 * item's position back through OnDeleteListener. All its state comes through the constructor.
 */
package app.browser;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.savefrom.gp.R;

public class DeleteConfirmDialog extends DialogFragment implements View.OnClickListener {

    public interface OnDeleteListener {
        void onDeleteConfirmed(int position);
    }

    public OnDeleteListener listener;
    public TextView cancelView;
    public TextView deleteView;
    public String fileName;
    public TextView fileNameView;
    public String hint;
    public String label;
    public int position;

    /**
     * Keeps the position that is handed back on delete and the name that onCreateView puts into
     * the text view.
     */
    public DeleteConfirmDialog(OnDeleteListener listener, int position, String fileName, Context context, String label, String hint) {
        this.listener = listener;
        this.position = position;
        this.fileName = fileName;
        this.label = label;
        this.hint = hint;
    }

    /**
     * Used by the system when it recreates the dialog (after rotation or a process restore). The
     * listener is not kept, so such a dialog closes itself in onCreate.
     */
    public DeleteConfirmDialog() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (listener == null) {
            dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_view_cancel:
                dismiss();
                break;
            case R.id.text_view_delete:
                // The listener is called before dismiss and receives the position this dialog was
                // built with; cancel never calls it.
                listener.onDeleteConfirmed(position);
                dismiss();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the layout params of the XML root are not resolved against
        // the container.
        View view = inflater.inflate(R.layout.fragment_dialog_confirm_delete, null);
        cancelView = view.findViewById(R.id.text_view_cancel);
        cancelView.setOnClickListener(this);
        deleteView = view.findViewById(R.id.text_view_delete);
        deleteView.setOnClickListener(this);
        fileNameView = view.findViewById(R.id.text_view_file_name);
        fileNameView.setText(fileName);
        return view;
    }
}

/*
 * Shows a permissions explanation dialog with one button; tapping it reports the request code read
 * from the arguments to the host, then closes the dialog. The host context is captured in onAttach
 * and must implement OnGotItClickListener. show adds the dialog through a transaction that
 * tolerates state loss.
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
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.savefrom.gp.R;

public class GotItDialog extends DialogFragment implements View.OnClickListener{

    public interface OnGotItClickListener {
        void onGotIt(int requestCode);
    }

    public OnGotItClickListener listener;
    public TextView applyView;
    public int requestCode;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host without the interface throws as soon as the dialog attaches, not later on click.
        if (context instanceof OnGotItClickListener) {
            listener = (OnGotItClickListener) context;
        } else {
            throw new RuntimeException(context + " must implements OnGotItClickListener");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.apply:
                listener.onGotIt(requestCode);
                this.dismiss();
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removes the title bar and applies a transparent theme; setStyle has to run before the
        // dialog is built, which is why it is called in onCreate.
        setStyle(STYLE_NO_TITLE, R.style.TransparentDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_request_permissions, null);
        applyView = view.findViewById(R.id.apply);
        applyView.setOnClickListener(this);
        if (getArguments() != null) {
            // Without that key, getInt returns 0, so the host receives request code 0.
            requestCode = getArguments().getInt("permissions_request_code");
        }
        if (getDialog() != null) {
            // Outside taps are ignored, so only the button or back can close it.
            getDialog().setCanceledOnTouchOutside(false);
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void show(FragmentManager fragmentManager, String dialogTag) {
        try {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(this, dialogTag);
            // commitAllowingStateLoss lets the dialog be added after the activity has saved its
            // state, where commit would throw. Any exception here is swallowed, and the dialog
            // then simply does not appear.
            ft.commitAllowingStateLoss();
        } catch (Exception ignored) {
        }
    }

}

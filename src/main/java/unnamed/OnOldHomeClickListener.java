/*
 * Turns clicks on the old browser home view into one of four actions, chosen by a fixed variant
 * number given at construction. The listener is fetched from the home view on every click, so a
 * listener set or replaced later is still reached. A null listener makes variants 0 to 2 do
 * nothing.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.example.savefromNew.ui.MonitoringEditText;
import com.example.savefromNew.ui.OldBrowserHome;

import app.location.ViewIds;

/**
 * Click dispatcher of OldBrowserHome: 0 the guide button (demo), 1 settings, 2 downloads, 3 the
 * link icon, which puts the cursor in the address field and opens the keyboard.
 */
public class OnOldHomeClickListener implements View.OnClickListener {

    /**
     * Any value outside 0 to 3 makes onClick do nothing, since the switch has no default branch.
     */
    public final int variant;
    public final OldBrowserHome home;

    public OnOldHomeClickListener(int variant, OldBrowserHome home) {
        this.variant = variant;
        this.home = home;
    }

    @Override
    public void onClick(View view) {
        OldBrowserHome.Listener listener = home.getListener();
        switch (variant) {
            case 0:
                if (listener != null) listener.onDemoSelected();
                break;
            case 1:
                if (listener != null) listener.onSettingsClick();
                break;
            case 2:
                if (listener != null) listener.onDownloadsClick();
                break;
            case 3:
                // Variant 3 never consults the listener, so it works with none set; the field is
                // found through the home view's cached lookup by ViewIds.url.
                MonitoringEditText url = home.findCachedView(ViewIds.url);
                url.requestFocus();
                ((InputMethodManager) home.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                        .showSoftInput(url, InputMethodManager.SHOW_IMPLICIT);
                break;
        }
    }
}

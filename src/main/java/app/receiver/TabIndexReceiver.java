package app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.example.savefromNew.activity.MainActivity;

import app.analytics.PlayerControls;

public class TabIndexReceiver extends BroadcastReceiver {

    public final MainActivity activity;

    public TabIndexReceiver(MainActivity activity) {
        this.activity = activity;
    }

    public void onReceive(Context context, Intent intent) {
        // The tab index defaults to 0 when the extra is missing.
        activity.currentMode = intent.getIntExtra("calling_tab_index", 0);
        // Each broadcast builds new controls for both the full and the mini player, bound to the
        // same collapsed player layout and tab index.
        PlayerControls playerControls = new PlayerControls();
        playerControls.setupControls(activity, activity.closeButton, activity.pauseButton, activity.resumeButton, activity.collapsedPlayerLayout, activity.currentMode);
        PlayerControls miniPlayerControls = new PlayerControls();
        miniPlayerControls.bindMiniPlayer(activity, activity.playerItemTime, activity.pauseButton, activity.resumeButton, activity.playerItemName, activity.playerItemDuration, activity.collapsedPlayerLayout, activity.currentMode);
    }
}

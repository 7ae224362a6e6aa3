/*
 * Runnable that keeps the mini-player's time label current, one tick per second. Each run bumps
 * the shared controls' elapsedMillis by 1000, shows the player's real current position when the
 * label and player exist, and then posts a fresh instance one second later. The next instance is
 * posted only while the "collapsed_players_timer_is_running" preference is true, so clearing that
 * flag ends the chain after the tick already queued.
 */
package app.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.widget.TextView;

import com.example.savefromNew.App;

import app.ui.player.controller.ExoPlayerManager;

public class TimerUpdater implements Runnable {

    public final PlayerControls controls;
    public final TextView timeView;
    public final Context context;


    public TimerUpdater(PlayerControls controls, TextView timeView, Context context) {
        this.controls = controls;
        this.timeView = timeView;
        this.context = context;
    }

    @Override
    public void run() {
        // The counter grows on every tick, even when nothing is shown. After three runs it is the
        // seeded position plus 3000, while the label always comes from getCurrentPosition.
        controls.elapsedMillis+=1000;
        if (timeView != null && ((ExoPlayerManager) App.player).exoPlayer != null) {
            // Show the current playback position
            timeView.setText(controls.formatTime(((ExoPlayerManager) App.player).exoPlayer.getCurrentPosition()));
        }

        SharedPreferences prefs = context.getSharedPreferences("shared_prefs_events", Context.MODE_PRIVATE);
        if(prefs.getBoolean("collapsed_players_timer_is_running", false)) {
            // The new instance reuses the same controls, label and context, so all ticks share one
            // elapsedMillis.
            new Handler().postDelayed(new TimerUpdater(controls, timeView, context), 1000);
        }
    }

}

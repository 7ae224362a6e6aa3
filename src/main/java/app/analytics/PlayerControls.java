/*
 * Runs the collapsed mini-player bar over the app-wide ExoPlayerManager held in App.player.
 * bindMiniPlayer fills the bar from the manager's playlist and current title, starts a
 * once-per-second position timer (TimerUpdater) guarded by the
 * "collapsed_players_timer_is_running" preference, and registers a single player listener that
 * updates the title on automatic track changes. setupControls wires the bar's taps to
 * launchPlayer, which opens the full VideoPlayerActivity at the current entry, and wires play,
 * pause and close to the shared player. The close button clears the timer preference, which ends
 * the timer chain, and releases the player.
 */
package app.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.LiveData;

import com.example.savefromNew.App;
import com.example.savefromNew.activity.videoPlayer.VideoPlayerActivity;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.savefrom.gp.R;

import app.model.AppInfo;
import app.ui.player.controller.ExoPlayerManager;
import common.prefs.PreferenceManager;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class PlayerControls {

    /**
     * Seeded with the player position in bindMiniPlayer and advanced 1000 per tick by
     * TimerUpdater, on the separate instance that the timer uses.
     */
    public long elapsedMillis;
    /**
     * Y coordinate of the last ACTION_DOWN, compared on ACTION_UP to tell a tap from a drag.
     */
    public float touchStartY;


    public static void launchPlayer(PlayerControls controls, Activity activity){
        Intent intent = new Intent(activity, VideoPlayerActivity.class);
        intent.putExtra("calling_tab_index", 5);
        ExoPlayerManager playerManager = (ExoPlayerManager) App.player;
        ArrayList<AppInfo> files = playerManager.playlist;
        int videoPosition = 0;
        LiveData currentTitle = playerManager.currentTitle;
        if (currentTitle != null && files != null) {
            String title = (String) currentTitle.getValue();
            // The loop does not stop at the first match, so the last entry whose packageName
            // equals the title wins. For titles [a, b, a] and current title a, the position is 2.
            // With no match the position stays 0.
            for (int i = 0; i < files.size(); i++) {
                if (files.get(i).packageName.equals(title)) {
                    videoPosition = i;
                }
            }
        }
        intent.putParcelableArrayListExtra("files", files);
        intent.putExtra("videoPosition", videoPosition);

        String AppRootDirectory = "" + Environment.getExternalStorageDirectory();

        // With no playlist, or entries with one of these simpleName values, the player never
        // starts, and the tap does nothing.
        if (files == null || files.isEmpty()) return;
        String ext = files.get(videoPosition).simpleName;
        boolean isActivityStartAllowed =
                !(ext.equals("flac")
                        || ext.equals("ape")
                        || ext.equals("wv")
                        || ext.equals("mid")
                        || ext.equals("tta")
                        || ext.equals("tak")
                        || ext.equals("midi"));

        if(isActivityStartAllowed) {
            // The result comes back to the activity under request code 7848, and the full player
            // slides in from the bottom.
            activity.startActivityForResult(intent, 7848);
            activity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_to_top);
        }
    }

    /**
     * Shows whole minutes and the remaining seconds, with no hour field. 125,000 ms gives "2:05"
     * and 3,725,000 ms gives "62:05". millis is unboxed, so it must not be null.
     */
    public String formatTime(Long millis){
        return String.format(
                "%d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(millis),
                TimeUnit.MILLISECONDS.toSeconds(millis) -
                        TimeUnit.MINUTES.toSeconds( TimeUnit.MILLISECONDS.toMinutes(millis) ));
    }

    public void setupControls(final Activity activity, final ImageView closeButton,
                              final ImageView pauseButton, final ImageView playButton,
                              final ConstraintLayout layout, int boxOpenClose){

        // Taps reach launchPlayer both from this click listener and from the touch listener's tap
        // check below.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchPlayer(PlayerControls.this, activity);
            }
        });
        layout.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float startPositionY = event.getY();
                int action = event.getAction();
                if(action == MotionEvent.ACTION_DOWN){
                    touchStartY = startPositionY;
                } else if (action == MotionEvent.ACTION_UP){

                    // A release less than 20 px below the press, or anywhere above it, counts as a
                    // tap. For a press at y=100, a release at 115 launches (120 > 115), while a
                    // release at 130 does not. Returning true consumes the release, and false
                    // leaves the event to the layout.
                    if(touchStartY + 20 > startPositionY){
                        // it's click
                        launchPlayer(PlayerControls.this, activity);
                        return true;
                    }
                }
                return false;
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ExoPlayerManager) App.player).setListener(null);
                App.isPlayerKeptAlive = false;
                App.isPlaylistLoaded = false;
                layout.setVisibility(View.GONE);
                SharedPreferences prefs =
                        activity.getSharedPreferences("shared_prefs_events", Context.MODE_PRIVATE);
                prefs.edit().putBoolean("collapsed_players_timer_is_running", false).apply();
                ((ExoPlayerManager) App.player).release();
            }
        });



        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pause only takes effect while the pause button is showing, so a repeated tap
                // after the swap does nothing.
                if(pauseButton.getVisibility()== View.VISIBLE){
                    pauseButton.setVisibility(View.GONE);
                    playButton.setVisibility(View.VISIBLE);

                    ExoPlayerManager playerManager = (ExoPlayerManager) App.player;

                    if (playerManager.exoPlayer != null)
                        playerManager.exoPlayer.setPlayWhenReady(false);

                    if (playerManager.exoPlayer != null)
                        playerManager.exoPlayer.getPlaybackState();
                }
            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The play handler swaps the buttons unconditionally and resumes through
                // setPlayWhenReady(true).
                playButton.setVisibility(View.GONE);
                pauseButton.setVisibility(View.VISIBLE);

                ExoPlayerManager playerManager = (ExoPlayerManager) App.player;

                if (playerManager.exoPlayer != null)
                    playerManager.exoPlayer.setPlayWhenReady(true);

                if (playerManager.exoPlayer != null)
                    playerManager.exoPlayer.getPlaybackState();
            }
        });
    }


    /**
     * Here we are updating the video current position in textview.
     */
    private void startTimer(TextView timeView, Context context){
        // new Handler() posts to the looper of the calling thread, so this must be called on a
        // thread that has one, such as the UI thread.
        new Handler().postDelayed(new TimerUpdater(this, timeView, context), 1000);
    }

    public void bindMiniPlayer(final Context context,
                               final TextView timeView,
                               final ImageView pauseButton,
                               final ImageView playButton,
                               final TextView audioTitleTV,
                               final TextView audioDurationTV,
                               final ConstraintLayout layout,
                               int boxOpenClose) {
        // When the manager has no ExoPlayer the method does nothing and the bar keeps its current
        // visibility.
        SimpleExoPlayer mediaController = ((ExoPlayerManager) App.player).exoPlayer;

        if (mediaController != null) {
            // The timer runs on its own instance of the controls
            PlayerControls timerControls = new PlayerControls();
            timerControls.elapsedMillis = mediaController.getCurrentPosition();
            SharedPreferences prefs =
                    context.getSharedPreferences("shared_prefs_events", Context.MODE_PRIVATE);
            // The flag makes sure only one timer chain runs across repeated binds. The close
            // button resets it, so the next bind starts a fresh chain.
            if(!prefs.getBoolean("collapsed_players_timer_is_running", false)) {
                timerControls.startTimer(timeView, context);
                PreferenceManager.putBoolean(prefs, "collapsed_players_timer_is_running", true);
            }

            ExoPlayerManager playerManager = (ExoPlayerManager) App.player;
            ArrayList<AppInfo> files = playerManager.playlist;
            AppInfo audioTitle = new AppInfo("");
            if (playerManager.currentTitle != null && files != null) {
                String title = (String) playerManager.currentTitle.getValue();
                // Same last-match lookup as launchPlayer. Without a match, the bar shows the empty
                // AppInfo's fields.
                for (int i = 0; i < files.size(); i++) {
                    if (files.get(i).packageName.equals(title)) {
                        audioTitle = files.get(i);
                    }
                }
            }

            // With App.isPlayerPaused set the play button shows, otherwise the pause button.
            if(App.isPlayerPaused){
                pauseButton.setVisibility(View.GONE);
                playButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.GONE);
            }

            timeView.setText(formatTime(mediaController.getCurrentPosition()));
            audioTitleTV.setText(audioTitle.packageName);
            // The entry's lastModified value is the one passed to formatTime as the duration.
            audioDurationTV.setText(formatTime(audioTitle.lastModified));

            layout.setVisibility(View.VISIBLE);

            Player.EventListener eventListener = new Player.EventListener() {
                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

                }

                @Override
                public void onPositionDiscontinuity(int reason) {
                    // Only the automatic move to the next item updates the bar, showing the entry
                    // after the one matching currentTitle. reverse is always false, so the first
                    // loop never runs.
                    if (reason == Player.DISCONTINUITY_REASON_AUTO_TRANSITION) {
                        // Show the entry that follows the current title
                        Boolean reverse = false;

                        ExoPlayerManager playerManager = (ExoPlayerManager) App.player;
                        ArrayList<AppInfo> files = playerManager.playlist;
                        AppInfo audioTitle = new AppInfo("");
                        if (playerManager.currentTitle != null) {
                            String oldTitle = (String) playerManager.currentTitle.getValue();
                            if (files != null) {
                                if (reverse) {
                                    for (int i = 0; i < files.size(); i++) {
                                        if (files.get(i).packageName.equals(oldTitle)) {
                                            audioTitle = files.get(i);
                                        }
                                    }
                                } else {
                                    // The entry after the match is chosen only when one exists.
                                    // For titles [a, b, c] and old title b, c is shown. When the
                                    // old title is c, the last entry, the empty fallback is shown
                                    // instead.
                                    for (int i = 0; i < files.size(); i++) {
                                        if (files.get(i).packageName.equals(oldTitle) && i + 1 < files.size()) {
                                            audioTitle = files.get(i + 1);
                                        }
                                    }
                                }
                            }
                        }
                        audioTitleTV.setText(audioTitle.packageName);
                        audioDurationTV.setText(formatTime(audioTitle.lastModified));

                        layout.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onSeekProcessed() {

                }

                @Override
                public void onPlayerError(ExoPlaybackException error) {

                }

                @Override
                public void onIsPlayingChanged(boolean isPlaying) {

                }

                @Override
                public void onLoadingChanged(boolean isLoading) {

                }

                @Override
                public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

                }

                @Override
                public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

                }

                @Override
                public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

                }

                @Override
                public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason)
                {

                }

                @Override
                public void onRepeatModeChanged(int repeatMode) {

                }

                @Override
                public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {

                }
            };
            // A repeated bind replaces the listener of the last one instead of adding another.
            if (playerManager.miniPlayerListener != null) mediaController.removeListener(playerManager.miniPlayerListener);
            // The listener is stored on the shared manager, so the next bind can find and remove
            // it.
            playerManager.miniPlayerListener = eventListener;
            mediaController.addListener(eventListener);
        }
    }
}

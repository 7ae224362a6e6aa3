/*
 * Routes a tap on the video player screen to one of seven actions chosen by the action code: play,
 * toggle mute, back, previous item, next item, finish with result, or an edit dialog. Every action
 * treats the target as the VideoPlayerActivity, while mute and item changes work on the shared
 * App.player. Muting keeps the earlier volume in that manager so unmuting can restore it. Previous
 * and next both end by asking the activity to refresh from the player.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import app.location.ViewIds;
import app.prefs.PrefKey;
import kotlin.UninitializedPropertyAccessException;
import app.ui.player.ComingSoonClickListener;
import app.ui.player.PlayerViewModel;
import app.common.text.StyledText;
import app.ui.player.controller.ExoPlayerManager;

import com.example.savefromNew.App;
import com.example.savefromNew.activity.videoPlayer.VideoPlayerActivity;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.savefrom.gp.R;

public final class VideoPlayerClickListener implements View.OnClickListener {
    /**
     * Action codes are 0 to 6. Any other value throws a NullPointerException.
     */
    public final int action;
    public final Object target;

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                ((VideoPlayerActivity) this.target).viewModel.isPlaying = true;
                ((VideoPlayerActivity) this.target).resetControls();
                return;
            case 1:
                // App.player must hold an ExoPlayerManager here and in cases 3 and 4;
                // anything else fails with ClassCastException.
                ExoPlayerManager playerPresenter = (ExoPlayerManager) App.player;
                // released serves as the muted flag: true means this listener set the volume to 0
                // and a saved volume is waiting. For example, at volume 0.6 the mute tap stores
                // 0.6 and sets 0, and the next tap sets 0.6 back.
                if (playerPresenter.released) {
                    SimpleExoPlayer mutedPlayer = playerPresenter.exoPlayer;
                    if (mutedPlayer != null) {
                        mutedPlayer.setVolume(playerPresenter.volume);
                        // The flag clears only when a player exists. With no player the icon still
                        // changes but the state stays muted, so the next tap takes this branch
                        // again.
                        playerPresenter.released = false;
                    }
                    ((ImageButton) ((VideoPlayerActivity) this.target).findViewById(ViewIds.volume)).setImageResource(R.drawable.ic_volume_off);
                    ImageButton imageButton = (ImageButton) ((VideoPlayerActivity) this.target).findViewById(ViewIds.volume);
                    imageButton.setBackground(null);
                    return;
                }
                SimpleExoPlayer audiblePlayer = playerPresenter.exoPlayer;
                if (audiblePlayer != null) {
                    // The volume is saved before it is set to 0, so the released branch can set the
                    // saved value back.
                    playerPresenter.volume = audiblePlayer.getVolume();
                    audiblePlayer.setVolume(0.0f);
                    playerPresenter.released = true;
                }
                ((ImageButton) ((VideoPlayerActivity) this.target).findViewById(ViewIds.volume)).setImageResource(R.drawable.ic_volume_off_black);
                ((ImageButton) ((VideoPlayerActivity) this.target).findViewById(ViewIds.volume)).setBackgroundResource(R.drawable.volume_off_bg);
                return;
            case 2:
                ((VideoPlayerActivity) this.target).onBackPressed();
                return;
            case 3:
                SimpleExoPlayer currentPlayer = ((ExoPlayerManager) App.player).exoPlayer;
                // Only a present player on its first item ends the click here. A null player
                // still reaches updateFromPlayer.
                if (currentPlayer == null || currentPlayer.getCurrentWindowIndex() != 0) {
                    SimpleExoPlayer player = ((ExoPlayerManager) App.player).exoPlayer;
                    if (player != null) {
                        // getPreviousWindowIndex returns C.INDEX_UNSET when there is no earlier
                        // item, and then no seek happens. C.TIME_UNSET seeks to the default start
                        // position of the chosen item.
                        int previousIndex = player.getPreviousWindowIndex();
                        if (previousIndex != C.INDEX_UNSET) {
                            player.seekTo(previousIndex, C.TIME_UNSET);
                        }
                    }
                    ((VideoPlayerActivity) this.target).updateFromPlayer();
                    return;
                }
                return;
            case 4:
                ((VideoPlayerActivity) this.target).resetControls();
                // Tapping next also stores VIDEO_GUIDE as true. apply writes to disk
                // asynchronously, so the tap does not wait for the write.
                SharedPreferences sharedPreferences = App.preferenceManager.getPrefs();
                SharedPreferences.Editor edit = sharedPreferences.edit();
                edit.putBoolean(PrefKey.VIDEO_GUIDE.getValue(), true);
                edit.apply();
                SimpleExoPlayer nextPlayer = ((ExoPlayerManager) App.player).exoPlayer;
                if (nextPlayer != null) {
                    int nextIndex = nextPlayer.getNextWindowIndex();
                    if (nextIndex != C.INDEX_UNSET) {
                        nextPlayer.seekTo(nextIndex, C.TIME_UNSET);
                    }
                }
                ((VideoPlayerActivity) this.target).updateFromPlayer();
                return;
            case 5:
                ((VideoPlayerActivity) this.target).finishWithResult();
                return;
            case 6:
                ((VideoPlayerActivity) this.target).ensureActivity();
                VideoPlayerActivity videoPlayerActivity = (VideoPlayerActivity) this.target;
                if (videoPlayerActivity != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(videoPlayerActivity);
                    PlayerViewModel playerViewModel = videoPlayerActivity.viewModel;
                    if (playerViewModel == null) {
                        throw new UninitializedPropertyAccessException("viewModel");
                    }
                    // showControls picks both the title and, below, the message between the video
                    // and audio texts. A null viewModel throws UninitializedPropertyAccessException.
                    AlertDialog.Builder negativeButton = builder.setTitle(playerViewModel.showControls ? R.string.video_edit_title : R.string.audio_edit_title).setPositiveButton(R.string.buy, new ComingSoonClickListener(videoPlayerActivity)).setNegativeButton(R.string.cancel, null);
                    PlayerViewModel playerViewModel2 = videoPlayerActivity.viewModel;
                    if (playerViewModel2 != null) {
                        String string = videoPlayerActivity.getString(playerViewModel2.showControls ? R.string.video_edit_desc : R.string.audio_edit_desc);
                        AlertDialog create = negativeButton.setMessage(StyledText.toStyledText(string, videoPlayerActivity)).create();
                        // Show the dialog without focus so the immersive system UI flags can be applied first
                        Window window = create.getWindow();
                        // Each getWindow result is checked on its own. If the dialog has no
                        // window, the flag steps are skipped but the dialog is still shown.
                        if (window != null) {
                            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                        }
                        create.show();
                        Window window2 = create.getWindow();
                        if (window2 != null) {
                            View decorView = window2.getDecorView();
                            if (decorView != null) {
                                decorView.setSystemUiVisibility(5894);
                            }
                        }
                        Window window3 = create.getWindow();
                        if (window3 != null) {
                            // Focus is restored only after the system UI flags are applied, so the
                            // dialog's buttons can then be used.
                            window3.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                            return;
                        }
                        return;
                    }
                    throw new UninitializedPropertyAccessException("viewModel");
                }
                throw null;
            default:
                throw null;
        }
    }

    /**
     * Nothing is checked here. A target that is not a VideoPlayerActivity fails only when tapped.
     */
    public VideoPlayerClickListener(int action, Object target) {
        this.action = action;
        this.target = target;
    }
}

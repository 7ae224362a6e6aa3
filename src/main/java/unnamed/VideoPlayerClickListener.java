package unnamed;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

import app.location.ViewIds;
import app.prefs.PrefKey;
import app.ui.player.ComingSoonClickListener;
import app.ui.player.PlayerViewModel;
import app.core.main.screens.player.controller.PlayerPresenter;

import com.example.savefromNew.App;
import com.example.savefromNew.activity.videoPlayer.VideoPlayerActivity;
import com.savefrom.gp.R;

import d.b.a.w_2;
import d.g.b.c.s0;

/**
 * One listener class drives several player controls. action picks the behavior, and target is cast
 * to VideoPlayerActivity on each use.
 */
public final class VideoPlayerClickListener implements View.OnClickListener {
    public final int action;
    public final Object target;

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                VideoPlayerActivity.getViewModel((VideoPlayerActivity) this.target).isPlaying = true;
                ((VideoPlayerActivity) this.target).toggleControls();
                return;
            case 1:
                // App.defaultAdProvider must hold a PlayerPresenter here and in cases 3 and 4;
                // anything else fails with ClassCastException.
                PlayerPresenter playerPresenter = (PlayerPresenter) App.defaultAdProvider;
                // The button icon changes even when exoPlayer is null, while released and volume
                // change only when a player exists.
                if (playerPresenter.released) {
                    s0 s0Var = playerPresenter.exoPlayer;
                    if (s0Var != null) {
                        s0Var.O(playerPresenter.volume);
                        playerPresenter.released = false;
                    }
                    ((ImageButton) ((VideoPlayerActivity) this.target).getViewById(ViewIds.volume)).setImageResource(R.drawable.ic_volume_off);
                    ImageButton imageButton = (ImageButton) ((VideoPlayerActivity) this.target).getViewById(ViewIds.volume);
                    v.n.c.i.d(imageButton, "volume");
                    imageButton.setBackground(null);
                    return;
                }
                s0 s0Var2 = playerPresenter.exoPlayer;
                if (s0Var2 != null) {
                    // z is saved into volume before O is given 0, so the released branch can pass
                    // the saved value back to O.
                    playerPresenter.volume = s0Var2.z;
                    s0Var2.O(0.0f);
                    playerPresenter.released = true;
                }
                ((ImageButton) ((VideoPlayerActivity) this.target).getViewById(ViewIds.volume)).setImageResource(R.drawable.ic_volume_off_black);
                ((ImageButton) ((VideoPlayerActivity) this.target).getViewById(ViewIds.volume)).setBackgroundResource(R.drawable.volume_off_bg);
                return;
            case 2:
                ((VideoPlayerActivity) this.target).onBackPressed();
                return;
            case 3:
                s0 s0Var3 = ((PlayerPresenter) App.defaultAdProvider).exoPlayer;
                // Only a present player whose r() returns 0 ends the click here. A null player
                // still reaches updateFromPlayerAction.
                if (s0Var3 == null || s0Var3.r() != 0) {
                    s0 s0Var4 = ((PlayerPresenter) App.defaultAdProvider).exoPlayer;
                    if (s0Var4 != null) {
                        int v2 = s0Var4.v();
                        if (v2 != -1) {
                            s0Var4.h(v2, -9223372036854775807L);
                        }
                    }
                    VideoPlayerActivity.updateFromPlayerAction((VideoPlayerActivity) this.target);
                    return;
                }
                return;
            case 4:
                VideoPlayerActivity.resetControlsAction((VideoPlayerActivity) this.target);
                // VIDEO_GUIDE is stored as true through apply(), which writes in the background,
                // before the player is touched.
                SharedPreferences sharedPreferences = App.preferenceManager.prefs;
                v.n.c.i.d(sharedPreferences, "prefs");
                SharedPreferences.Editor edit = sharedPreferences.edit();
                v.n.c.i.b(edit, "editor");
                edit.putBoolean(PrefKey.VIDEO_GUIDE.value, true);
                edit.apply();
                s0 s0Var5 = ((PlayerPresenter) App.defaultAdProvider).exoPlayer;
                if (s0Var5 != null) {
                    int y = s0Var5.y();
                    if (y != -1) {
                        s0Var5.h(y, -9223372036854775807L);
                    }
                }
                ((VideoPlayerActivity) this.target).updateFromPlayer();
                return;
            case 5:
                VideoPlayerActivity.finishWithResult((VideoPlayerActivity) this.target);
                return;
            case 6:
                VideoPlayerActivity.ensureActivity((VideoPlayerActivity) this.target);
                VideoPlayerActivity videoPlayerActivity = (VideoPlayerActivity) this.target;
                if (videoPlayerActivity != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(videoPlayerActivity);
                    PlayerViewModel playerViewModel = videoPlayerActivity.viewModel;
                    if (playerViewModel == null) {
                        v.n.c.i.m("viewModel");
                        throw null;
                    }
                    // showControls picks both the title and, below, the message between the video
                    // and audio texts. A null viewModel ends in i.m and a NullPointerException.
                    AlertDialog.Builder negativeButton = builder.setTitle(playerViewModel.showControls ? R.string.video_edit_title : R.string.audio_edit_title).setPositiveButton(R.string.buy, new ComingSoonClickListener(videoPlayerActivity)).setNegativeButton(R.string.cancel, null);
                    PlayerViewModel playerViewModel2 = videoPlayerActivity.viewModel;
                    if (playerViewModel2 != null) {
                        boolean z = playerViewModel2.showControls;
                        String string = videoPlayerActivity.getString(z ? R.string.video_edit_desc : R.string.audio_edit_desc);
                        v.n.c.i.d(string, "getString(if (viewModel.\u2026R.string.audio_edit_desc)");
                        AlertDialog create = negativeButton.setMessage(w_2.h0(string, videoPlayerActivity)).create();
                        v.n.c.i.d(create, "dialog");
                        // Show the dialog without focus so the immersive system UI flags can be applied first
                        Window window = create.getWindow();
                        if (window != null) {
                            window.setFlags(8, 8);
                        }
                        create.show();
                        Window window2 = create.getWindow();
                        if (window2 != null) {
                            View decorView = window2.getDecorView();
                            if (decorView != null) {
                                decorView.setSystemUiVisibility(5894);
                            }
                        }
                        // The flag comes off only after show() and the decor change, so these
                        // three steps must stay in this order.
                        Window window3 = create.getWindow();
                        if (window3 != null) {
                            window3.clearFlags(8);
                            return;
                        }
                        return;
                    }
                    v.n.c.i.m("viewModel");
                    throw null;
                }
                throw null;
            default:
                throw null;
        }
    }

    public VideoPlayerClickListener(int i, Object obj) {
        this.action = i;
        this.target = obj;
    }
}

/*
 * Can run on any thread; it posts hideSystemUi to the activity's UI thread.
 */
package app.ui.player

import com.example.savefromNew.activity.videoPlayer.VideoPlayerActivity

internal class UiRefreshRunnable(val activity: VideoPlayerActivity) : Runnable {

    override fun run() {
        activity.runOnUiThread { activity.hideSystemUi() }
    }
}

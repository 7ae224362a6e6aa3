/*
 * Owns one SimpleExoPlayer and turns its events into PlaybackListener calls and title updates.
 * createPlayer must come first, since it sets the lateinit context and the player. release stops
 * and frees the player and clears the playlist, volume and mini player listener. When tracks
 * change, updateTitle looks up the playlist entry at the player's current window and publishes its
 * package name through currentTitle. createPlayer does not register this object with the player,
 * so its callbacks fire only once it is added as a listener.
 */
package app.ui.player.controller

import android.content.Context
import androidx.lifecycle.MutableLiveData
import app.model.AppInfo
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.TrackSelectionArray

class ExoPlayerManager : PlayerControl, Player.EventListener {
    var listener: PlaybackListener? = null
    @JvmField var exoPlayer: SimpleExoPlayer? = null
    lateinit var context: Context
    @JvmField var currentTitle: MutableLiveData<String>? = null
    @JvmField var playlist: ArrayList<AppInfo>? = null
    @JvmField var volume: Float = 0F
    @JvmField var released: Boolean = false
    /** The mini player's listener on exoPlayer from its last bind. */
    @JvmField var miniPlayerListener: Player.EventListener? = null

    fun createPlayer(context: Context): ExoPlayer {
        this.context = context
        exoPlayer = SimpleExoPlayer.Builder(context).build()
        return exoPlayer!!
    }

    fun release() {
        exoPlayer?.stop(false)
        // Release the player and the resources it holds
        exoPlayer?.release()
        // The playlist, volume and mini player listener are reset even when no player existed.
        playlist = null
        miniPlayerListener = null
        volume = 0F
        released = false
    }

    fun updateTitle() {
        val playlist = playlist
        val currentTitle = currentTitle
        if (playlist != null && currentTitle != null) {
            // Example: with a three-item playlist and window index 2, the third entry's package
            // name is published. The index must lie inside the playlist or the lookup throws, and
            // setValue requires the main thread.
            val index = exoPlayer?.currentWindowIndex ?: 0 // Get the active item (equivalent to index)
            val activeItem = playlist[index]
            currentTitle.setValue(activeItem.packageName)
        }
    }

    /**
     * The empty callbacks leave those player events unhandled.
     */
    override fun onTimelineChanged(timeline: Timeline, manifest: Any?, reason: Int) {
    }

    override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {
    }

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        // Only playWhenReady is checked, so a buffering or ended state with playWhenReady true
        // still reports onPlay.
        if (playWhenReady) {
            listener?.onPlay()
        } else {
            listener?.onPause2()
        }
    }

    /**
     * Only the automatic move on to the next item is forwarded. The listener receives onPlay and
     * then onEnded, in that order.
     */
    override fun onPositionDiscontinuity(reason: Int) {
        if (reason == Player.DISCONTINUITY_REASON_AUTO_TRANSITION) {
            listener?.onPlay()
            listener?.onEnded()
        }
    }

    override fun onLoadingChanged(isLoading: Boolean) {
    }

    override fun onSeekProcessed() {
    }

    override fun onPlayerError(error: ExoPlaybackException) {
    }

    override fun onPlaybackSuppressionReasonChanged(playbackSuppressionReason: Int) {
    }

    override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
    }

    override fun onTracksChanged(trackGroups: TrackGroupArray, trackSelections: TrackSelectionArray) {
        updateTitle()
    }

    override fun onRepeatModeChanged(repeatMode: Int) {
    }

    /**
     * Receiver of play, pause and end events; while listener is null, every forward is a no-op.
     */
    interface PlaybackListener {
        fun onPlay()
        fun onPause2()
        fun onEnded()
    }
}

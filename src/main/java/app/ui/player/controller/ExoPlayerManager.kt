package app.ui.player.controller

import android.content.Context
import android.os.Looper
import android.util.Log
import androidx.lifecycle.MutableLiveData
import app.model.AppInfo
import com.google.android.exoplayer2.ExoPlaybackException
import d.g.b.c.b0
import d.g.b.c.c1.k0
import d.g.b.c.e1.d_2
import d.g.b.c.e1.k
import d.g.b.c.g1.m
import d.g.b.c.h1.a0
import d.g.b.c.j0
import d.g.b.c.l0
import d.g.b.c.m0
import d.g.b.c.s0
import d.g.b.c.t0
import d.g.b.c.u0.a.a_2
import d.g.b.c.u_2
import d.g.b.c.w_2
import d.g.b.c.x_2
import d.g.b.c.y_2
import java.util.Collections

/**
 * Holds at most one player at a time. It forwards play, pause and end to listener, and publishes
 * the active playlist item's packageName as currentTitle.
 */
class ExoPlayerManager : PlayerControl, m0.a {
    var listener: PlaybackListener? = null
    var exoPlayer: s0? = null
    lateinit var context: Context
    var currentTitle: MutableLiveData<String>? = null
    var playlist: ArrayList<AppInfo>? = null
    var volume: Float = 0F
    var released: Boolean = false

    fun createPlayer(context: Context): x_2 {
        this.context = context

        val trackSelector = d_2()
        val loadControl = u_2()
        val renderers_factory = w_2(this.context)

        // Player events go to the caller's looper, or to the main looper when the calling thread
        // has none.
        val looper = Looper.myLooper()
        val eventLooper = looper ?: Looper.getMainLooper()
        val analyticsCollector = a_2()

        // Shared bandwidth meter, created on first use
        val bandwidthMeter = synchronized(y_2::class.java) {
            if (y_2.a == null) {
                val builder = m.a(this.context)
                y_2.a = m(
                    builder.a,
                    builder.b,
                    builder.c,
                    builder.d_5,
                    builder.e_2
                )
            }
            y_2.a
        }

        exoPlayer = s0(
            context,
            renderers_factory,
            trackSelector,
            loadControl,
            null, bandwidthMeter,
            analyticsCollector, eventLooper
        )
        // Cannot be null here, because it was assigned just above.
        return exoPlayer!!
    }

    fun release() {
        exoPlayer?.k(false)
        val player = exoPlayer
        if (player != null) {
            // Release the player and the resources it holds
            player.Q()
            player.n.a(true)
            val impl = player.c
            Log.i(
                "ExoPlayerImpl",
                StringBuilder("Release ").append(Integer.toHexString(System.identityHashCode(impl))).append(" [")
                    .append("ExoPlayerLib/2.10.7").append("] [").append(a0.e).append("] [").append(b0.b())
                    .append("]").toString()
            )
            val internalPlayer = impl.f
            synchronized(internalPlayer) {
                if (!internalPlayer.z) {
                    internalPlayer.j.c(7)
                    var interrupted = false
                    // Loops on wait() until z is set, because wait() can return spuriously. An
                    // interrupt does not end the wait; it is only remembered.
                    while (!internalPlayer.z) {
                        try {
                            (internalPlayer as java.lang.Object).wait()
                        } catch (e: InterruptedException) {
                            interrupted = true
                        }
                    }
                    // Restores the interrupt status so callers can still see it after the blocking
                    // wait.
                    if (interrupted) {
                        Thread.currentThread().interrupt()
                    }
                }
            }
            impl.e.removeCallbacksAndMessages(null)
            impl.t = impl.b(false, false, 1)
            player.d()
            val surface = player.q
            if (surface != null) {
                // The surface is released only when player.r is set, but the reference is always
                // cleared.
                if (player.r) {
                    surface.release()
                }
                player.q = null
            }
            val mediaSource = player.A
            if (mediaSource != null) {
                mediaSource.d(player.m)
                player.A = null
            }
            if (player.G) {
                throw NullPointerException()
            }
            player.l.d(player.m)
            player.B = Collections.emptyList()
        }
        // The playlist and volume are reset even when no player existed.
        playlist = null
        volume = 0F
        released = false
    }

    fun updateTitle() {
        val playlist = playlist
        val currentTitle = currentTitle
        if (playlist != null && currentTitle != null) {
            // With no player, index 0 is used. If the playlist has no item at that index, get
            // throws IndexOutOfBoundsException.
            val index = exoPlayer?.r() ?: 0 // Get the active item (equivalent to index)
            val activeItem = playlist[index]
            // setValue must run on the main thread, as LiveData requires.
            currentTitle.setValue(activeItem.packageName)
        }
    }

    override fun y(timeline: t0?, manifest: Any?, reason: Int) {
    }

    override fun f(shuffleModeEnabled: Boolean) {
    }

    /**
     * Reports onPlay whenever playWhenReady is true, whatever the playback state.
     */
    override fun v(playWhenReady: Boolean, playbackState: Int) {
        if (playWhenReady) {
            listener?.onPlay()
        } else {
            listener?.onPause2()
        }
    }

    /**
     * Only state 0 is forwarded. The listener receives onPlay and then onEnded, in that order.
     */
    override fun g(playbackState: Int) {
        if (playbackState == 0) {
            listener?.onPlay()
            listener?.onEnded()
        }
    }

    override fun r(isLoading: Boolean) {
    }

    override fun a() {
    }

    override fun k(error: ExoPlaybackException?) {
    }

    override fun e(repeatMode: Int) {
        l0.d(this, repeatMode)
    }

    override fun I(error: j0?) {
    }

    override fun K(playWhenReady: Boolean) {
        l0.a(this, playWhenReady)
    }

    /**
     * The title refreshes on track changes; this is the only callback that calls updateTitle.
     */
    override fun F(trackGroups: k0?, trackSelections: k?) {
        updateTitle()
    }

    override fun onRepeatModeChanged(repeatMode: Int) {
    }

    interface PlaybackListener {
        fun onPlay()
        fun onPause2()
        fun onEnded()
    }
}

/*
 * Builds the binding for the player screen in the same way as the controls factory: it takes the
 * first child of the activity's content frame as the layout root and looks up each view beneath
 * it. Every lookup is required. A missing view raises a NullPointerException naming its resource,
 * and a root that is not a ConstraintLayout fails the casts with a ClassCastException. It must run
 * only after setContentView has inflated activity_video_player.
 */
package com.example.savefromNew.player

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.example.savefromNew.databinding.ActivityVideoPlayerBinding
import com.google.android.exoplayer2.ui.PlayerView
import com.savefrom.gp.R

class MainBindingFactory : (ComponentActivity) -> ActivityVideoPlayerBinding {
    override fun invoke(activity: ComponentActivity): ActivityVideoPlayerBinding {
        val root = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0)
        val bannerContainer = root.findViewById<FrameLayout>(R.id.fl_banner_container) ?: NPE(
            root, R.id.fl_banner_container
        )
        val ivAudio = root.findViewById<ImageView>(R.id.iv_audio) ?: NPE(root, R.id.iv_audio)
        val ivClose = root.findViewById<ImageView>(R.id.iv_close) ?: NPE(root, R.id.iv_close)
        val ivCollapsePlayer = root.findViewById<ImageView>(R.id.iv_collapse_player) ?: NPE(root, R.id.iv_collapse_player)
        val ivEdit = root.findViewById<ImageView>(R.id.iv_edit) ?: NPE(root, R.id.iv_edit)
        val llAudioContainer = root.findViewById<LinearLayout>(R.id.ll_audio_container) ?: NPE(root, R.id.ll_audio_container)
        val llTopBar = root.findViewById<LinearLayout>(R.id.ll_video_top_bar) ?: NPE(root, R.id.ll_video_top_bar)
        // The layout root itself serves as rlRoot, so the same ConstraintLayout is passed twice to
        // the binding, once as the root and once as rlRoot.
        val rlRoot = root as ConstraintLayout
        val playerView = root.findViewById<PlayerView>(R.id.player_view) ?: NPE(root, R.id.player_view)
        val tvAudioTitle = root.findViewById<TextView>(R.id.tv_audio_title) ?: NPE(root, R.id.tv_audio_title)
        val tvVideoTitle = root.findViewById<TextView>(R.id.tv_video_title) ?: NPE(root, R.id.tv_video_title)
        return ActivityVideoPlayerBinding(
            root as ConstraintLayout, bannerContainer, ivAudio, ivClose, ivCollapsePlayer, ivEdit, llAudioContainer, llTopBar, rlRoot,
            playerView, tvAudioTitle, tvVideoTitle)
    }
}

/**
 * File-private copy of the missing-view helper; it returns Nothing so it can follow "?:" on each
 * lookup.
 */
private fun NPE(root: View, id: Int): Nothing {
    val resourceName = root.resources.getResourceName(id)
    throw NullPointerException("Missing required view with ID: " + resourceName)
}

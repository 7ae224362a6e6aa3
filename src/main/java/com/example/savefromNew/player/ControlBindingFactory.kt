/*
 * Builds the binding for the playback controls by finding each control view inside the activity's
 * already inflated layout. It therefore has to run after setContentView; before that the content
 * frame has no child to search. Each required view that is absent stops construction with a
 * NullPointerException that names the missing resource, produced by the file's private helper.
 * Three lookups, linearLayout4, seekLayout and view4, have no such check and are passed on exactly
 * as findViewById returns them.
 */
package com.example.savefromNew.player

import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.example.savefromNew.databinding.ExoPlaybackControlViewBinding
import com.google.android.exoplayer2.ui.DefaultTimeBar
import com.savefrom.gp.R

class ControlBindingFactory : (ComponentActivity) -> ExoPlaybackControlViewBinding {
    override fun invoke(activity: ComponentActivity): ExoPlaybackControlViewBinding {
        // android.R.id.content is the frame that receives the layout given to setContentView, so
        // its first child is that layout's root and every lookup below searches under it.
        val root = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0)
        val clGuide = root.findViewById<ConstraintLayout>(R.id.cl_guide) ?: NPE(root, R.id.cl_guide)
        val durationView = root.findViewById<TextView>(R.id.exo_duration) ?: NPE(root, R.id.exo_duration)
        val exoFfwd = root.findViewById<ImageButton>(R.id.exo_ffwd) ?: NPE(root, R.id.exo_ffwd)
        val exoNext = root.findViewById<ImageButton>(R.id.exo_next) ?: NPE(root, R.id.exo_next)
        val exoPause = root.findViewById<ImageButton>(R.id.exo_pause) ?: NPE(root, R.id.exo_pause)
        val exoPlay = root.findViewById<ImageButton>(R.id.exo_play) ?: NPE(root, R.id.exo_play)
        val positionView = root.findViewById<TextView>(R.id.exo_position) ?: NPE(root, R.id.exo_position)
        val exoPrev = root.findViewById<ImageButton>(R.id.exo_prev) ?: NPE(root, R.id.exo_prev)
        val exoProgress = root.findViewById<DefaultTimeBar>(R.id.exo_progress) ?: NPE(root, R.id.exo_progress)
        val exoRew = root.findViewById<ImageButton>(R.id.exo_rew) ?: NPE(root, R.id.exo_rew)
        val ivCloseGuide = root.findViewById<ImageView>(R.id.iv_close_guide) ?: NPE(root, R.id.iv_close_guide)
        val ivVolume = root.findViewById<ImageButton>(R.id.iv_volume) ?: NPE(root, R.id.iv_volume)
        // Unlike the other lookups, this one and the ones at seekLayout and view4 have no
        // fallback, so a missing view here does not raise the named exception.
        val linearLayout4 = root.findViewById<LinearLayout>(R.id.linearLayout4)
        val seekLayout = root.findViewById<LinearLayout>(R.id.seekLayout)
        val tvTooltipText = root.findViewById<TextView>(R.id.tv_tooltip_text) ?: NPE(root, R.id.tv_tooltip_text)
        val view4 = root.findViewById<View>(R.id.view4)
        return ExoPlaybackControlViewBinding(root, clGuide, durationView, exoFfwd, exoNext, exoPause, exoPlay,
            positionView, exoPrev, exoProgress, exoRew, ivCloseGuide, ivVolume, linearLayout4, seekLayout,
            tvTooltipText, view4)
    }
}

/**
 * Being private to the file, it does not clash with the same-named helper in
 * MainBindingFactory.kt. Its Nothing return type makes the compiler treat the result of each "?:"
 * lookup as non-null. getResourceName gives the full package:type/entry name, so the message
 * identifies which view is missing.
 */
private fun NPE(root: View, id: Int): Nothing {
    val resourceName = root.resources.getResourceName(id)
    throw NullPointerException("Missing required view with ID: " + resourceName)
}

/*
 * Hides the given view once its fade animation ends, so it stops taking space and receiving
 * touches.
 */
package app.gallery.audio

import android.view.View
import android.view.animation.Animation

class FadeOutListener(private val layout:View):Animation.AnimationListener{
    override fun onAnimationStart(animation: Animation?) {
    }

    override fun onAnimationEnd(animation: Animation?) {
        layout.visibility = View.GONE
    }

    override fun onAnimationRepeat(animation: Animation?) {
    }

}

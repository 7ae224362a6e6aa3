/*
 * All three Animation.AnimationListener callbacks return Unit and do nothing, so this class serves
 * wherever a listener object is required.
 */
package app.browser

import android.view.animation.Animation

/** The demo guide fades in with nothing to do at its start, end or repeat. */
class GuideAnimationListener : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation?) = Unit

    override fun onAnimationEnd(animation: Animation?) = Unit

    override fun onAnimationRepeat(animation: Animation?) = Unit
}

/*
 * Listens to an animation and, when it ends, makes the layout cached under ViewIds.buttonGuide
 * visible; start and repeat events are ignored.
 */
package app.browser

import android.view.View
import android.view.animation.Animation
import android.widget.RelativeLayout
import app.location.ViewIds

/**
 * Reveals the button guide overlay once the highlight animation completes.
 */
class ButtonGuideAnimationListener(@JvmField val browser: BrowserFragment) : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation?) = Unit

    /**
     * The cast is non-nullable, so the guide view must be cached by then or this throws.
     */
    override fun onAnimationEnd(animation: Animation?) {
        (browser.getCachedView(ViewIds.buttonGuide) as RelativeLayout).visibility = View.VISIBLE
    }

    override fun onAnimationRepeat(animation: Animation?) = Unit
}

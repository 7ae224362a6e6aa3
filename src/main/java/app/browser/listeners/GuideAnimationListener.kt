/*
 * When an animation ends, starts the shine animation on OldBrowserHome three seconds later, but
 * only if the guide layout is visible at that moment; visibility is checked when the animation
 * ends, not when the delayed call runs.
 */
package app.browser.listeners

import android.os.Handler
import android.view.View
import android.view.animation.Animation
import android.widget.RelativeLayout
import app.location.ViewIds
import com.example.savefromNew.ui.OldBrowserHome

class GuideAnimationListener(private val home: OldBrowserHome) : Animation.AnimationListener {

    override fun onAnimationEnd(animation: Animation?) {
        val guide = home.findCachedView<RelativeLayout>(ViewIds.showGuide)
        val guideStatus = guide.visibility
        if (guideStatus == View.VISIBLE) {
            Handler().postDelayed({
                home.startShineAnimation()
            }, 3000)
        }
    }

    override fun onAnimationRepeat(animation: Animation?) {}

    override fun onAnimationStart(animation: Animation?) {}
}

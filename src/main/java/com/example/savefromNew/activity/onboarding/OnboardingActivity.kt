/*
 * Runs a five-page onboarding pager (positions 0–4) and logs an analytics event for each page
 * shown and each button press. The "swipe" button advances through the companion's handleNext, and
 * "close" skips ahead. Both finish through finishOnboarding. onPageSelected changes the button
 * text, the close button's visibility and a four-dot indicator that covers pages 1–4.
 * finishOnboarding either just closes (must_close extra) or records that onboarding was shown and
 * opens MainActivity.
 */
package com.example.savefromNew.activity.onboarding

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager

import com.example.savefromNew.App
import com.example.savefromNew.activity.MainActivity
import com.example.savefromNew.ui.CustomViewPager
import com.rd.PageIndicatorView
import com.savefrom.gp.R

import app.location.ViewIds
import app.analytics.AnalyticsTracker
import app.prefs.PrefKey
import app.ui.onboarding.OnboardingAdapter

import java.util.HashMap

class OnboardingActivity : AppCompatActivity() {
    /**
     * Assigned in onCreate and also read by OnboardingClickListener, so clicks must only arrive
     * after onCreate.
     */
    lateinit var analyticHelper: AnalyticsTracker
    /**
     * When true, finishing onboarding only closes this screen, without setting the preference or
     * opening MainActivity.
     */
    var mustClose = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_onboarding)
        analyticHelper = AnalyticsTracker(this, App.preferenceManager)
        analyticHelper.trackEvent(
            "onboarding",
            "screen-1",
            "show"
        )
        mustClose = intent.getBooleanExtra("must_close", false)

        // The first page starts with close hidden. onPageSelected only updates it after the page
        // changes.
        getCachedView(ViewIds.close)!!.visibility = View.GONE
        (getCachedView(ViewIds.onboardingPager) as CustomViewPager).disableLeftSwipe = true
        (getCachedView(ViewIds.onboardingPager) as CustomViewPager).disableRightSwipe = true
        (getCachedView(ViewIds.onboardingPager) as CustomViewPager).adapter = OnboardingAdapter(this)
        (getCachedView(ViewIds.onboardingPager) as CustomViewPager).listener = object :
            CustomViewPager.SwipeListener {
            override fun onSwipeMoved() {
                val viewPager = getCachedView(ViewIds.onboardingPager) as CustomViewPager

                // On the last page the listener is detached before finishing, so further swipe
                // moves cannot call finishOnboarding again.
                if (viewPager.currentItem == 4) {
                    (getCachedView(ViewIds.onboardingPager) as CustomViewPager).listener = null
                    finishOnboarding()
                }
            }
        }
        (getCachedView(ViewIds.onboardingPager) as CustomViewPager).addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // Example: position 2 logs "screen-3", sets the button to "next", shows close, and
            // selects indicator dot 1. Position 4 sets "start" and hides close, so
            // showPageIndicator does not make the indicator visible there.
            override fun onPageSelected(position: Int) {
                analyticHelper.trackEvent(
                    "onboarding",
                    "screen-${position + 1}",
                    "show"
                )
                if (position != 0) {
                    if (position != 4) {
                        getCachedView(ViewIds.swipe)!!.let {
                            (it as Button).setText(getString(R.string.next))
                        }
                        getCachedView(ViewIds.close)!!.visibility = View.VISIBLE
                    } else {
                        getCachedView(ViewIds.swipe)!!.let {
                            (it as Button).setText(getString(R.string.start))
                        }
                        getCachedView(ViewIds.close)!!.visibility = View.GONE
                    }
                    // Must run after close's visibility is set, because it checks that visibility.
                    showPageIndicator()
                    getCachedView(ViewIds.pageIndicatorView)!!.let {
                        (it as PageIndicatorView).count = 4
                    }
                    // The indicator skips page 0, so dots are position − 1: position 1 selects dot
                    // 0 and position 4 selects dot 3.
                    getCachedView(ViewIds.pageIndicatorView)!!.let {
                        (it as PageIndicatorView).selection = position - 1
                    }
                } else {
                    // Returning to page 0 hides both close and the indicator.
                    getCachedView(ViewIds.close)!!.visibility = View.GONE
                    getCachedView(ViewIds.pageIndicatorView)!!.let {
                        (it as PageIndicatorView).visibility = View.GONE
                    }
                }
            }
        })
        getCachedView(ViewIds.swipe)!!.let {
            it as Button
            // Variant 0 means advance.
            it.setOnClickListener(OnboardingClickListener(0, this))
        }
        getCachedView(ViewIds.close)!!.let {
            it as TextView
            // Variant 1 means "not now": it logs the event and finishes.
            it.setOnClickListener(OnboardingClickListener(1, this))
        }
    }

    /**
     * Makes the indicator visible only while close is visible. It never hides the indicator.
     */
    fun showPageIndicator() {
        getCachedView(ViewIds.close)!!.let {
            if (it.visibility == View.VISIBLE) {
                getCachedView(ViewIds.pageIndicatorView)!!.let {
                    (it as PageIndicatorView).visibility = View.VISIBLE
                }
            }
        }
    }

    fun finishOnboarding() {
        if (mustClose) finish()
        else {
            // Stored before MainActivity starts, so SplashScreenActivity's onResume check sends
            // later launches straight to MainActivity.
            App.preferenceManager.prefs.edit()
                .putBoolean(PrefKey.ONBOARDING_IS_SHOWN.value, true)
                .apply()
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }
    }

    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Same lazy, memoizing view lookup as UpdateActivity: the map is created on first use, and ids
     * with no view are looked up again on every call.
     */
    fun getCachedView(i: Int): View? {
        viewCache?.let {
            val cached = it.get(i)
            if (cached == null) {
                val v: View? = findViewById(i)
                it.put(i, v)
                return v
            } else {
                return cached
            }
        }
        viewCache = HashMap()
        viewCache?.let {
            val cached = it.get(i)
            if (cached == null) {
                val v: View? = findViewById(i)
                it.put(i, v)
                return v
            } else {
                return cached
            }
        }
        return null
    }

    companion object {
        /**
         * Logs "get-started" on the first and last pages and "continue" otherwise, for example
         * "screen-3"/"continue" at item 2. Below item 4 it moves one page forward. At item 4 it
         * finishes onboarding instead.
         */
        @JvmStatic
        fun handleNext(activity: OnboardingActivity) {
            activity.getCachedView(ViewIds.onboardingPager)!!.let {
                it as CustomViewPager
                if (it.currentItem == 0 || it.currentItem == 4) {
                    activity.analyticHelper.trackEvent(
                        "onboarding",
                        "screen-${it.currentItem + 1}",
                        "get-started"
                    )
                } else {
                    activity.analyticHelper.trackEvent(
                        "onboarding",
                        "screen-${it.currentItem + 1}",
                        "continue"
                    )
                }
                if (it.currentItem < 4) {
                    // This is called before the move, so it reads close's visibility from the
                    // current page. On page 0 close is hidden, so onPageSelected decides the
                    // indicator's visibility.
                    activity.showPageIndicator()
                    it.setCurrentItem(it.currentItem + 1, true)
                } else {
                    activity.finishOnboarding()
                }
            }
        }
    }
}

/*
 * Handles onboarding button clicks by variant. Variant 0 advances through handleNext. Variant 1
 * logs "not-now" with the current screen number (currentItem + 1) and finishes onboarding. Any
 * other variant does nothing. The activity is cast on each click, so a non-OnboardingActivity
 * fails only when clicked.
 */
package com.example.savefromNew.activity.onboarding

import android.view.View

import com.example.savefromNew.ui.CustomViewPager

import app.location.ViewIds

class OnboardingClickListener(
    private val variant: Int,
    activity: Any
) : View.OnClickListener {
    private val baseActivity = activity

    override fun onClick(view: View?) {
        when(variant){
            0-> OnboardingActivity.handleNext(baseActivity as OnboardingActivity)
            1-> {
                baseActivity as OnboardingActivity
                baseActivity.analyticHelper.trackEvent(
                    "onboarding",
                    "screen-${ (baseActivity.getCachedView(ViewIds.onboardingPager) as CustomViewPager).currentItem + 1 }",
                    "not-now"
                )
                baseActivity.finishOnboarding()
            }
        }
    }

}

/*
 * When the tutorial view first attaches, logs a demo-open analytics event and tells the view to
 * load the tutorial page address stored under pref_tutorial_url. If no value is stored, a built-in
 * page address is used instead.
 */
package com.example.savefromNew.browser.tutorial

import android.content.Context
import android.content.SharedPreferences
import app.main.core.data.analytics.AnalyticsManager
import app.main.core.ui.tutorial.TutorialView
import com.savefrom.gp.R
import moxy.MvpPresenter

class TutorialPresenter (private val context: Context, private val sharedPreferences:SharedPreferences, private val analyticsManager: AnalyticsManager): MvpPresenter<TutorialView>(){
    override fun onFirstViewAttach() {
        analyticsManager.logEvent(R.string.event_browser_demo_open)
        // getString is declared as returning a nullable String, so the elvis operator repeats the
        // default to get a non-null value.
        val tutorialPageUrl = sharedPreferences.getString(
            "pref_tutorial_url",
            "https://m.facebook.com/story.php?story_fbid=100000000000001&id=100000000000002")
            ?: "https://m.facebook.com/story.php?story_fbid=100000000000001&id=100000000000002"
        viewState.loadUrl(tutorialPageUrl)
    }

}

/*
 * Exposes the update URL taken from the extras, and logs a show event the first time a view
 * attaches.
 */
package com.example.savefromNew.update.notice

import android.os.Bundle
import com.example.savefromNew.common.analytics.AnalyticsManager
import com.savefrom.gp.R
import moxy.MvpPresenter

class UpdateNoticePresenter(
    extras: Bundle,
    private val analyticsManager: AnalyticsManager
) : MvpPresenter<UpdateNoticeView>() {

    /**
     * If the key is missing, the URL becomes an empty string and is passed on unchanged to the
     * download screen.
     */
    val url = extras.getString("extra_url") ?: ""

    override fun onFirstViewAttach() {
        analyticsManager.logEvent(R.string.event_app_outdated_show)
    }
}

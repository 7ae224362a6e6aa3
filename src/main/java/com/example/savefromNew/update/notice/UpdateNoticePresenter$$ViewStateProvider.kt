/*
 * Gives Moxy an UpdateNoticeViewState, which relays UpdateNoticePresenter's viewState commands to
 * the attached UpdateNoticeView.
 */
package com.example.savefromNew.update.notice

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

open class `UpdateNoticePresenter$$ViewStateProvider` : ViewStateProvider() {

    override fun getViewState(): MvpViewState<out MvpView> =
        UpdateNoticeViewState()
}

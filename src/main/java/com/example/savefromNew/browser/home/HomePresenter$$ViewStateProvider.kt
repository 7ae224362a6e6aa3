/*
 * Supplies Moxy with a new HomeViewState on every call, so the home presenter's view commands pass
 * through that state object.
 */
package com.example.savefromNew.browser.home

import app.main.core.ui.home.HomeViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `HomePresenter$$ViewStateProvider`: ViewStateProvider () {
    override fun getViewState(): MvpViewState<out MvpView> {
        return HomeViewState()
    }
}

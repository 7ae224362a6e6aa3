/*
 * Gives Moxy a new BrowserViewState each time the view state for BrowserPresenter is requested.
 */
package com.example.savefromNew.browser

import app.core.main.browser.BrowserViewState

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

open class `BrowserPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> {
        return BrowserViewState()
    }
}

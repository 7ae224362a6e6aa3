/*
 * Supplies Moxy with a new TutorialViewState on every call, which the tutorial presenter's view
 * commands then pass through.
 */
package com.example.savefromNew.browser.tutorial

import app.main.core.ui.tutorial.TutorialViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `TutorialPresenter$$ViewStateProvider`: ViewStateProvider () {
    override fun getViewState(): MvpViewState<out MvpView> {
        return TutorialViewState()
    }
}

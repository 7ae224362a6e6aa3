/*
 * Gives Moxy a new UpdateProcessViewState object on every getViewState call, so no state is shared
 * between calls.
 */
package com.example.savefromNew.update.process

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

open class `UpdateProcessPresenter$$ViewStateProvider` : ViewStateProvider() {

    override fun getViewState(): MvpViewState<out MvpView> =
        UpdateProcessViewState()
}

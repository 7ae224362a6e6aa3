/*
 * Gives Moxy a SplashViewState, which relays SplashPresenter's viewState commands to the attached
 * SplashView.
 */
package com.example.savefromNew.splash

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

open class `SplashPresenter$$ViewStateProvider` : ViewStateProvider() {

    override fun getViewState(): MvpViewState<out MvpView> =
        SplashViewState()
}

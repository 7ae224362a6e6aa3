/*
 * Forces light mode on first attach and fetches and activates remote config, then leaves the
 * splash screen.
 */
package com.example.savefromNew.splash

import android.content.SharedPreferences
import androidx.appcompat.app.AppCompatDelegate
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import moxy.MvpPresenter

class SplashPresenter(
    private val remoteConfig: FirebaseRemoteConfig,
    private val preferences: SharedPreferences
) : MvpPresenter<SplashView>() {

    override fun onFirstViewAttach() {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        remoteConfig
            .fetchAndActivate()
            .addOnCompleteListener {
                // The completion listener runs whether the fetch succeeded or failed, so the main
                // screen always opens. It is started before closeScreen finishes the splash.
                viewState.openMainScreen()
                viewState.closeScreen()
            }
    }
}

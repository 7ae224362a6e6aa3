/*
 * Shows the splash layout, resets two event flags in the "shared_prefs_events" store, and starts a
 * Remote Config fetch and a Dynamic Links lookup, each handled by a listener object in another
 * package. Navigation happens only in onResume, and only when navigateOnResume is true. It then
 * goes to MainActivity if onboarding has already been shown, or to OnboardingActivity if not.
 */
package com.example.savefromNew.activity

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate

import com.example.savefromNew.App
import com.example.savefromNew.activity.onboarding.OnboardingActivity
import com.savefrom.gp.R

import app.prefs.PrefKey
import app.receiver.ActivationSuccessListener
import app.receiver.AnalyticsLogClickListener
import app.receiver.RemoteConfigCompleteListener
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings

class SplashScreenActivity : AppCompatActivity() {

    lateinit var sharedPreferences: SharedPreferences
    var startCount = 0
    /**
     * This class only reads this flag and never sets it to true. While it stays true, every resume
     * starts the next screen again.
     */
    var navigateOnResume = false
    /**
     * Set in onPause and cleared in onResume, so it is true only while the activity is paused.
     * This class never reads it.
     */
    var isPaused = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Forces light mode as the app-wide default before the layout is inflated, so this screen
        // and later ones ignore the system dark theme.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        setContentView(R.layout.activity_splash_screen)

        sharedPreferences = getSharedPreferences("shared_prefs_events", MODE_PRIVATE)
        // These values are overwritten on every launch. apply() writes them asynchronously.
        sharedPreferences.edit()
            .putBoolean("visit_website", false)
            .putInt("start_tab", 1)
            .apply()
        startCount = 0

        findViewById<ImageView>(R.id.image_view_logo).setOnClickListener(
            AnalyticsLogClickListener(this)
        )

        val remoteConfig = FirebaseRemoteConfig.getInstance()
        remoteConfig.setConfigSettingsAsync(FirebaseRemoteConfigSettings.Builder().build())
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)

        // The fetch uses default settings and the XML defaults set above. Its completion listener
        // gets this activity and the same config instance.
        remoteConfig.fetch().addOnCompleteListener(
            RemoteConfigCompleteListener(
                this,
                remoteConfig
            )
        )

        // The Activity-scoped overload removes the listener when this activity stops, so a late
        // result is not delivered to a stopped splash.
        FirebaseDynamicLinks.getInstance().getDynamicLink(intent)
            .addOnSuccessListener(this, ActivationSuccessListener)

    }

    override fun onPause() {
        super.onPause()
        isPaused = true
    }

    override fun onResume() {
        super.onResume()
        isPaused = false
        if (navigateOnResume) {
            // The default of false sends a first run, or any run with no stored flag, to
            // onboarding.
            if (App.preferenceManager.prefs
                    .getBoolean(PrefKey.ONBOARDING_IS_SHOWN.value, false)
            ) {
                startActivity(Intent(this, MainActivity::class.java))
            } else {
                startActivity(Intent(this, OnboardingActivity::class.java))
            }
        }
    }
}

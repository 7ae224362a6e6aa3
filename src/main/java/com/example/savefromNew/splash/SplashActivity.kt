/*
 * Hosts the launch screen. A presenter obtained from Koin drives it through the SplashView
 * callbacks, which open the main screen and then finish this activity. When the activity is
 * created, it also hands its launching intent to Firebase Dynamic Links.
 */
package com.example.savefromNew.splash

import android.content.Intent
import android.os.Bundle
import com.example.savefromNew.main.MainActivity
import com.example.savefromNew.update.notice.UpdateNoticeActivity
import com.google.firebase.dynamiclinks.ktx.dynamicLinks
import com.google.firebase.ktx.Firebase
import com.savefrom.gp.R
import moxy.MvpAppCompatActivity
import moxy.ktx.moxyPresenter
import org.koin.android.ext.android.getKoin

class SplashActivity : MvpAppCompatActivity(R.layout.activity_splash), SplashView {

    /**
     * Built through moxyPresenter, so Moxy keeps one presenter for this screen while the activity
     * is recreated.
     */
    private val presenter by moxyPresenter { getKoin().get<SplashPresenter>() }

    override fun openMainScreen() {
        startActivity(Intent(this, MainActivity::class.java))
    }

    override fun closeScreen() {
        finish()
    }

    /**
     * The URL travels under "extra_url", the key that UpdateNoticePresenter reads back.
     */
    override fun openUpdateNotice(url: String) {
        startActivity(
            Intent(this, UpdateNoticeActivity::class.java)
                .putExtra("extra_url", url)
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Resolve the dynamic link the app may have been opened with
        Firebase.dynamicLinks
            .getDynamicLink(intent)
            .addOnFailureListener { }
    }
}

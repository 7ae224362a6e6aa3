package com.example.savefromNew.activity

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Parcel
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.edit

import com.example.savefromNew.App
import com.example.savefromNew.activity.onboarding.OnboardingActivity
import com.savefrom.gp.R

import app.prefs.PrefKey
import app.receiver.ActivationSuccessListener
import app.receiver.AnalyticsLogClickListener
import app.receiver.RemoteConfigCompleteListener
import d.g.b.e.f.l.i.c0
import d.g.b.e.f.l.i.i0
import d.g.b.e.f.l.i.s_2
import d.g.b.e.m.d0
import d.g.b.e.m.e0
import d.g.d.a0.e
import d.g.d.a0.g
import d.g.d.a0.h
import d.g.d.c
import d.g.d.o.a
import d.g.d.o.c.f
import d.g.d.o.c.j

import java.lang.ref.WeakReference

class SplashScreenActivity : AppCompatActivity() {

    lateinit var sharedPreferences: SharedPreferences
    var startCount = 0
    var navigateOnResume = false
    var isPaused = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        setContentView(R.layout.activity_splash_screen)

        sharedPreferences = getSharedPreferences("shared_prefs_events", MODE_PRIVATE)
        sharedPreferences.edit {
            putBoolean("visit_website", false)
            putInt("start_tab", 1)
        }
        startCount = 0

        findViewById<ImageView>(R.id.image_view_logo).setOnClickListener(
            AnalyticsLogClickListener(this)
        )

        val remoteConfig = g.b()
        val configSettings = h.b().a()
        // applies the settings on the remote config executor
        d.g.b.e.f.q.h.f(remoteConfig.c_3, e(remoteConfig, configSettings))
        remoteConfig.d(R.xml.remote_config_defaults)

        (remoteConfig.a() as d0<Void>).m(
            d.g.b.e.m.i.a,
            RemoteConfigCompleteListener(
                this,
                remoteConfig
            )
        )

        // looks up the dynamic links component of the default app
        val dynamicLinks: a = synchronized(a::class.java) {
            val firebaseApp = c.b()
            synchronized(a::class.java) {
                firebaseApp.a()
                firebaseApp.d_5.a(a::class.java)
            }
        }
        val linksImpl = dynamicLinks as f
        val googleApi = linksImpl.a
        val analytics = linksImpl.b
        val dataString = intent.dataString
        val linkCall = j(analytics, dataString)

        // posts the dynamic link request to the api handler
        val taskSource = d.g.b.e.m.h<d.g.d.o.b>()
        val apiManager = googleApi.g
        val exceptionMapper = googleApi.f
        val writeCall = c0(1, linkCall, taskSource, exceptionMapper)
        val handler = apiManager.p
        val instanceId = apiManager.k.get()
        handler.sendMessage(handler.obtainMessage(4, s_2(writeCall, instanceId, googleApi)))
        val linkTask = taskSource.a

        // link data already passed in the intent is used directly
        val creator = d.g.d.o.c.a.CREATOR
        val linkBytes = intent.getByteArrayExtra("com.google.firebase.dynamiclinks.DYNAMIC_LINK_DATA")
        val linkData: d.g.d.o.c.a?
        if (linkBytes == null) {
            linkData = null
        } else {
            d.b.a.w_2.z(creator)
            val parcel = Parcel.obtain()
            parcel.unmarshall(linkBytes, 0, linkBytes.size)
            parcel.setDataPosition(0)
            linkData = creator.createFromParcel(parcel)
            parcel.recycle()
        }
        val pendingLinkData = if (linkData != null) d.g.d.o.b(linkData) else null
        val pendingTask = (if (pendingLinkData != null) d.g.b.e.f.q.h.F(pendingLinkData) else linkTask) as d0<d.g.d.o.b>

        val executor = d.g.b.e.m.i.a
        e0.a(executor)
        val successListener = d.g.b.e.m.w_2<d.g.d.o.b>(executor, ActivationSuccessListener)
        pendingTask.b.b(successListener)

        // binds the success listener to this activity's lifecycle
        d.b.a.w_2.w(this, "Activity must not be null")
        val reference = i0.g.get(this)
        var lifecycleFragment: i0? = reference?.get()
        if (lifecycleFragment == null) {
            try {
                lifecycleFragment = supportFragmentManager.findFragmentByTag("SupportLifecycleFragmentImpl") as i0?
            } catch (classCast: ClassCastException) {
                throw IllegalStateException(
                    "Fragment with tag SupportLifecycleFragmentImpl is not a SupportLifecycleFragmentImpl",
                    classCast
                )
            }
            if (lifecycleFragment == null || lifecycleFragment.isRemoving) {
                lifecycleFragment = i0()
                supportFragmentManager.beginTransaction().add(lifecycleFragment, "SupportLifecycleFragmentImpl")
                    .commitAllowingStateLoss()
            }
            i0.g.put(this, WeakReference(lifecycleFragment))
        }
        var stopCallback = lifecycleFragment.Y("TaskOnStopCallback", d0.a::class.java)
        if (stopCallback == null) {
            stopCallback = d0.a(lifecycleFragment)
        }
        synchronized(stopCallback.b) {
            stopCallback.b.add(WeakReference(successListener))
        }
        pendingTask.q()

    }

    override fun onPause() {
        super.onPause()
        isPaused = true
    }

    override fun onResume() {
        super.onResume()
        isPaused = false
        if (navigateOnResume) {
            if (App.Companion.authentication.prefs
                    .getBoolean(PrefKey.ONBOARDING_IS_SHOWN.value, false)
            ) {
                startActivity(Intent(this, MainActivity::class.java))
            } else {
                startActivity(Intent(this, OnboardingActivity::class.java))
            }
        }
    }
}

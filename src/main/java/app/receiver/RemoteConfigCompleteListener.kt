package app.receiver

import android.content.Intent
import android.os.Handler
import com.example.savefromNew.App
import com.example.savefromNew.activity.ForceUpdateActivity
import com.example.savefromNew.activity.MainActivity
import com.example.savefromNew.activity.SplashScreenActivity
import app.analytics.StoreBuild
import app.prefs.PrefKey
import d.g.b.e.m.c
import d.g.d.a0.b
import d.g.d.a0.g
import d.g.d.a0.m.m

class RemoteConfigCompleteListener(
    private val activity: SplashScreenActivity,
    private val remoteConfig: g
) : c<Void> {

    /**
     * When the task fails, the config step is skipped and only the delayed navigation below runs.
     */
    override fun a(task: d.g.b.e.m.g<Void>) {
        if (task.j()) {
            remoteConfig.a().l(remoteConfig.c_3, b(remoteConfig))

            val sharedPreferences = activity.sharedPreferences
            val sharedPrefEditor = sharedPreferences.edit()
            // toInt throws if "start_tab" is not a whole number. toBoolean below yields true only
            // for "true", ignoring case.
            sharedPrefEditor.putInt("start_tab", remoteConfig.c("start_tab").toInt())
            sharedPrefEditor.apply()

            val prefEditor = App.preferenceManager.prefs.edit()
            prefEditor.putBoolean(PrefKey.TWITTER.value, remoteConfig.c("twitter").toBoolean())
            prefEditor.putBoolean(PrefKey.TIKTOK.value, remoteConfig.c("tiktok").toBoolean())
            prefEditor.putBoolean(PrefKey.VIMEO.value, remoteConfig.c("vimeo").toBoolean())
            prefEditor.putBoolean(PrefKey.SOUNDCLOUD.value, remoteConfig.c("soundcloud").toBoolean())
            prefEditor.putBoolean(PrefKey.INSTAGRAM.value, remoteConfig.c("instagram").toBoolean())
            prefEditor.putBoolean(PrefKey.FB.value, remoteConfig.c("fb").toBoolean())
            prefEditor.putBoolean(PrefKey.OK.value, remoteConfig.c("ok").toBoolean())
            prefEditor.putBoolean(PrefKey.VK.value, remoteConfig.c("vk_cis").toBoolean())
            prefEditor.putBoolean(PrefKey.FB_CIS.value, remoteConfig.c("fb_cis").toBoolean())
            prefEditor.putBoolean(PrefKey.INSTAGRAM_CIS.value, remoteConfig.c("instagram_cis").toBoolean())
            prefEditor.putBoolean(PrefKey.VIMEO_CIS.value, remoteConfig.c("vimeo_cis").toBoolean())
            prefEditor.putBoolean(PrefKey.SOUNDCLOUD_CIS.value, remoteConfig.c("soundcloud_cis").toBoolean())

            // Active value first, then the default; anything that is not a boolean counts as false.
            val handler = remoteConfig.h_3
            val activeSmartlook = m.d(handler.c, "enable_smartlook")
            val enableSmartlook = when {
                activeSmartlook != null && m.e_2.matcher(activeSmartlook).matches() -> {
                    handler.a("enable_smartlook", m.b(handler.c))
                    true
                }
                activeSmartlook != null && m.f.matcher(activeSmartlook).matches() -> {
                    handler.a("enable_smartlook", m.b(handler.c))
                    false
                }
                else -> {
                    val defaultSmartlook = m.d(handler.d_5, "enable_smartlook")
                    when {
                        defaultSmartlook == null -> {
                            m.f("enable_smartlook", "Boolean")
                            false
                        }
                        m.e_2.matcher(defaultSmartlook).matches() -> true
                        m.f.matcher(defaultSmartlook).matches() -> false
                        else -> {
                            m.f("enable_smartlook", "Boolean")
                            false
                        }
                    }
                }
            }
            // This apply writes all the flags above together with the Smartlook value.
            prefEditor.putBoolean(
                PrefKey.SMARTLOOK.value,
                enableSmartlook
            ).apply()
            prefEditor.apply()

            // The forced-update check runs only when the build is not a store build.
            if (!StoreBuild.isStore()) {
                val updateHandler = remoteConfig.h_3
                val activeUpdate = m.c(updateHandler.c, "new_savefrom_force_update")
                // A value missing from both active and defaults becomes 0, which never forces an
                // update.
                val update: Long = if (activeUpdate != null) {
                    updateHandler.a("new_savefrom_force_update", m.b(updateHandler.c))
                    activeUpdate
                } else {
                    m.c(updateHandler.d_5, "new_savefrom_force_update") ?: run {
                        m.f("new_savefrom_force_update", "Long")
                        0L
                    }
                }
                // Values above 248 open the update screen with the update URL. finish() and return
                // skip the MainActivity navigation below.
                if (update > 248) {
                    App.appVersionLabel = remoteConfig.c("new_savefrom_update_url")
                    activity.startActivity(Intent(activity, ForceUpdateActivity::class.java))
                    activity.finish()
                    return
                }
            }
        }

        // Reached on failure and whenever no update is forced. After 1000 ms, a paused splash sets
        // navigateOnResume instead of starting MainActivity in the background. Handler() binds to
        // the calling thread's looper.
        Handler().postDelayed({
            if (activity.isPaused) {
                activity.navigateOnResume = true
            } else {
                activity.startActivity(Intent(activity, MainActivity::class.java))
            }
        }, 1000L)
    }
}

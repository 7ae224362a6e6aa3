/*
 * Runs after the splash screen's remote-config task. On success it copies remote values into two
 * preference stores. On non-store builds it can then send the user to ForceUpdateActivity and
 * stop. In every other case, including a failed task, MainActivity is opened one second later. If
 * the splash activity is paused at that moment, it is only told to navigate on resume.
 */
package app.receiver

import android.content.Intent
import android.os.Handler
import com.example.savefromNew.App
import com.example.savefromNew.activity.ForceUpdateActivity
import com.example.savefromNew.activity.MainActivity
import com.example.savefromNew.activity.SplashScreenActivity
import app.analytics.StoreBuild
import app.prefs.PrefKey
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

class RemoteConfigCompleteListener(
    private val activity: SplashScreenActivity,
    private val remoteConfig: FirebaseRemoteConfig
) : OnCompleteListener<Void> {

    override fun onComplete(task: Task<Void>) {
        if (task.isSuccessful) {
            // fetchAndActivate is asynchronous and its task is not awaited, so the reads below see
            // the values that are active at this moment.
            remoteConfig.fetchAndActivate()

            val sharedPreferences = activity.sharedPreferences
            val sharedPrefEditor = sharedPreferences.edit()
            // toInt needs an integer string; any other start_tab value throws here, before any
            // flag is written.
            sharedPrefEditor.putInt("start_tab", remoteConfig.getString("start_tab").toInt())
            sharedPrefEditor.apply()

            val prefEditor = App.preferenceManager.prefs.edit()
            // String.toBoolean gives true only for "true", ignoring case; an empty or other value
            // stores false.
            prefEditor.putBoolean(PrefKey.TWITTER.value, remoteConfig.getString("twitter").toBoolean())
            prefEditor.putBoolean(PrefKey.TIKTOK.value, remoteConfig.getString("tiktok").toBoolean())
            prefEditor.putBoolean(PrefKey.VIMEO.value, remoteConfig.getString("vimeo").toBoolean())
            prefEditor.putBoolean(PrefKey.SOUNDCLOUD.value, remoteConfig.getString("soundcloud").toBoolean())
            prefEditor.putBoolean(PrefKey.INSTAGRAM.value, remoteConfig.getString("instagram").toBoolean())
            prefEditor.putBoolean(PrefKey.FB.value, remoteConfig.getString("fb").toBoolean())
            prefEditor.putBoolean(PrefKey.OK.value, remoteConfig.getString("ok").toBoolean())
            // The VK flag is read from the vk_cis key.
            prefEditor.putBoolean(PrefKey.VK.value, remoteConfig.getString("vk_cis").toBoolean())
            prefEditor.putBoolean(PrefKey.FB_CIS.value, remoteConfig.getString("fb_cis").toBoolean())
            prefEditor.putBoolean(PrefKey.INSTAGRAM_CIS.value, remoteConfig.getString("instagram_cis").toBoolean())
            prefEditor.putBoolean(PrefKey.VIMEO_CIS.value, remoteConfig.getString("vimeo_cis").toBoolean())
            prefEditor.putBoolean(PrefKey.SOUNDCLOUD_CIS.value, remoteConfig.getString("soundcloud_cis").toBoolean())

            // Active value first, then the default; anything that is not a boolean counts as false.
            val enableSmartlook = remoteConfig.getBoolean("enable_smartlook")
            prefEditor.putBoolean(
                PrefKey.SMARTLOOK.value,
                enableSmartlook
            ).apply()
            prefEditor.apply()

            if (!StoreBuild.isStore()) {
                val update: Long = remoteConfig.getLong("new_savefrom_force_update")
                // Only a value above 248 forces the update: 249 opens ForceUpdateActivity, while
                // 248 or a missing value (read as 0) does not. The return skips the delayed
                // MainActivity launch below.
                if (update > 248) {
                    App.updateApkUrl = remoteConfig.getString("new_savefrom_update_url")
                    activity.startActivity(Intent(activity, ForceUpdateActivity::class.java))
                    activity.finish()
                    return
                }
            }
        }

        // A paused activity does not start MainActivity directly; setting navigateOnResume leaves
        // the navigation to the activity when it resumes.
        Handler().postDelayed({
            if (activity.isPaused) {
                activity.navigateOnResume = true
            } else {
                activity.startActivity(Intent(activity, MainActivity::class.java))
            }
        }, 1000L)
    }
}

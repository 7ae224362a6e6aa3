/*
 * Once the remote config task succeeds, stores tutorial_url as the fragment's defaultUrl; a failed
 * task leaves defaultUrl unchanged.
 */
package app.browser

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

class RemoteConfigFetchListener(
    private val fragment: BrowserFragment,
    private val remoteConfig: FirebaseRemoteConfig) : OnCompleteListener<Boolean> {
    override fun onComplete(task: Task<Boolean>) {
        if (task.isSuccessful) {
            fragment.defaultUrl = remoteConfig.getString("tutorial_url")
        }
    }
}

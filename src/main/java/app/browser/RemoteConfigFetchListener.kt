package app.browser

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import d.g.b.e.m.c
import d.g.b.e.m.g

class RemoteConfigFetchListener(
    private val fragment: BrowserFragment,
    private val remoteConfig: FirebaseRemoteConfig) : c<Void> {
    override fun a(task: g<Void>) {
        // defaultUrl changes only when this check passes. Otherwise the earlier value stays.
        if (task.j()) {
            fragment.defaultUrl = remoteConfig.getString("tutorial_url")
        }
    }
}

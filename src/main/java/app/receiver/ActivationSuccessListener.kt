/*
 * Sets the activated-user preference to true when a dynamic-link lookup succeeds with link data;
 * one shared object serves every registration, and the write goes through apply.
 */
package app.receiver

import com.example.savefromNew.App
import app.prefs.PrefKey
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.dynamiclinks.PendingDynamicLinkData

object ActivationSuccessListener : OnSuccessListener<PendingDynamicLinkData?> {
    override fun onSuccess(result: PendingDynamicLinkData?) {
        // A null result leaves the flag unset.
        if (result != null) {
            val editor = App.preferenceManager.prefs.edit()
            editor.putBoolean(PrefKey.ACTIVATED_USER.value, true)
            editor.apply()
        }
    }
}

package app.receiver

import com.example.savefromNew.App
import app.prefs.PrefKey
import d.g.b.e.m.e
import d.g.d.o.b

object ActivationSuccessListener : e<Any> {
    override fun onSuccess(result: Any?) {
        // The cast throws for a non-null result of another type. A null result leaves the flag
        // unset.
        if ((result as b?) != null) {
            val editor = App.preferenceManager.prefs.edit()
            editor.putBoolean(PrefKey.ACTIVATED_USER.value, true)
            editor.apply()
        }
    }
}

package app.receiver

import com.example.savefromNew.activity.UpdateActivity
import d.k.a
import d.k.c

class UpdateDownloadCallback(private val activity: UpdateActivity) : c {
    /**
     * Any result closes the update screen.
     */
    override fun a(result: a) {
        activity.finish()
    }

    override fun b() {
        // The pending flag is set before installApk is called.
        activity.installPending = true
        activity.installApk()
    }
}

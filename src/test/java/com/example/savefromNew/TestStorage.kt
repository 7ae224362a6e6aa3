package com.example.savefromNew

import android.os.Environment
import androidx.core.content.FileProvider
import org.robolectric.shadows.ShadowEnvironment

/**
 * Mounts the host's external storage for a test. FileProvider keeps its roots in a static cache,
 * which would still point at the previous test's storage folder, so it is dropped too.
 */
fun mountExternalStorage() {
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
    (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
}

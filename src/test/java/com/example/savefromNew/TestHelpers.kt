/*
 * Shared helpers for Robolectric tests. They mount external storage, either plainly or laid out
 * like a phone, run the main looper until a condition holds, and reach the app's Storage tab and
 * its categories page. Storage has to be mounted before any code resolves FileProvider roots,
 * because those roots are cached.
 */
package com.example.savefromNew

import android.os.Environment
import android.os.Looper
import android.view.View
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import app.cache.pages.CategoriesFragment
import com.example.savefromNew.activity.MainActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.savefrom.gp.R
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import java.io.File

/**
 * Mounts the host's external storage for a test. FileProvider keeps its roots in a static cache,
 * which would still point at the previous test's storage folder, so it is dropped too.
 */
fun mountExternalStorage() {
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
    (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
}

/** Mounts external storage as on a phone (/storage/emulated/0): the documents scan two levels up stays on storage. */
fun mountPhoneStorage(): File = File(Environment.getExternalStorageDirectory(), "storage/emulated/0").also {
    // Mounting first also empties FileProvider's cache before the storage paths move.
    mountExternalStorage()
    it.mkdirs()
    // The folder is made under the old storage root, and then both the storage directory and the
    // public directories point at it.
    ShadowEnvironment.setExternalStorageDirectory(it.toPath())
    ShadowEnvironment.setExternalStoragePublicDirectory(it.toPath())
}

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Runs the main looper until [cond] holds (background threads post their results to it). */
fun waitFor(what: String, cond: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    // An exception thrown by cond counts as false, so the condition may read views that don't
    // exist yet; it is checked every 20 ms for up to 10 s of wall time.
    while (System.currentTimeMillis() < end) { idle(); if (runCatching(cond).getOrDefault(false)) return; Thread.sleep(20) }
    fail("timed out: $what")
}

/** Starts the app and opens its Storage tab. */
fun startOnStorageTab(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().apply {
    // Setting selectedItemId goes through the navigation listener, as a tap would.
    findViewById<BottomNavigationView>(R.id.bottom_navigation_bar).selectedItemId = R.id.action_finished
}

/**
 * Throws NoSuchElementException when no CategoriesFragment is attached.
 */
val MainActivity.categories get() = supportFragmentManager.fragments.filterIsInstance<CategoriesFragment>().first()

/** Lays a list out tall enough that every row is bound. */
fun RecyclerView.layOutAllRows() = apply {
    // Exactly 1080 by 4000 px, so every row that fits in 4000 px is created and bound.
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 4000)
}

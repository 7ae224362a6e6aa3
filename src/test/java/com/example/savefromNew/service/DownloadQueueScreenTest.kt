/*
 * Checks that removing the downloads fragment while frame thumbnails are still on their way to
 * their views does not crash. The fragment is added to a Robolectric-built activity and passed to
 * the adapter as its last three arguments. Each loader is started and joined in turn, then the
 * fragment is removed, and only after that is the main looper drained.
 */
package com.example.savefromNew.service

import android.os.Looper
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import app.browser.ProcessingFilesFragment
import app.browser.VideoThumbnailThread
import app.ui.adapter.DownloadQueueAdapter
import app.ui.adapter.FrameThumbnailLoader
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DownloadQueueScreenTest {
    @Test
    fun leavingTheDownloadsScreenWhileThumbnailsAreReadDoesNotCrash() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val screen = ProcessingFilesFragment()
        host.supportFragmentManager.beginTransaction().add(screen, "downloads").commitNow()
        val adapter = DownloadQueueAdapter(arrayListOf(), screen, screen, screen)

        // a queued row's frame and the current download's frame
        val loaders = listOf(FrameThumbnailLoader(adapter, "http://127.0.0.1:1/v.mp4", ImageView(host)),
            VideoThumbnailThread(screen, "http://127.0.0.1:1/v.mp4", ImageView(host)))
        loaders.forEach { it.start(); it.join() }
        // the user leaves before the frames reach the views
        host.supportFragmentManager.beginTransaction().remove(screen).commitNow()
        // This runs any work still queued on the main looper, now against the removed fragment.
        // The test has no assertions, so it passes unless this step throws.
        shadowOf(Looper.getMainLooper()).idle()
    }
}

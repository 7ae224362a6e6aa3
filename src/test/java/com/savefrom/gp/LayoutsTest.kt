/*
 * Inflates every layout in the app's own res/layout folder under the app theme and checks that
 * each one adds at least one child to a fresh FrameLayout. File names are turned into ids by
 * reflection on R.layout.
 */
package com.savefrom.gp

import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.widget.FrameLayout
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LayoutsTest {
    @Test
    fun everyLayoutInflatesUnderTheAppTheme() {
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)
        val inflater = LayoutInflater.from(context)
        // the app's own layouts; R.layout also carries the libraries'
        val names = File("src/main/res/layout").list()!!.map { it.removeSuffix(".xml") }
        // This keeps the loop from passing with nothing checked when the relative path reaches a
        // folder holding few layouts. A missing folder already throws at the !! above.
        assertTrue(names.size > 50)
        for (name in names) {
            val parent = FrameLayout(context)
            inflater.inflate(R.layout::class.java.getField(name).getInt(null), parent, true)
            assertTrue(name, parent.childCount > 0)
        }
    }
}

/*
 * A two-page ViewPager2 builds an AnalyticLogsFragment for each position, passing the position
 * under the key the fragment reads in onCreate, and TabLayoutMediator names the tabs. The adapter
 * is set before attach() because the mediator needs one and throws without it.
 */
package com.example.savefromNew.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import app.browser.AnalyticLogsFragment
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.savefrom.gp.R

/** The analytics debug log: page 0 the Firebase events, page 1 the GA events. */
class AnalyticsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_analytics)
        val viewPager = findViewById<ViewPager2>(R.id.viewPager)
        viewPager.adapter = object : FragmentStateAdapter(this) {
            // Must stay 2, because the fragment builds nothing for other positions.
            override fun getItemCount() = 2

            override fun createFragment(position: Int): Fragment = AnalyticLogsFragment().apply {
                arguments = Bundle().apply { putInt("argument_page_number_analytic_logs", position) }
            }
        }
        TabLayoutMediator(findViewById<TabLayout>(R.id.tabs), viewPager) { tab, position ->
            tab.text = if (position == 0) "Firebase" else "Google Analytics"
        }.attach()
    }
}

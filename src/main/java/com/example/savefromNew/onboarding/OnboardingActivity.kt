/*
 * Runs a five-page onboarding pager whose page changes are driven by its buttons, not by user
 * swipes. A page listener relabels the button and updates the indicator for each page. A swipe
 * listener opens the main screen once the last page is reached.
 */
package com.example.savefromNew.onboarding

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import by.kirich1409.viewbindingdelegate.viewBinding
import com.example.savefromNew.common.ui.CustomViewPager
import com.example.savefromNew.databinding.ActivityOnboardingBinding
import com.example.savefromNew.intro.CloseClickListener
import com.example.savefromNew.intro.NextClickListener
import com.example.savefromNew.intro.adapter.OnboardingAdapter
import com.example.savefromNew.main.MainActivity
import com.savefrom.gp.R

/**
 * Page 0 is an intro page without an indicator, and pages 1 to 4 share a four-dot indicator.
 */
class OnboardingActivity : AppCompatActivity(R.layout.activity_onboarding) {


    private fun openMainActivity() = startActivity(Intent(this, MainActivity::class.java))
    private val binding by viewBinding(ActivityOnboardingBinding::bind)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        with(binding) {

            tvClose.visibility = View.GONE
            // With both swipe directions disabled, the pager moves only through the button click
            // listeners.
            viewPager.setDisableLeftSwipe(true)
            viewPager.setDisableRightSwipe(true)
            viewPager.adapter = OnboardingAdapter(this@OnboardingActivity)
            viewPager.setListener(object : CustomViewPager.SwipeListener {
                override fun onSwipe() {
                    // Index 4 is the last page. The listener is cleared before the main screen
                    // opens, so a second swipe cannot start it again.
                    if (viewPager.getCurrentItem() == 4) {
                        viewPager.setListener(null)
                        openMainActivity()
                    }
                }
            })
            viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }

                override fun onPageSelected(position: Int) {
                    // Page 0 hides both the close text and the indicator. Any other page shifts
                    // its position down by one for the indicator, so position 3 selects dot 2 of
                    // 4.
                    when (position) {
                        0 -> {
                            tvClose.visibility = View.GONE
                            pageIndicator.visibility = View.GONE
                        }
                        else -> {
                            // The last page labels the button "start" and every other page labels
                            // it "next". In both cases the close text stays hidden.
                            if (position == 4) {
                                btnSwipe.text = getString(R.string.start)
                                tvClose.visibility = View.GONE
                            } else {
                                btnSwipe.text = getString(R.string.next)
                                tvClose.visibility = View.GONE
                            }
                            updatePageIndicator()
                            pageIndicator.count = 4
                            pageIndicator.selection = position - 1
                        }
                    }


                }

                override fun onPageScrollStateChanged(state: Int) {
                }

            })
            btnSwipe.setOnClickListener(NextClickListener(this@OnboardingActivity))
            tvClose.setOnClickListener(CloseClickListener(this@OnboardingActivity))
        }
    }

    /**
     * The indicator is only made visible while the close text is visible; otherwise its visibility
     * is left unchanged.
     */
    private fun updatePageIndicator(){
        if (binding.tvClose.visibility == View.VISIBLE){
            binding.pageIndicator.visibility = View.VISIBLE
        }
    }

}

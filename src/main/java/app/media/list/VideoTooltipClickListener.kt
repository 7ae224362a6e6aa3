/*
 * Hides the video tab's tooltip and clears App's isFirstTimeInStorage flag when clicked, repeating
 * the two steps VideoFragment.onItemChecked performs after a check.
 */
package app.media.list

import android.view.View
import android.widget.RelativeLayout
import app.location.ViewIds
import com.example.savefromNew.App

class VideoTooltipClickListener(val fragment: VideoFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        // requireView throws if the fragment's view is gone, so a click is handled only while the
        // view exists.
        fragment.requireView().findViewById<RelativeLayout>(ViewIds.rl_tooltip).visibility = View.GONE
        (fragment.activity?.application as? App)?.isFirstTimeInStorage = false
    }

}

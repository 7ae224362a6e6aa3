/*
 * Supplies the five pages of an onboarding pager. instantiateItem inflates one page layout per
 * position, fills it through bindStep and adds it to the container, and destroyItem removes it
 * again. The inflated view itself serves as the page key, and isViewFromObject compares against
 * that key.
 */
package app.ui.onboarding

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.text.HtmlCompat
import androidx.viewpager.widget.PagerAdapter
import app.location.ViewIds
import com.savefrom.gp.R

class OnboardingAdapter(val context: Context) : PagerAdapter() {

    /**
     * Must match the number of branches in instantiateItem; a position without a branch would show
     * the bare, unfilled layout.
     */
    override fun getCount(): Int = 5

    override fun isViewFromObject(view: View, obj: Any): Boolean = view == obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = LayoutInflater.from(context).inflate(
            R.layout.onboarding_view,
            container,
            false
        ) as ViewGroup

        // Only page 0 shows the bold title line and uses the logo. Pages 1 to 4 hide that line and
        // show their own pictures, though each still sets the same title text.
        when (position) {
            0 -> bindStep(view, R.string.onboarding_title, R.string.onboarding_first, R.drawable.ic_logo, View.VISIBLE)
            1 -> bindStep(view, R.string.onboarding_title, R.string.onboarding_second, R.drawable.onboarding_1, View.GONE)
            2 -> bindStep(view, R.string.onboarding_title, R.string.onboarding_third, R.drawable.onboarding_2, View.GONE)
            3 -> bindStep(view, R.string.onboarding_title, R.string.onboarding_fourth, R.drawable.onboarding_3, View.GONE)
            4 -> bindStep(view, R.string.onboarding_title, R.string.onboarding_fifth, R.drawable.onboarding_4, View.GONE)
        }

        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    fun bindStep(
        view: View,
        @StringRes title: Int,
        @StringRes body: Int,
        @DrawableRes image: Int,
        titleVisibility: Int
    ) {
        // The body string is parsed as HTML in legacy mode, so markup inside the string resource
        // is rendered as styling rather than shown as text.
        view.findViewById<TextView>(ViewIds.stepText).text =
            HtmlCompat.fromHtml(context.getString(body), HtmlCompat.FROM_HTML_MODE_LEGACY)
        view.findViewById<ImageView>(ViewIds.stepImage).setImageResource(image)
        // Visibility is applied before the text, so a hidden title still holds its text.
        view.findViewById<TextView>(ViewIds.stepTextBold).visibility = titleVisibility
        view.findViewById<TextView>(ViewIds.stepTextBold).setText(title)
    }
}

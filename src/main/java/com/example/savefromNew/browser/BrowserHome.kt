/*
 * A custom LinearLayout that inflates the browser home page, passes itself to the click-listener
 * classes of its site shortcuts, guide, settings, downloads and link icons, and reports URL input
 * through a BrowserHomeListener. A pasted URL goes to the listener, and then the field is cleared
 * and the keyboard is hidden. onVisibilityChanged keeps the hidden flag current and, on becoming
 * visible, posts a runnable after one second. startShineAnimation slides a shine image across a
 * button unless hidden, and posts another runnable three seconds after it ends while the guide is
 * visible.
 */
package com.example.savefromNew.browser

import android.animation.LayoutTransition
import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.shared.core.common.config.FeatureFlags
import app.shared.core.browser.DownloadsClickListener
import app.shared.core.browser.EditorActionListener
import app.shared.core.browser.FacebookClickListener
import app.shared.core.browser.InstagramClickListener
import app.shared.core.browser.LinkIconClickListener
import app.shared.core.browser.SettingsClickListener
import app.shared.core.browser.ShineEndRunnable
import app.shared.core.browser.ShowGuideClickListener
import app.shared.core.browser.SoundcloudClickListener
import app.shared.core.browser.VimeoClickListener
import app.shared.core.browser.VisibilityDelayRunnable
import app.shared.core.browser.YoutubeClickListener
import com.example.savefromNew.common.ui.MonitoringEditText
import com.savefrom.gp.R
import java.util.Locale

/**
 * Uses the two-argument constructor that XML inflation calls; attrs may be null.
 */
class BrowserHome(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    val view: View
    val etUrl: MonitoringEditText
    val youtube: TextView
    val facebook: TextView
    val instagram: TextView
    val vimeo: TextView
    val soundcloud: TextView
    val topBookmarksSection: View

    /**
     * Holds whether the last visibility change reported anything other than VISIBLE, so INVISIBLE
     * and GONE both count as hidden.
     */
    var hidden = false

    /**
     * Every call goes through a safe call, so URL events raised before a listener is set are
     * dropped.
     */
    var listener: BrowserHomeListener? = null
        set(value) {
            field = value
            // The home is shown once built, and no listener can be set before that.
            value?.onHomeShown()
        }

    interface BrowserHomeListener {
        fun onUrlEntered(url: String)
        fun onHomeShown()
        fun onDownloadsClick()
        fun onSettingsClick()
        fun onShowGuideClick()
        fun onUrlSelected(url: String)
    }

    init {
        val inflater = LayoutInflater.from(context)
        // With attachToRoot true, inflate returns this layout, so lookups through view and through
        // this search the same tree.
        view = inflater.inflate(R.layout.browser_home_page, this, true)

        etUrl = view.findViewById(R.id.et_url)
        topBookmarksSection = view.findViewById(R.id.topBookmarksSection)
        youtube = view.findViewById(R.id.tv_youtube)
        youtube.setOnClickListener(YoutubeClickListener(this))

        facebook = view.findViewById(R.id.tv_facebook)
        facebook.setOnClickListener(FacebookClickListener(this))

        instagram = view.findViewById(R.id.tv_instagram)
        instagram.setOnClickListener(InstagramClickListener(this))

        vimeo = view.findViewById(R.id.tv_vimeo)
        vimeo.setOnClickListener(VimeoClickListener(this))

        soundcloud = view.findViewById(R.id.tv_soundcloud)
        soundcloud.setOnClickListener(SoundcloudClickListener(this))

        val showGuide = view.findViewById<RelativeLayout>(R.id.showGuide)
        showGuide.setOnClickListener(ShowGuideClickListener(this))

        val settings = view.findViewById<ImageView>(R.id.settings)
        settings.setOnClickListener(SettingsClickListener(this))

        val downloads = view.findViewById<ImageView>(R.id.downloads)
        downloads.setOnClickListener(DownloadsClickListener(this))

        val linkIcon = view.findViewById<ImageView>(R.id.linkIcon)
        linkIcon.setOnClickListener(LinkIconClickListener(context, this))

        val midSection = view.findViewById<LinearLayout>(R.id.midSection)
        val layoutTransition = LayoutTransition()
        // CHANGING animates children of midSection that move or resize during a layout, not only
        // children that are added or removed.
        layoutTransition.enableTransitionType(LayoutTransition.CHANGING)
        midSection.layoutTransition = layoutTransition

        etUrl.setOnEditorActionListener(EditorActionListener(this))

        // The listener gets the pasted text first; the field is reset afterwards so the pasted URL
        // does not stay in it.
        etUrl.setPasteListener { url ->
            listener?.onUrlEntered(url)
            // Clearing focus from url edit text and making sure that there is no text
            etUrl.clearFocus()
            etUrl.setText("")
            hideKeyboard()
        }

        // Decreasing text size on promo buttons for languages outside the list below
        val lang = Locale.getDefault().language
        // Compared against the ISO language code of the default locale: for "de" the four promo
        // buttons drop to 13sp, for "uk" they keep their layout size.
        val russianLanguages = listOf("ru", "az", "be", "et", "hy", "ka", "kk", "ky", "lv", "uk")
        if (lang !in russianLanguages) {
            instagram.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13F)
            facebook.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13F)
            vimeo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13F)
            soundcloud.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13F)
        }

        if (FeatureFlags.isTopBookmarksHidden()){
            // GONE rather than INVISIBLE, so the section also gives up its space in the layout.
            topBookmarksSection.visibility = GONE
        }
    }

    fun openUrl(url:String) {
        this.listener?.onUrlSelected(url)
    }

    fun hideKeyboard() {
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun startShineAnimation() {
        if (hidden) return

        // The distance is the shine width plus the button background width, for example 40 + 200 =
        // 240 px, which carries the shine fully past the button. Before layout both widths are 0,
        // so nothing visibly moves.
        val anim = TranslateAnimation(
            0F, findViewById<ImageView>(R.id.shine).width.toFloat() + view.findViewById<View>(R.id.buttonBg).width,
            0F, 0F)
        anim.duration = 1000L
        // The shine snaps back to its start position when the animation ends.
        anim.fillAfter = false
        anim.interpolator = AccelerateDecelerateInterpolator()
        anim.setAnimationListener(object: Animation.AnimationListener {
            override fun onAnimationRepeat(p0: Animation?) {}
            override fun onAnimationStart(p0: Animation?) {}
            override fun onAnimationEnd(p0: Animation?) {
                val showGuide = findViewById<RelativeLayout>(R.id.showGuide)
                // A runnable is only scheduled while the guide button is shown, so hiding the
                // guide stops the cycle after the current pass.
                if (showGuide.visibility == View.VISIBLE)
                    Handler().postDelayed(ShineEndRunnable(this@BrowserHome), 3_000L)
            }
        })
        findViewById<View>(R.id.shine).startAnimation(anim)
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // changedView may be this view or an ancestor; either way the flag follows the visibility
        // that was passed in.
        this.hidden = visibility != View.VISIBLE
        if (!this.hidden) {
            // Each change to visible posts its own runnable, so quick toggles can leave several
            // queued.
            Handler().postDelayed(VisibilityDelayRunnable(this), 1_000L)
        }
    }

    fun setHasDownloads(hasDownloads: Boolean) {
        val downloads = view.findViewById<ImageView>(R.id.downloads)
        // The icon marks whether any downloads exist; the caller decides when to refresh it.
        val drawableId = if(hasDownloads) {
            R.drawable.ic_has_downloads
        } else {
            R.drawable.ic_downloads
        }
        downloads.setImageResource(drawableId)
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}

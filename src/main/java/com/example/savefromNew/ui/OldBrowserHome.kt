/*
 * Inflates the old browser home layout, wires four clickable controls by index, submits the URL
 * field through AdjustFactory on Enter or Done, and slides a shine image across a button. Becoming
 * visible schedules the shine after shineTimeMillis. startShineAnimation checks isHidden, so no
 * shine starts while the view is not visible. findCachedView memoizes view lookups by id for the
 * handlers and the animation.
 */
package com.example.savefromNew.ui

import android.animation.LayoutTransition
import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.TranslateAnimation
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import app.common.util.AdjustFactory
import app.location.ViewIds
import app.browser.listeners.GuideAnimationListener
import app.browser.listeners.OldBrowserUrlWatcher
import app.model.AuthSession
import com.savefrom.gp.R
import unnamed.OnOldHomeClickListener

class OldBrowserHome(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
  interface Listener {
    fun onReady()

    fun onSettingsClick()

    fun onDownloadsClick()

    fun onDemoSelected()

    fun onUrlSubmitted(url: String, query: String? = null)
  }

  var currentUrlLength = 0

  lateinit var bookmarkUrlsHelper: AuthSession

  // onReady reaches the listener when it is set, as none can be set while the view is built.
  var listener: Listener? = null
    set(value) {
      field = value
      // onReady fires on every non-null assignment, including setting the same listener again.
      value?.onReady()
    }

  private val rootView: View

  val view: View get() = rootView

  init {
    rootView =
      LayoutInflater.from(context).inflate(R.layout.browser_home_page_old, this, true)

    // Each control gets an OnOldHomeClickListener with its own index, 0 to 3, and a reference to
    // this view.
    rootView.findViewById<RelativeLayout>(ViewIds.showGuide)
      .setOnClickListener(OnOldHomeClickListener(
        0,
        this
      ))

    rootView.findViewById<ImageView>(ViewIds.settings)
      .setOnClickListener(OnOldHomeClickListener(1, this))

    rootView.findViewById<ImageView>(ViewIds.downloads)
      .setOnClickListener(OnOldHomeClickListener(2, this))

    rootView.findViewById<ImageView>(ViewIds.linkIcon)
      .setOnClickListener(OnOldHomeClickListener(
        3,
        this
      ))

    val midSection = rootView.findViewById<LinearLayout>(ViewIds.midSection)
    //animate buttons change
    val layoutTransition = LayoutTransition()
    // CHANGING covers size and position changes of children that are not caused by adding or
    // removing them.
    layoutTransition.enableTransitionType(LayoutTransition.CHANGING)
    midSection.layoutTransition = layoutTransition

    rootView.findViewById<MonitoringEditText>(ViewIds.url)
      .setOnEditorActionListener { view, actionId, event ->
        if ((event != null && event.keyCode == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE) {
          findCachedView<MonitoringEditText>(ViewIds.url).clearFocus()
          hideKeyboard()

          // the second argument is left to its default value
          listener?.let { AdjustFactory.submitOldHomeUrl(it, view.text.toString(), null, 2, null) }
        }

        return@setOnEditorActionListener false
      }

    rootView.findViewById<MonitoringEditText>(ViewIds.url).addTextChangedListener(
      OldBrowserUrlWatcher(this)
    )
  }

  fun hideKeyboard() {
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(rootView.windowToken, 0)
  }

  private var isHidden: Boolean = false

  /**
   * Serves as both the shine duration and the delay before it starts once the view becomes
   * visible.
   */
  private val shineTimeMillis = 1000

  fun startShineAnimation() {
    if (!isHidden) {
      // The shine moves right by the button background width plus its own width, so with 300 and
      // 40 pixels it travels 340 and ends past the button; both widths are zero before layout.
      val startOffset = rootView.findViewById<View>(ViewIds.buttonBg).width.toFloat() +
          findCachedView<ImageView>(ViewIds.shine).width
      val shineAnimation = TranslateAnimation(0F, startOffset, 0F, 0F)
      shineAnimation.duration = shineTimeMillis.toLong()
      shineAnimation.fillAfter = false
      shineAnimation.interpolator = AccelerateDecelerateInterpolator()
      shineAnimation.setAnimationListener(GuideAnimationListener(this))
      findCachedView<ImageView>(ViewIds.shine).startAnimation(shineAnimation)
    }
  }

  override fun onVisibilityChanged(changedView: View, visibility: Int) {
    super.onVisibilityChanged(changedView, visibility)
    // INVISIBLE and GONE both count as hidden, and the delayed task below reads isHidden again
    // when it runs.
    isHidden = visibility != View.VISIBLE
    if (!isHidden) {
      // Handler() binds to the looper of the calling thread, which is the UI thread for visibility
      // callbacks.
      Handler().postDelayed(object: Runnable {
        override fun run() {
          startShineAnimation()
        }
      }, shineTimeMillis.toLong())
    }
  }

  fun setHasDownloads(hasDownloads: Boolean) {
    rootView.findViewById<ImageView>(ViewIds.downloads)
      .setImageResource(if (hasDownloads) R.drawable.ic_has_downloads else R.drawable.ic_downloads)
  }

  private val viewCache = HashMap<Int, View?>()

  // looks a view up by id once and keeps it for later calls
  fun <T : View> findCachedView(id: Int): T {
    // A missing id stores null, which counts as a miss, so it is searched again on every call.
    var view = viewCache[id]

    if (view == null) {
      view = findViewById<View>(id)
      viewCache[id] = view
    }

    return view as T
  }
}

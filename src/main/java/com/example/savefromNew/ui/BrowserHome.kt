/*
 * Inflates the browser home layout into this LinearLayout and wires its controls. Four controls
 * get click listeners keyed by index, and the URL field submits its text through AdjustFactory
 * when Enter or Done is pressed. A text watcher is also attached to that field. findCachedView
 * memoizes view lookups by id, so repeated handler calls skip tree searches.
 */
package com.example.savefromNew.ui

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.common.util.AdjustFactory
import app.location.ViewIds
import app.browser.listeners.BrowserUrlWatcher
import app.model.AuthSession
import com.savefrom.gp.R
import unnamed.OnHomeClickListener

class BrowserHome(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
  interface Listener {
    fun onSettingsClick()

    fun onDownloadsClick()

    fun onGuideClick()

    fun onUrlSubmitted(url: String, query: String)
  }

  var currentUrlLength = 0

  lateinit var bookmarkUrlsHelper: AuthSession

  var listener: Listener? = null

  private val rootView: View

  init {
    rootView =
      LayoutInflater.from(context).inflate(R.layout.browser_home_page, this, true)

    // Each control gets an OnHomeClickListener with its own index, 0 to 3, and a reference to this
    // view.
    rootView.findViewById<ImageButton>(ViewIds.settings)
      .setOnClickListener(OnHomeClickListener(0, this))

    rootView.findViewById<Button>(ViewIds.downloads)
      .setOnClickListener(OnHomeClickListener(1, this))

    rootView.findViewById<TextView>(ViewIds.guideBtn)
      .setOnClickListener(OnHomeClickListener(
        2,
        this
      ))

    rootView.findViewById<ImageView>(ViewIds.linkIcon)
      .setOnClickListener(OnHomeClickListener(
        3,
        this
      ))

    // Runs for a hardware Enter key event or the IME Done action; submission is skipped when no
    // listener is set, but focus and keyboard are still cleared.
    rootView.findViewById<MonitoringEditText>(ViewIds.url)
      .setOnEditorActionListener { view, actionId, event ->
        if ((event != null && event.keyCode == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE) {
          findCachedView<MonitoringEditText>(ViewIds.url).clearFocus()
          hideKeyboard()

          // the second argument is left to its default value
          listener?.let { AdjustFactory.submitHomeUrl(it, view.text.toString(), null, 2, null) }
        }

        // Returning false leaves the action unconsumed, so the default editor handling still runs.
        return@setOnEditorActionListener false
      }

    rootView.findViewById<MonitoringEditText>(ViewIds.url).addTextChangedListener(
      BrowserUrlWatcher(this)
    )
  }

  private fun hideKeyboard() {
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(rootView.windowToken, 0)
  }

  private val viewCache = HashMap<Int, View?>()

  // looks a view up by id once and keeps it for later calls
  fun <T : View> findCachedView(id: Int): T {
    // An id not found in the layout stores null, which counts as a miss, so it is searched again
    // on every call.
    var view = viewCache[id]

    if (view == null) {
      view = findViewById<View>(id)
      viewCache[id] = view
    }

    return view as T
  }
}

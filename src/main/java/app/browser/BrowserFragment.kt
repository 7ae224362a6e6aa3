/*
 * Runs an in-app browser in which a visible WebView shows pages and a hidden WebView runs a local
 * script that pulls download links out of the video-info response for the current page. When a URL
 * becomes current, setCurrentUrl hides the download buttons and calls fetchDownloadInfo, which
 * sends the URL to a remote service through Retrofit. The fetch passes the raw response to the
 * shared Server and then loads the script page from localhost:8080, which calls JsBridge.getInfo
 * back with the extracted data. getInfo filters out error texts and builds per-host download
 * lists, and onParsed then picks one item by the saved quality preference and shows the download
 * buttons. The steps share fields such as currentUrl, pendingCall, tutorialMode and guideActive,
 * and the view getters work only while the fragment has a view, that is from onCreateView until
 * the view is destroyed.
 */
package app.browser

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.LayoutTransition
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ApplicationInfo
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.util.Log
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.example.savefromNew.App
import com.example.savefromNew.room.AppDatabase
import com.example.savefromNew.service.Server
import com.example.savefromNew.ui.LollipopFixedWebView
import com.example.savefromNew.ui.MonitoringEditText
import com.example.savefromNew.ui.OldBrowserHome
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.google.gson.JsonParser
import com.savefrom.gp.R

import app.ui.adapter.HistoryAdapter
import app.analytics.AnalyticsTracker
import app.analytics.MediaScanner
import app.analytics.SizeCheckTask
import app.analytics.StoreBuild
import app.analytics.VideoInfoParser
import app.model.AuthSession
import app.model.BrowserHistory
import app.model.DownloadObject
import app.audio.SavefromService
import d.a.a.callbacks.ActionCallback
import d.a.a.callbacks.RefreshCallback
import common.extensions.getDomainName
import common.extensions.isUrl

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.PublishSubject

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.scalars.ScalarsConverterFactory

import java.io.FileOutputStream
import java.io.IOException
import java.net.MalformedURLException
import java.net.URL
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

/**
 * Implements the callbacks of the home screen, history list, quality dialog, Server, parser and
 * size check, so those objects report back into this one fragment. The host activity must
 * implement BrowserFragmentListener, and onAttach enforces this.
 */
class BrowserFragment : Fragment(), Server.ResponseListener, VideoInfoParser.ParseCallback, MonitoringEditText.TextPasteListener, OldBrowserHome.Listener, QualityDialogFragment.OnQualitySelectedListener, RefreshCallback, ActionCallback, SizeCheckTask.SizeCallback, HistoryAdapter.HistoryListener {

    lateinit var analyticsHelper: AnalyticsTracker
    private val urlPattern: Pattern = Pattern.compile(
        "(?:^|[\\W])((ht|f)tp(s?):\\/\\/|www\\.)"
                + "(([\\w\\-]+\\.){1,}?([\\w\\-.~]+\\/?)*"
                + "[\\p{Alnum}.,%_=?&#\\-+()\\[\\]\\*$~@!:/{};']*)",
        Pattern.CASE_INSENSITIVE or Pattern.MULTILINE or Pattern.DOTALL
    )
    /**
     * Download-list taps from the home screen are pushed here and debounced in onViewCreated, so
     * several taps within 300 ms reach DownloadEventConsumer only once.
     */
    private val showDownloads: PublishSubject<Unit> = PublishSubject.create<Unit>()
    var isQueryInput = false
    private var processingResults = false
    var downloadButtonsShown = false
    /**
     * While this is true, hideDownloadButtons returns early, so the buttons stay up during the
     * tutorial guide. showDownloadButtons sets it in tutorial mode and hideButtonGuide clears it.
     */
    private var guideActive = false
    /**
     * Used only by the history scroll listener. After the bookmarks expand it becomes false, so
     * the next qualifying downward scroll only re-arms it instead of collapsing the bookmarks
     * again straight away.
     */
    private var guideAutoShow = true
    var demoActive = false
    /**
     * onPause reloads and pauses the WebView only while this is true. An auto-download in onParsed
     * sets it to false, so the next pause skips the reload once and sets it back to true.
     */
    var skipPauseReload = true
    /**
     * The scroll listener ignores an event whose dy exactly reverses the previous one, for example
     * 12 followed by -12, and it ignores a dy of zero.
     */
    private var lastScrollDy = 0
    private var hasDownloads = false
    private var bookmarksHight = 0
    val handler = Handler()
    /**
     * Read and cleared in onParsed: when it is true, the selected item is handed to onAutoDownload
     * a single time.
     */
    private var pendingAutoDownload = false
    var urlLoaded = false
    private var sharedYoutubeUrl: String? = null
    @JvmField var currentUrl = ""
    var pageTitle: String? = ""
    var lastLoadedTitle: String? = null
    var urlTextLength = 0
    var currentDownloadUrl: String? = null
    var lastLoadedUrl: String? = null
    var defaultUrl = "https://m.facebook.com/story.php?story_fbid=1000000000000000&id=100000000000000"
    /**
     * While this is set, fetchDownloadInfo makes no network call, and showDownloadButtons fades in
     * the button guide. hideDownloadedGuide clears it.
     */
    var tutorialMode = false
    lateinit var appDatabase: AppDatabase
    /**
     * When a result holds several lists, onParsed appends the item it picks from each list here.
     * Nothing in this class removes entries.
     */
    var downloadedItems: MutableList<DownloadObject?>? = ArrayList()
    private val bookmarkHeightKey = "bookmark_height"
    lateinit var sharedPreferences: SharedPreferences

    /**
     * The single process-wide Server.instance. fetchDownloadInfo hands it the service response and
     * makes this fragment its listener before the hidden page loads.
     */
    private var server: Server? = null
    var listener: BrowserFragmentListener? = null
    /**
     * Taken from the arguments in onCreate and restored into the WebView in onViewCreated in place
     * of showing the home screen.
     */
    private var webViewState: Bundle? = null
    var selectedDownload: DownloadObject? = null
    private lateinit var disposable: CompositeDisposable
    var interstitialAd: InterstitialAd? = null
    private var pageResponse: String? = null
    /**
     * The video-info request in flight. It is cancelled before every new fetch so that only the
     * latest URL's request stays in flight.
     */
    var pendingCall: Call<String>? = null

    /**
     * Looks the view up again on every access instead of caching it. The getters below rely on
     * this, so they always reflect the current view hierarchy.
     */
    private fun <T : View> find(id: Int): T = view?.findViewById<T>(id) as T
    private val browserHome get() = find<OldBrowserHome>(R.id.browserHome)
    private val browserScreen get() = find<View>(R.id.browserScreen)
    private val buttonGuide get() = find<View>(R.id.buttonGuide)
    private val closeGuide get() = find<View>(R.id.closeGuide)
    private val constraint_layout_history get() = find<View>(R.id.constraint_layout_history)
    private val download get() = find<android.widget.Button>(R.id.download)
    private val downloadButtons get() = find<View>(R.id.downloadButtons)
    private val downloadMp3 get() = find<View>(R.id.downloadMp3)
    private val downloadSection get() = find<View>(R.id.downloadSection)
    private val downloadedGuide get() = find<View>(R.id.downloadedGuide)
    private val downloadsQuantity get() = find<View>(R.id.downloadsQuantity)
    private val guideBg get() = find<View>(R.id.guideBg)
    private val home get() = find<View>(R.id.home)
    private val linear_layout_show_guide get() = find<View>(R.id.linear_layout_show_guide)
    private val mainContainer get() = find<ViewGroup>(R.id.mainContainer)
    private val recycler_view_history get() = find<RecyclerView>(R.id.recycler_view_history)
    private val refresh get() = find<View>(R.id.refresh)
    private val topBookmarksSection get() = find<View>(R.id.topBookmarksSection)
    private val url get() = find<MonitoringEditText>(R.id.url)
    private val webView get() = find<LollipopFixedWebView>(R.id.webView)
    private val webViewForDownloading get() = find<LollipopFixedWebView>(R.id.webViewForDownloading)
    /**
     * Nullable lookup, used where the view may already be gone, such as onDestroy and the
     * callbacks fired when an animation ends.
     */
    fun getCachedView(id: Int): View? = view?.findViewById(id)

    /**
     * The contract the host activity must fulfil. It carries saved browser state, download
     * hand-offs, tutorial progress and analytics out of the fragment.
     */
    interface BrowserFragmentListener {
        fun onTutorialShown()
        fun onDownloadedShown()
        fun onSettingsOpened()
        fun onShowDownloads()
        fun getFirstTabPosition(): Int
        fun onBrowserStateSaved(state: Bundle?)
        fun onHomeShown()
        fun onDownloadObject(downloadObject: DownloadObject)
        fun onDownloadRequested()
        fun onGuideDismissed()
        fun onDownloadedDismissed()
        fun onAutoDownload(download: DownloadObject, url: String)
        fun onDemoUnavailable()
        fun onSearchResult(result: String?)
        // Takes eight positional strings. logSettingsEvent fills them with the preference key plus
        // fixed values.
        fun logEvent(key: String, adjust: String, firebase: String, appsflyer: String, ga: String, ga2: String, purchase: String, share: String)
    }

    /**
     * Fails fast with a RuntimeException when the host does not implement BrowserFragmentListener,
     * so listener is never a mistyped object.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context !is BrowserFragmentListener) {
            throw RuntimeException("$context must implement BrowserFragmentListener")
        }
        listener = context
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reads a shared URL, saved WebView state stored under the key "true", and whether
        // downloads exist. With no arguments, all three keep their defaults.
        arguments?.let {
            sharedYoutubeUrl = it.getString("bundle_share_youtube")
            webViewState = it.getBundle("true")
            hasDownloads = it.getBoolean("hasDownloads")
        }
    }

    /**
     * Creates the Server singleton only the first time and starts it before the layout inflates.
     * An IOException from start is only logged, so the screen still appears without the local
     * server.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        try {
            if (Server.instance == null) {
                Server.instance = Server()
            }
            server = Server.instance
        } catch (e: IOException) {
            e.printStackTrace()
        }

        try {
            server?.start()
        } catch (e: IOException) {
            Log.d("test_log", e.toString())
        }

        return inflater.inflate(R.layout.fragment_browser_old, container, false)
    }

    /**
     * Releases the WebView, the Rx subscriptions and the local server in that order. disposable is
     * created in onViewCreated, so this relies on the view having been created.
     */
    override fun onDestroy() {
        super.onDestroy()
        (getCachedView(R.id.webView) as? LollipopFixedWebView)?.destroy()
        disposable.dispose()
        server?.stop()
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    /**
     * If the home screen is showing, null is reported so the host keeps no page state. Otherwise
     * the WebView state is saved and handed to the host before the optional reload and pause.
     */
    override fun onPause() {
        super.onPause()
        if (demoActive) {
            analyticsHelper.trackEvent(eventCategory = "demo", eventAction = "finished")
            hideDownloadedGuide()
        }
        if (browserHome.visibility == View.VISIBLE) {
            listener?.onBrowserStateSaved(null)
        } else {
            val state = Bundle()
            webView.saveState(state)
            listener?.onBrowserStateSaved(state)
            if (skipPauseReload) {
                webView.reload()
                webView.onPause()
            } else {
                skipPauseReload = true
            }
        }
    }

    override fun onResume() {
        super.onResume()
        webView.onResume()
    }

    /**
     * Order matters here. analyticsHelper, sharedPreferences and disposable are set first, because
     * the listeners, the restored navigation and the ad loading below all use them.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        analyticsHelper = AnalyticsTracker(requireContext(), App.preferenceManager)
        bookmarksHight = topBookmarksSection.height
        sharedPreferences = requireActivity().getSharedPreferences("shared_prefs_events", Context.MODE_PRIVATE)
        appDatabase = App.instance.database
        // The CHANGING transition animates the container's children when their sizes change, such
        // as the bookmarks section collapsing.
        mainContainer.layoutTransition = LayoutTransition().apply {
            enableTransitionType(LayoutTransition.CHANGING)
        }

        disposable = CompositeDisposable()
        // Debounces showDownloads by 300 ms, delivers on the main thread, and adds the
        // subscription to disposable so onDestroy ends it.
        showDownloads.debounce(300, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(DownloadEventConsumer(this))
            .addTo(disposable)

        // Watches the address field's text through InsertModeTextWatcher, which is given this
        // fragment.
        url.addTextChangedListener(InsertModeTextWatcher(this))

        // Both observers are tied to viewLifecycleOwner, so they stop receiving updates when the
        // view is destroyed.
        App.liveStateData.observe(viewLifecycleOwner, DownloadInfoObserver(this))

        App.liveListData.observe(viewLifecycleOwner, DownloadsListObserver(this))

        KeyboardVisibilityEvent.setEventListener(requireActivity(), HomeVisibilityListener(this))

        // Remote config fetches at most once per 3600 seconds, uses the XML defaults until then,
        // and hands the instance to RemoteConfigFetchListener when the fetch completes.
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        val configSettings = FirebaseRemoteConfigSettings.Builder()
            .setMinimumFetchIntervalInSeconds(3600)
            .build()
        remoteConfig.setConfigSettingsAsync(configSettings)
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)
        remoteConfig.fetchAndActivate().addOnCompleteListener(RemoteConfigFetchListener(this, remoteConfig))

        url.pasteListener = this

        // Hidden web view that runs the script extracting download links
        val webSettings = webViewForDownloading.settings
        webSettings.javaScriptEnabled = true
        // Inspection of the web contents only in a debuggable build
        WebView.setWebContentsDebuggingEnabled((requireContext().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)
        // Exposes JsBridge to the page as the global object "android", which is how the script
        // page reaches getInfo.
        webViewForDownloading.addJavascriptInterface(JsBridge(), "android")
        webViewForDownloading.webChromeClient = WebChromeClient()
        webViewForDownloading.webViewClient = WebViewClient()
        // Kept hidden; it only runs the link-extraction page.
        webViewForDownloading.visibility = View.GONE

        webView.apply {
            val settings = settings
            settings.javaScriptEnabled = true
            settings.loadsImagesAutomatically = true
            settings.loadWithOverviewMode = true
            settings.useWideViewPort = true
            // File and content URLs may load in the main browser, but the next two settings stop
            // file pages from reading other files or other origins.
            settings.allowFileAccess = true
            settings.allowContentAccess = true
            settings.allowFileAccessFromFileURLs = false
            settings.allowUniversalAccessFromFileURLs = false
            settings.domStorageEnabled = true

            // Page events go to BrowserWebViewClient, and progress and title go to
            // BrowserChromeClient. Both are given this fragment.
            webViewClient = BrowserWebViewClient(this@BrowserFragment)

            this@BrowserFragment.url.text.toString()

            webChromeClient = BrowserChromeClient(this@BrowserFragment)

            setDownloadListener(DownloadStartListener(this@BrowserFragment))
        }

        // There are four cases. With no saved state, a shared URL opens directly and otherwise the
        // home screen shows. With saved state, the page is restored first, and then either the
        // shared URL replaces it or setCurrentUrl resyncs currentUrl with the restored page, which
        // also starts a download-info fetch.
        val state = webViewState
        if (state == null) {
            val youtubeUrl = sharedYoutubeUrl
            if (youtubeUrl != null) {
                navigateTo(youtubeUrl, true)
                sharedYoutubeUrl = null
            } else {
                showBrowserHome()
            }
        } else {
            webView.restoreState(state)
            val youtubeUrl = sharedYoutubeUrl
            if (youtubeUrl != null) {
                navigateTo(youtubeUrl, true)
                sharedYoutubeUrl = null
            } else {
                setCurrentUrl(webView.url)
            }
        }

        // Giving the guide background a click listener makes it consume taps, so touches do not
        // reach the views behind the dimmed overlay.
        guideBg.setOnClickListener(EmptyClickListener)

        closeGuide.setOnClickListener {
            hideButtonGuide()
        }

        home.setOnClickListener {
            showBrowserHome()
        }

        refresh.setOnClickListener {
            onRefresh()
        }

        download.setOnClickListener(DownloadButtonClickListener(this))

        downloadMp3.setOnClickListener(Mp3ButtonClickListener(this))

        url.setOnEditorActionListener(UrlEditorActionListener(this))

        downloadSection.setOnClickListener {
            showBrowserHome()
        }

        browserHome.listener = this
        browserHome.bookmarkUrlsHelper = AuthSession(App.preferenceManager)
        browserHome.setHasDownloads(hasDownloads)
        // The guide's start margin is the dimension plus the first tab's position from the host;
        // for example 16 px plus 240 gives 256. The offset is 0 when there is no listener.
        val params = downloadedGuide.layoutParams as ConstraintLayout.LayoutParams
        val offset = listener?.getFirstTabPosition() ?: 0
        params.marginStart = resources.getDimensionPixelSize(R.dimen.start_margin) + offset
        // onDemoSelected stores "show_home" as true. The next time the view is created, the home
        // screen is shown once and the flag is cleared.
        if (sharedPreferences.getBoolean("show_home", false)) {
            if (browserHome.visibility != View.VISIBLE) {
                showBrowserHome()
                sharedPreferences.edit().putBoolean("show_home", false).apply()
            }
        }

        // Ads load only while a context is attached. The interstitial is loaded first so it can be
        // ready when showInterstitialAd runs.
        context?.let {
            loadInterstitialAd()
            val adLoader = AdLoader.Builder(it, "YOUR_NATIVE_AD_UNIT_ID")
                .forUnifiedNativeAd(AdLoadedListener(this))
                .build()
            adLoader.loadAd(AdRequest.Builder().build())
        }
    }

    /**
     * Goes through the debounced subject rather than calling the listener directly, so rapid taps
     * open the downloads only once.
     */
    override fun onDownloadsClick() {
        showDownloads.onNext(Unit)
        analyticsHelper.trackEvent(
            eventCategory = "main_screen",
            eventAction = "downloads_in_process",
            eventName = "to_processed_link"
        )
    }

    override fun onSettingsClick() {
        // The value is -1 when no quality has been chosen yet. It is passed to the dialog as
        // "argument_position" to preselect a row.
        val savedQuality = sharedPreferences.getInt("shared_prefs_quality", -1)
        val dialog = QualityDialogFragment().apply {
            arguments = Bundle().apply { putInt("argument_position", savedQuality) }
            listener = this@BrowserFragment
        }
        dialog.show(childFragmentManager, "QualityDialogFragment")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 5462) {
            showBrowserHome()
            webView.loadUrl(currentUrl)
        }
    }

    /**
     * onReady reloads the history list each time the home screen shows, and clearing the address
     * field leaves nothing of the previous page.
     */
    fun showBrowserHome() {
        downloadSection?.visibility = View.GONE
        onReady()
        browserHome?.visibility = View.VISIBLE
        browserScreen?.visibility = View.GONE
        url?.setText("")
    }

    override fun onRefresh() {
        webView?.reload()
    }

    override fun onPaste(text: String) {
    }

    /**
     * Passes navigated = true, so navigateTo records a link_insert event before the history
     * analytics event.
     */
    override fun onItemSelected(browserHistory: BrowserHistory?) {
        navigateTo(browserHistory?.url, true)
        analyticsHelper.trackEvent(
            eventCategory = "main_screen",
            eventAction = "history_pick",
            eventName = "main_screen_history"
        )
    }

    /**
     * Forwards the size-checked object to the host unchanged.
     */
    override fun onSizeChecked(downloadObject: DownloadObject) {
        listener?.onDownloadObject(downloadObject)
    }

    /**
     * Reads every history row from the DAO on the calling thread and reverses the DAO order before
     * display. If the last entry after reversing has both a name and a URL, a blank padding row is
     * appended; for example, three rows become the three reversed rows plus one blank row. An
     * empty history hides the whole history block.
     */
    override fun onReady() {
        if (recycler_view_history != null) {
            val linearLayoutManager = LinearLayoutManager(context)
            recycler_view_history.layoutManager = linearLayoutManager
            val browserHistoryDao = App.instance.database.browserHistoryDao()
            val alHistory = ArrayList(browserHistoryDao.getAll())
            if (alHistory.size != 0) {
                alHistory.reverse()
                if (alHistory[alHistory.size - 1].name != "" && alHistory[alHistory.size - 1].url != "") {
                    alHistory.add(BrowserHistory(" \n", "")) // Add a space to recycler view bottom, for history not to stick to bottom
                }
                recycler_view_history.adapter = HistoryAdapter(alHistory, this)
                constraint_layout_history.visibility = View.VISIBLE
            } else {
                constraint_layout_history.visibility = View.GONE
            }

            recycler_view_history.clearOnScrollListeners() // onReady runs on each return home
            recycler_view_history.addOnScrollListener(
                object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        super.onScrolled(recyclerView, dx, dy)
                        // A zero dy, or one that exactly cancels the previous event, is skipped
                        // and does not update lastScrollDy.
                        if (dy != -1 * lastScrollDy && dy != 0) {
                            // Collapse the bookmarks when scrolling down past the first items
                            if (dy > 0 && linearLayoutManager.findFirstCompletelyVisibleItemPosition() > 3) {
                                if (!guideAutoShow) {
                                    guideAutoShow = true
                                } else {
                                    if (topBookmarksSection.visibility == View.VISIBLE) {
                                        // Stores the expanded height only the first time (-1 means
                                        // the key is absent), so later expansions animate back to
                                        // the first measured height.
                                        if (sharedPreferences.getInt(bookmarkHeightKey, -1) == -1) {
                                            sharedPreferences.edit().putInt(bookmarkHeightKey, topBookmarksSection.height).apply()
                                        }
                                        linear_layout_show_guide.visibility = View.GONE
                                        // Animates from the measured height to 0 over 500 ms by
                                        // rewriting layoutParams.height on each frame. INVISIBLE
                                        // is set at once, and that is the state the expand branch
                                        // checks for.
                                        val animator = ValueAnimator.ofInt(topBookmarksSection.measuredHeight, 0)
                                        animator.addUpdateListener { valueAnimator ->
                                            val value = valueAnimator.animatedValue as Int
                                            val layoutParams = topBookmarksSection.layoutParams
                                            layoutParams.height = value
                                            topBookmarksSection.layoutParams = layoutParams
                                        }
                                        animator.duration = 500
                                        animator.start()
                                        topBookmarksSection.visibility = View.INVISIBLE
                                    }
                                }
                            }
                            // Expand the bookmarks again when scrolled back to the top
                            if (dy < 0 && linearLayoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                                if (topBookmarksSection.visibility == View.INVISIBLE) {
                                    // Reads the height saved by the collapse branch and animates
                                    // from 0 up to it over 600 ms. The section becomes VISIBLE
                                    // only when the animation ends.
                                    bookmarksHight = sharedPreferences.getInt(bookmarkHeightKey, -1)
                                    val animatorY = ValueAnimator.ofInt(0, bookmarksHight)
                                    animatorY.addUpdateListener { animation ->
                                        val animatedValue = animation.animatedValue as Int
                                        val layoutParams = topBookmarksSection.layoutParams
                                        layoutParams.height = animatedValue
                                        topBookmarksSection.layoutParams = layoutParams
                                    }
                                    animatorY.addListener(object : AnimatorListenerAdapter() {
                                        override fun onAnimationEnd(animation: Animator) {
                                            super.onAnimationEnd(animation)
                                            topBookmarksSection.visibility = View.VISIBLE
                                        }
                                    })
                                    animatorY.duration = 600
                                    animatorY.start()
                                    linear_layout_show_guide.visibility = View.VISIBLE
                                    // Makes the next downward scroll past item 3 only re-arm
                                    // guideAutoShow instead of collapsing the bookmarks
                                    // immediately.
                                    guideAutoShow = false
                                }
                            }
                            lastScrollDy = dy
                        }
                    }
                })
        }
    }

    /**
     * Icon taps map the icon name to an event name, and an unknown icon gives an empty event name.
     * Typed text sets isQueryInput by whether isUrl accepts it, and onParsed and JsBridge later
     * use that to label their events. navigateTo is called with navigated = false, so no second
     * link_insert event is sent.
     */
    override fun onUrlSubmitted(url: String, iconName: String?) {
        if (iconName != null) {
            val event = when (iconName) {
                "youtube" -> "main_screen_icons_yt"
                "instagram" -> "main_screen_icons_ig"
                "vimeo" -> "main_screen_icons_vimeo"
                "facebook" -> "main_screen_icons_fb"
                "vkontakte" -> "main_screen_icons_vk"
                else -> ""
            }
            analyticsHelper.trackEvent(
                eventCategory = "main_screen",
                eventAction = "click_icons",
                eventLabel = iconName,
                eventName = event
            )
        } else if (isUrl(url)) {
            isQueryInput = false
            analyticsHelper.trackEvent(
                eventCategory = "main_screen",
                eventAction = "link_insert",
                eventLabel = getDomainName(url)
            )
        } else {
            isQueryInput = true
            analyticsHelper.trackEvent(
                eventCategory = "main_screen",
                eventAction = "query_insert",
                eventLabel = getDomainName(url)
            )
        }
        navigateTo(url, false)
    }

    /**
     * Position 0 means the largest file and any other position means the smallest. The value is
     * stored under "shared_prefs_quality", which onParsed reads when it picks an item.
     */
    override fun onQualitySelected(position: Int) {
        analyticsHelper.trackEvent(
            eventCategory = "main_screen",
            eventAction = "settings_apply",
            eventLabel = if (position == 0) "max_quality" else "max_speed",
            eventName = if (position == 0) "settings_max_quality" else "settings_max_speed"
        )
        sharedPreferences.edit().putInt("shared_prefs_quality", position).apply()
        if (position == 0) {
            logSettingsEvent("prefer_quality")
        } else {
            logSettingsEvent("prefer_speed")
        }
    }

    private fun logSettingsEvent(key: String) {
        // Fills the eight positional arguments: "browser", an empty string, the key, "browser",
        // the key again, an empty string, "0" and an empty string.
        listener?.logEvent("browser", "", key, "browser", key, "", "0", "")
    }

    /**
     * A null URL does nothing. Otherwise it resets urlLoaded, cancels the request in flight, hides
     * the buttons, stores the URL, starts a new fetch and shows the URL in the address field. It
     * does all this even when the URL is unchanged.
     */
    fun setCurrentUrl(url: String?) {
        if (url == null) {
            return
        }
        urlLoaded = false
        pendingCall?.cancel()
        hideDownloadButtons()
        currentUrl = url
        fetchDownloadInfo(currentUrl)
        this.url?.setText(currentUrl)
        this.url?.text.toString()
    }

    /**
     * Without storage permission the host is told and nothing else happens. tutorialMode is set
     * before navigateTo so fetchDownloadInfo skips the network call. The buttons are then shown
     * after 2000 ms on the UI thread, whatever the page does.
     */
    override fun onDemoSelected() {
        if (!App.isStoragePermissionGranted) {
            listener?.onDemoUnavailable()
            return
        }
        tutorialMode = true
        navigateTo(defaultUrl, true)
        sharedPreferences.edit().putBoolean("is_tutorial_guide", true).apply()
        sharedPreferences.edit().putBoolean("show_home", true).apply()
        analyticsHelper.trackEvent(eventCategory = "demo", eventAction = "open")
        Handler().postDelayed({
            activity?.runOnUiThread {
                showDownloadButtons()
            }
        }, 2000L)
    }

    /**
     * Hides the button tooltip when it is showing.
     */
    override fun onComplete() {
        if (buttonGuide?.visibility == View.VISIBLE) {
            buttonGuide?.visibility = View.GONE
        }
    }

    fun navigateTo(inputUrl: String? = null, navigated: Boolean = true) {
        if (inputUrl != null) {
            var newUrl: String = inputUrl
            if (navigated) {
                isQueryInput = false
                analyticsHelper.trackEvent(
                    eventCategory = "main_screen",
                    eventAction = "link_insert",
                    eventLabel = getDomainName(inputUrl)
                )
            }
            browserScreen?.visibility = View.VISIBLE
            browserHome?.visibility = View.GONE
            // Take the link out of the text, anything without a link becomes a search query
            val matcher = urlPattern.matcher(inputUrl)
            if (matcher.find()) {
                newUrl = inputUrl.substring(matcher.start(1), matcher.end()) // group 1 skips the separator before the link
            }
            if (!inputUrl.contains("http")) {
                newUrl = if (Patterns.WEB_URL.matcher(inputUrl).matches()) {
                    "http://$inputUrl"
                } else {
                    "https://www.google.com//search?q=$inputUrl"
                }
            }
            // An unchanged URL returns before setCurrentUrl and loadUrl, so submitting the same
            // link again neither fetches nor reloads.
            if (currentUrl == newUrl) {
                return
            }
            currentUrl = newUrl
        }
        // Starts the download-info fetch before the page begins loading in the visible WebView.
        setCurrentUrl(currentUrl)
        webView?.loadUrl(currentUrl)
    }

    /**
     * Returns at once in tutorial mode. Otherwise it cancels the previous request, marks the
     * Server as not yet responded and builds a Retrofit client whose base URL comes from the
     * "videoinfo.api.url" system property or the default. The scalars converter makes the body
     * arrive as a raw String.
     */
    fun fetchDownloadInfo(originalUrl: String) {
        if (tutorialMode) return // Disable in tutorial
        var urlToUse = originalUrl
        pendingCall?.cancel()
        server?.responded = false
        val retrofit: Retrofit
        if (urlToUse.contains("facebook")) {
            retrofit = Retrofit.Builder()
                .baseUrl(System.getProperty("videoinfo.api.url", "https://api.video-service.example/")!!)
                .addConverterFactory(ScalarsConverterFactory.create())
                .build()
        } else {
            retrofit = Retrofit.Builder()
                .baseUrl(System.getProperty("videoinfo.api.url", "https://api.video-service.example/")!!)
                .addConverterFactory(ScalarsConverterFactory.create())
                .build()
        }
        val service = retrofit.create(SavefromService::class.java)
        val vkIndex = urlToUse.indexOf("m.vk")
        if (vkIndex >= 0) {
            urlToUse = "${urlToUse.substring(0, vkIndex)}vk${urlToUse.substring(vkIndex + 4)}"
        }

        // The URL gets a scheme from checkUrlPrefix. The remaining query values are fixed for
        // every request.
        pendingCall = service.getVideoInfo(checkUrlPrefix(urlToUse), "", 1, "en", "YOUR_APP_ID")
        pendingCall!!.enqueue(object : Callback<String> {
            // Failures, including cancellations, are dropped, so the download buttons stay hidden
            // for that URL.
            override fun onFailure(call: Call<String>, t: Throwable) {
                print("")
            }

            override fun onResponse(call: Call<String>, response: Response<String>) {
                // The host sees every body, including a null one, even when the fragment is no
                // longer attached. Everything after this runs only while an activity exists.
                listener?.onSearchResult(response.body())

                if (activity != null) {
                    pageResponse = response.body()
                    if (pageResponse != null) {
                        // When the body contains the unsupported-site text, a toast is shown and
                        // the method returns before the Server or the hidden page is involved.
                        if (pageResponse!!.contains("VideoDownloaderPro does not support downloading from this website")) {
                            Toast.makeText(
                                activity,
                                resources.getString(R.string.savefrom_does_not_support),
                                Toast.LENGTH_SHORT
                            )
                                .show()
                            return
                        }
                    }

                    // Hands the body to the Server and registers this fragment for
                    // onResponseNeeded. Loading the script page from port 8080 then makes the page
                    // call JsBridge.getInfo with the extracted data.
                    server?.savefromResponse = response.body()
                    server?.listener = this@BrowserFragment // Callback listening for data from server
                    webViewForDownloading.loadUrl("http://localhost:8080/android_asset/mobile_script.html")
                }
            }
        })
    }

    private fun checkUrlPrefix(url: String): String {
        if (url.length > 7) {
            val prefix = url.substring(0, 7)
            if (prefix != "http://") {
                val url2 = url.substring(0, 8)
                if (url2 != "https://") {
                    return "http://$url"
                }
            }
        } else {
            return "http://$url"
        }
        return url
    }

    /**
     * Falls back to the raw input string when java.net.URL rejects the prefixed URL, so callers
     * always get a string to test substrings on.
     */
    private fun getHost(url: String): String {
        var host = url
        try {
            host = URL(checkUrlPrefix(url)).host
        } catch (e: MalformedURLException) {
            e.printStackTrace()
        }
        return host
    }

    /**
     * Called by the Server through ResponseListener. The work is moved to the UI thread because it
     * hides views and shows a toast. AnalyticsRunnable gets the stored "mode" string, or an empty
     * string when none is stored.
     */
    override fun onResponseNeeded() {
        activity?.runOnUiThread {
            hideDownloadButtons()
            handler.post(AnalyticsRunnable(this, sharedPreferences.getString("mode", "") ?: ""))
            val errorMessage = getString(R.string.download_link_not_found)
            showErrorMessage(errorMessage)
        }
    }

    fun hideDownloadSection() {
        downloadSection?.visibility = View.GONE
        downloadsQuantity?.visibility = View.GONE
    }

    /**
     * Posts to the UI thread, so it can be called from any thread; it does nothing when detached.
     */
    private fun showErrorMessage(s: String) {
        activity?.runOnUiThread { Toast.makeText(activity, s, Toast.LENGTH_SHORT).show() }
    }

    /**
     * In tutorial mode it starts the guide fade and tells the host first. The tooltip shows only
     * when "download_tooltip" is stored as false, because the default is true, and the flag is
     * then set to true so it shows once.
     */
    private fun showDownloadButtons() {
        if (tutorialMode) {
            guideActive = true
            fadeInGuide(ButtonGuideAnimationListener(this))
            listener?.onTutorialShown()
        }
        downloadButtonsShown = true
        downloadButtons?.visibility = View.VISIBLE
        if (!sharedPreferences.getBoolean("download_tooltip", true)) {
            buttonGuide?.visibility = View.VISIBLE
            sharedPreferences.edit().putBoolean("download_tooltip", true).apply()
        }
    }

    /**
     * Returns without change while the tutorial guide is active, so results for a new URL cannot
     * hide the guided buttons.
     */
    fun hideDownloadButtons() {
        if (guideActive) {
            return
        }
        downloadButtonsShown = false
        buttonGuide?.visibility = View.GONE
        downloadButtons?.visibility = View.GONE
    }

    /**
     * Clears guideActive so hideDownloadButtons works again, fades the overlay out, and hides
     * guideBg when the fade ends.
     */
    fun hideButtonGuide() {
        guideActive = false
        val animationListener = object : Animation.AnimationListener {
            override fun onAnimationEnd(animation: Animation) {
                getCachedView(R.id.guideBg)?.visibility = View.GONE
            }

            override fun onAnimationRepeat(animation: Animation) {}

            override fun onAnimationStart(animation: Animation) {}
        }
        buttonGuide.visibility = View.GONE
        fadeOutGuide(animationListener)
        listener?.onGuideDismissed()
    }

    /**
     * Ends both the demo and the tutorial, so later URLs fetch download info again, and then fades
     * the overlay out.
     */
    private fun hideDownloadedGuide() {
        val animationListener = object : Animation.AnimationListener {
            override fun onAnimationEnd(animation: Animation) {
                getCachedView(R.id.guideBg)?.visibility = View.GONE
            }

            override fun onAnimationRepeat(animation: Animation) {}

            override fun onAnimationStart(animation: Animation) {}
        }
        demoActive = false
        tutorialMode = false
        downloadedGuide.visibility = View.GONE
        fadeOutGuide(animationListener)
        listener?.onDownloadedDismissed()
    }

    /**
     * guideBg stays VISIBLE during the 1000 ms fade. The caller's listener hides it in
     * onAnimationEnd.
     */
    private fun fadeOutGuide(animationListener: Animation.AnimationListener) {
        val animation = AlphaAnimation(1.0f, 0.0f)
        animation.duration = 1000L
        animation.setAnimationListener(animationListener)
        guideBg.startAnimation(animation)
        guideBg.visibility = View.VISIBLE
    }

    /**
     * The same 1000 ms alpha animation as fadeOutGuide with the alphas reversed. The caller's
     * listener decides what happens when it ends.
     */
    fun fadeInGuide(animationListener: Animation.AnimationListener) {
        val animation = AlphaAnimation(0.0f, 1.0f)
        animation.duration = 1000L
        animation.setAnimationListener(animationListener)
        guideBg.startAnimation(animation)
        guideBg.visibility = View.VISIBLE
    }

    /**
     * StoreBuild.isPlayStore() builds skip the ad and ask the host to continue the download. Other
     * builds show the loaded ad, and nothing happens when none has loaded.
     */
    fun showInterstitialAd() {
        if (StoreBuild.isPlayStore()) {
            listener?.onDownloadRequested()
        } else if (activity != null) {
            interstitialAd?.show(requireActivity())
        }
    }

    /**
     * A failed load leaves interstitialAd null. A loaded ad gets InterstitialAdCallback, which
     * receives this fragment.
     */
    fun loadInterstitialAd() {
        val adRequest = AdRequest.Builder().build()
        InterstitialAd.load(requireContext(), "YOUR_INTERSTITIAL_AD_UNIT_ID", adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    interstitialAd = null
                }

                override fun onAdLoaded(ad: InterstitialAd) {
                    interstitialAd = ad
                    ad.fullScreenContentCallback = InterstitialAdCallback(this@BrowserFragment)
                }
            })
    }

    /**
     * Copies the asset into a fixed path on external storage in 1024-byte chunks, creating the
     * parent folder first. Errors are only printed, and the media-scan broadcast in finally is
     * sent even when the copy failed.
     */
    fun copySampleVideo() {
        val assets = activity?.assets
        val path = Environment.getExternalStorageDirectory().toString() + "/DownloadHelper/sample_video_to_download.mp4"
        try {
            val input = assets?.open("sample_video_to_download.mp4")
            java.io.File(path).parentFile?.mkdirs() // the folder is first made by a real download
            val output = FileOutputStream(path)
            val buffer = ByteArray(1024)
            var read = input?.read(buffer)
            while (read != null && read != -1) {
                output.write(buffer, 0, read)
                read = input?.read(buffer)
            }
            input?.close()
            output.flush()
            output.close()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Let the media scanner pick up the copied file
            val intent = Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE")
            intent.data = Uri.parse("file://$path")
            activity?.sendBroadcast(intent)
        }
    }

    /**
     * Each inner list holds the alternatives for one item. A null or empty result, or an empty
     * first list, hides the buttons. For the button label, several lists whose first item has the
     * ".jpg" extension use the 2–4 or 5+ file strings, other multi-list results use the playlist
     * string, and one list uses the plain label.
     */
    override fun onParsed(list: ArrayList<ArrayList<DownloadObject>>?) {
        activity?.runOnUiThread {
            if (list != null && list.isNotEmpty() && !list[0].isNullOrEmpty()) {
                showDownloadButtons()
                if (list.size > 1) {
                    if (MediaScanner().getExtension(list[0][0]) == ".jpg") {
                        if (list.size < 5) {
                            download.text =
                                resources.getString(R.string.download_2_4_files, list.size.toString())
                        } else {
                            download.text =
                                resources.getString(R.string.download_5_and_more_files, list.size.toString())
                        }
                    } else {
                        download.text = resources.getString(R.string.download_playlist)
                    }
                } else {
                    download.text = resources.getString(R.string.download)
                }
                // Each list is sorted by fileSize in ascending order. Quality 0 takes the last
                // item that has audio and a non-zero size, and any other value takes the first.
                // For sizes 0, 3, 5 (no audio) and 8, quality 0 picks 8 and otherwise 3. When no
                // item qualifies, the plain last or first item is taken.
                if (list.size > 1) {
                    for (i in list) {
                        if (i.size > 1) {
                            i.sortBy { it.fileSize }
                        }
                        val quality = sharedPreferences.getInt("shared_prefs_quality", -1)
                        selectedDownload = if (quality == 0) {
                            i.lastOrNull { !it.noAudio && it.fileSize != 0L } ?: i.last()
                        } else {
                            i.firstOrNull { !it.noAudio && it.fileSize != 0L } ?: i.first()
                        }
                        // With several lists, selectedDownload ends up as the last list's pick,
                        // while every pick is added to downloadedItems.
                        downloadedItems?.add(selectedDownload)
                    }
                } else {
                    val first = list[0]
                    if (first.size > 1) {
                        first.sortBy { it.fileSize }
                    }
                    val quality = sharedPreferences.getInt("shared_prefs_quality", -1)
                    selectedDownload = if (quality == 0) {
                        list[0].lastOrNull { !it.noAudio && it.fileSize != 0L } ?: list[0].last()
                    } else {
                        list[0].firstOrNull { !it.noAudio && it.fileSize != 0L } ?: list[0].first()
                    }
                }
                // Consumes the one-shot auto-download request. It also clears skipPauseReload so
                // the coming pause does not reload the page.
                if (pendingAutoDownload) {
                    pendingAutoDownload = false
                    skipPauseReload = false
                    selectedDownload?.let { download ->
                        listener?.onAutoDownload(download, currentUrl)
                        currentDownloadUrl = download.url
                    }
                }

                analyticsHelper.trackEvent(
                    eventCategory = "main_screen",
                    eventAction = if (isQueryInput) "vidacha_query" else "vidacha_link",
                    eventLabel = getDomainName(currentUrl)
                )
                // Reached only for non-empty results.
                processingResults = false
            } else {
                hideDownloadButtons()
            }
        }
    }

    inner class JsBridge {
        // Called by the downloading page script with the extracted video info
        @JavascriptInterface
        fun getInfo(data: String) {
            activity?.runOnUiThread {
                // Marks the Server as answered before the data is inspected.
                server?.responded = true
                // Known error texts are tested in this order, the first match wins, and the result
                // is a toast with no parsing.
                if (data.contains("\"blacklist\":true")) {
                    showErrorMessage("blacklisted")
                } else if (data.contains("offline live stream")) {
                    showErrorMessage("offline stream")
                } else if (data.contains("login required")) {
                    showErrorMessage("login required")
                } else if (data.contains("video unplayable")) {
                    showErrorMessage("video unplayable")
                } else if (data.contains("country restriction")) {
                    showErrorMessage("country restriction")
                } else if (data.contains("country binding")) {
                    showErrorMessage("country binding")
                } else if (data.contains("The download link not found")) {
                    showErrorMessage("The download link not found")
                } else {
                    analyticsHelper.trackEvent(
                        eventCategory = "main_screen",
                        eventAction = if (isQueryInput) "query_processed" else "link_processed",
                        eventLabel = getDomainName(currentUrl)
                    )
                    // Parsing is posted to run on a later turn of the main loop. Each host branch
                    // fills parser.result, and a host with no branch uses parseDefault.
                    Handler().post {
                        val parser = VideoInfoParser(this@BrowserFragment)
                        val host = getHost(currentUrl)
                        parser.host = host
                        // Hosts containing "youtu" are parsed when the build is not
                        // StoreBuild.isPlayStore(), or when it is and the stored geo is present
                        // and neither "in" nor "us". Otherwise parser.result is left as it is.
                        if (host.contains("youtu")) {
                            if (StoreBuild.isPlayStore() && (App.preferenceManager.getGeo() != null
                                        && !App.preferenceManager.getGeo().equals("in", ignoreCase = true)
                                        && !App.preferenceManager.getGeo().equals("us", ignoreCase = true))
                                || !StoreBuild.isPlayStore()
                            ) {
                                parser.result = parser.parseDefault(data)
                            }
                        } else if (host.contains("vimeo")) {
                            parser.result = parser.parseDefault(data)
                        } else if (host.contains("soundcloud")) {
                            // An array body yields one list per item, built from the entries of
                            // its "url" array that are objects. The values are taken with Gson
                            // toString, which keeps the JSON quotes, and passed through
                            // parser.trimQuotes. Size is 0 and thumbnail is empty.
                            if (data[0] == '[') {
                                val element = JsonParser.parseString(data)
                                if (element.toString() != "") {
                                    val items = element.asJsonArray
                                    for (i in 0 until items.size()) {
                                        // A fresh list for each item, so the lists added to
                                        // downloadLists do not share entries.
                                        parser.downloadObjects = ArrayList()
                                        val item = items.get(i).asJsonObject
                                        val urls = item.get("url").asJsonArray
                                        val meta = item.get("meta").asJsonObject
                                        for (j in 0 until urls.size()) {
                                            if (urls.get(j).isJsonObject) {
                                                val urlObject = urls.get(j).asJsonObject
                                                parser.thumbnail = ""
                                                val link = urlObject.get("url").toString()
                                                val name = urlObject.get("name").toString()
                                                parser.noAudio = urlObject.toString().contains("no_audio")
                                                val title = meta.get("title").toString()
                                                parser.fileSize = 0L
                                                parser.subname = ""
                                                parser.duration = meta.get("duration").toString()
                                                parser.downloadObjects.add(
                                                    DownloadObject(
                                                        parser.trimQuotes(link), parser.host, parser.trimQuotes(name),
                                                        parser.trimQuotes(parser.subname), parser.noAudio, false,
                                                        parser.trimQuotes(title), parser.trimQuotes(parser.thumbnail),
                                                        parser.fileSize, parser.trimQuotes(parser.duration), false
                                                    )
                                                )
                                            }
                                        }
                                        parser.downloadLists.add(parser.downloadObjects)
                                    }
                                }
                                parser.result = parser.downloadLists
                            } else {
                                parser.result = parser.parseDefault(data)
                            }
                        } else if (host.contains("vk")) {
                            parser.result = parser.parseDefault(data)
                        } else if (host.contains("1tv")) {
                            // Items without "action" are skipped. Each action's link comes from
                            // attr["data-copy"]. A body that is not an array leaves parser.result
                            // unset.
                            if (data[0] == '[') {
                                val element = JsonParser.parseString(data)
                                if (element.toString() != "") {
                                    val items = element.asJsonArray
                                    for (i in 0 until items.size()) {
                                        parser.downloadObjects = ArrayList()
                                        val item = items.get(i).asJsonObject
                                        if (item.get("action") != null) {
                                            val actions = item.get("action").asJsonArray
                                            val meta = item.get("meta").asJsonObject
                                            for (j in 0 until actions.size()) {
                                                val action = actions.get(j).asJsonObject
                                                val name = action.get("name").toString()
                                                parser.subname = action.get("subname").toString()
                                                val link = action.get("attr").asJsonObject.get("data-copy").toString()
                                                parser.noAudio = action.toString().contains("no_audio")
                                                parser.fileSize = 0L
                                                parser.thumbnail = item.get("thumb").toString()
                                                val title = meta.get("title").toString()
                                                parser.duration = ""
                                                if (item.get("action") != null) {
                                                    parser.downloadObjects.add(
                                                        DownloadObject(
                                                            parser.trimQuotes(link), parser.host, parser.trimQuotes(name),
                                                            parser.trimQuotes(parser.subname), parser.noAudio, false,
                                                            parser.trimQuotes(title), parser.trimQuotes(parser.thumbnail),
                                                            parser.fileSize, parser.trimQuotes(parser.duration), false
                                                        )
                                                    )
                                                }
                                            }
                                            parser.downloadLists.add(parser.downloadObjects)
                                        }
                                    }
                                }
                                parser.result = parser.downloadLists
                            }
                        } else if (host.contains("ntv")) {
                            // The body is a single object. Its "url" entries go into the parser's
                            // existing downloadObjects, which is not reset here.
                            val element = JsonParser.parseString(data)
                            if (element.toString() != "") {
                                val item = element.asJsonObject
                                val meta = item.get("meta").asJsonObject
                                val urls = item.get("url").asJsonArray
                                for (i in 0 until urls.size()) {
                                    val urlObject = urls.get(i).asJsonObject
                                    val link = urlObject.get("url").toString()
                                    val name = urlObject.get("name").toString()
                                    parser.subname = urlObject.get("subname").toString()
                                    parser.noAudio = urlObject.toString().contains("no_audio")
                                    val title = meta.get("title").toString()
                                    parser.fileSize = 0L
                                    parser.thumbnail = item.get("thumb").toString()
                                    parser.duration = meta.get("duration").toString()
                                    val thumbnail = parser.thumbnail
                                    parser.downloadObjects.add(
                                        DownloadObject(
                                            parser.trimQuotes(link), parser.host, parser.trimQuotes(name),
                                            parser.trimQuotes(parser.subname), parser.noAudio, false,
                                            parser.trimQuotes(title),
                                            "http:" + thumbnail.substring(1, thumbnail.length - 1),
                                            parser.fileSize, parser.trimQuotes(parser.duration), false
                                        )
                                    )
                                }
                                parser.downloadLists.add(parser.downloadObjects)
                            }
                            parser.result = parser.downloadLists
                        } else if (host.contains("vesti")) {
                            // The body is a single object whose "action" entries each give a
                            // data-copy link. Duration is always empty.
                            val element = JsonParser.parseString(data)
                            if (element.toString() != "") {
                                val item = element.asJsonObject
                                val meta = item.get("meta").asJsonObject
                                val actions = item.get("action").asJsonArray
                                for (i in 0 until actions.size()) {
                                    val action = actions.get(i).asJsonObject
                                    val name = action.get("name").toString()
                                    parser.subname = action.get("subname").toString()
                                    val link = action.get("attr").asJsonObject.get("data-copy").toString()
                                    parser.noAudio = action.toString().contains("no_audio")
                                    val title = meta.get("title").toString()
                                    parser.fileSize = 0L
                                    parser.thumbnail = item.get("thumb").toString()
                                    parser.duration = ""
                                    parser.downloadObjects.add(
                                        DownloadObject(
                                            parser.trimQuotes(link), parser.host, parser.trimQuotes(name),
                                            parser.trimQuotes(parser.subname), parser.noAudio, false,
                                            parser.trimQuotes(title), parser.trimQuotes(parser.thumbnail),
                                            parser.fileSize, parser.trimQuotes(parser.duration), false
                                        )
                                    )
                                }
                                parser.downloadLists.add(parser.downloadObjects)
                            }
                            parser.result = parser.downloadLists
                        } else if (host.contains("instagram")) {
                            // "thumb", "duration" and "subname" are optional and fall back to
                            // empty strings. "filesize" is parsed with toLong and falls back to 0,
                            // so the quality pick in onParsed can compare sizes. A body that is
                            // not an array goes to parseDefault.
                            if (data[0] == '[') {
                                val element = JsonParser.parseString(data)
                                if (element.toString() != "") {
                                    val items = element.asJsonArray
                                    for (i in 0 until items.size()) {
                                        parser.downloadObjects = ArrayList()
                                        val item = items.get(i).asJsonObject
                                        val meta = item.get("meta").asJsonObject
                                        if (item.get("thumb") != null) {
                                            parser.thumbnail = item.get("thumb").toString()
                                        } else {
                                            parser.thumbnail = ""
                                        }
                                        val title = meta.get("title").toString()
                                        if (meta.get("duration") != null) {
                                            parser.duration = meta.get("duration").toString()
                                        } else {
                                            parser.duration = ""
                                        }
                                        val urls = item.getAsJsonArray("url")
                                        for (j in 0 until urls.size()) {
                                            val urlObject = urls.get(j).asJsonObject
                                            val link = urlObject.get("url").toString()
                                            val name = urlObject.get("name").toString()
                                            if (urlObject.has("subname")) {
                                                parser.subname = urlObject.get("subname").toString()
                                            } else {
                                                parser.subname = ""
                                            }
                                            if (urlObject.has("filesize")) {
                                                parser.fileSize = urlObject.get("filesize").toString().toLong()
                                            } else {
                                                parser.fileSize = 0L
                                            }
                                            parser.noAudio = urlObject.toString().contains("no_audio")
                                            parser.downloadObjects.add(
                                                DownloadObject(
                                                    parser.trimQuotes(link), parser.host, parser.trimQuotes(name),
                                                    parser.trimQuotes(parser.subname), parser.noAudio, false,
                                                    parser.trimQuotes(title), parser.trimQuotes(parser.thumbnail),
                                                    parser.fileSize, parser.trimQuotes(parser.duration), false
                                                )
                                            )
                                        }
                                        parser.downloadLists.add(parser.downloadObjects)
                                    }
                                }
                                parser.result = parser.downloadLists
                            } else {
                                parser.result = parser.parseDefault(data)
                            }
                        } else if (host.contains("facebook")) {
                            parser.result = parser.parseDefault(data)
                        } else if (host.contains("dailymotion")) {
                            parser.result = parser.parseDefault(data)
                        } else {
                            parser.result = parser.parseDefault(data)
                        }
                        // Delivers whatever parser.result holds through parser.callback, the
                        // parser having been built with this fragment.
                        parser.callback.onParsed(parser.result)
                    }
                }
            }
        }
    }

}

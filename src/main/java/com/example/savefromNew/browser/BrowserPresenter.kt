/*
 * Runs the in-app browser screen: it takes a pasted link, checks it against a list of supported
 * host fragments and follows one of two paths. YouTube links go through an extractor flow, and the
 * formats it returns become DownloadObject rows for the view. Any other supported link, and any
 * failed extraction, fetches HTML from the Api and hands it both to the view and to the local
 * HttpServer with a result listener. Both paths run as jobs in presenterScope, and each new
 * handleUrl cancels the earlier jobs first. The HttpServer is started on first view attach and
 * stopped in onDestroy.
 */
package com.example.savefromNew.browser

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle

import app.core.main.browser.BrowserView
import app.core.main.browser.ExtractVideoBlock
import app.core.main.browser.HtmlResultListener
import app.core.main.browser.utils.DomainUtils
import app.core.main.common.analytics.AnalyticsManager
import app.core.main.common.config.FeatureFlags
import app.core.main.common.network.Api
import app.core.main.common.network.HttpServer

import com.example.savefromNew.common.db.downloads.DownloadObject
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.savefrom.gp.R

import java.io.IOException
import java.net.MalformedURLException
import java.net.URL
import java.util.ArrayList

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import moxy.MvpPresenter
import moxy.presenterScope

class BrowserPresenter(
    arguments: Bundle, private val context: Context,
    private val api: Api,
    private val httpServer: HttpServer,
    private val analyticsManager: AnalyticsManager,
    private val gson: Gson, preferences: SharedPreferences
) : MvpPresenter<BrowserView>() {

    /**
     * Kept so cancelJobs can stop an extraction or HTML fetch that is still running when a new
     * link arrives.
     */
    private var handleUrlJob: Job? = null
    private var htmlJob: Job? = null
    /**
     * Read once at construction. The default 0L never equals 401, so YouTube stays enabled unless
     * the preference is set.
     */
    private val disableYtVersionCode: Long = preferences.getLong("pref_disable_yt_version_code", 0L)
    /**
     * Updated only after a link passes the host checks in handleUrl.
     */
    var lastUrl: String = ""

    /**
     * Gson maps the JSON keys success, response_type and hosting onto these nullable fields.
     */
    data class ParseError(
        @SerializedName("success") val isSuccess: Boolean?,
        @SerializedName("response_type") val responseType: String?,
        @SerializedName("hosting") private val host: String?
    )

    private fun cancelJobs() {
        handleUrlJob?.let { if (it.isActive) it.cancel() }
        htmlJob?.let { if (it.isActive) it.cancel() }
    }

    fun downloadHtml(link: String, facebookPageBody: String) {
        // The flow is cold, so nothing is requested until launchIn starts it. The returned Job
        // replaces any earlier htmlJob.
        htmlJob = flow {
            emit(
                api.getHtml(
                    link,
                    facebookPageBody,
                    "",
                    1,
                    "en",
                    "example-android"
                )
            )
        }
            .onEach {

                // A response containing this text counts as an unsupported site and is given to
                // neither the view nor the server.
                if (it.contains("VideoDownloaderPro does not support downloading from this website")) {
                    viewState.showUnsupportedSite()
                } else {
                    viewState.loadHtml(it)
                    // This only records the server state for crash reports. The HTML is still
                    // assigned below even when the server is not alive.
                    if (httpServer.isAlive.not()) {
                        FirebaseCrashlytics.getInstance().setCustomKey("HttpServerIsAlive", false.toString())
                    }
                    httpServer.html = it
                    httpServer.setResultListener(HtmlResultListener(this))
                }

            }
            .catch {
                it.printStackTrace()
                // Errors without a message are printed but not shown.
                it.message?.let { message ->
                    viewState.showError(message)
                }
            }
            .launchIn(presenterScope)
    }

    private fun extractHost(link: String): String {
        try {
            var input = link
            if (!input.startsWith("http://")
                && !input.startsWith("https://")
            )
                input = "http://$input"

            return URL(input).host
        } catch (e: MalformedURLException) {
            e.printStackTrace()
        }

        return link
    }

    /**
     * Each call cancels both earlier jobs first, so results from a previous link cannot reach the
     * view after a new one is entered.
     */
    fun handleUrl(url: String, facebookPageBody: String) {
        cancelJobs()
        logEvent(R.string.event_main_screen_link_insert, url)

        // Matching is by substring of the host, so "m.facebook.com" matches "facebook". The first
        // list entry that matches wins.
        val host = SUPPORTED_HOSTS.find { extractHost(url).contains(it) }

        if (host == null) {
            // Unsupported hosts are only logged, and lastUrl and the view stay unchanged.
            logEvent(R.string.event_main_screen_link_error, url)
            return
        } else {
            // YouTube links are skipped while the flag is on and version code 401 is disabled
            val youtubeDisabled = FeatureFlags.isEnabled() && disableYtVersionCode == 401L
            if (extractHost(url).contains("youtube") && youtubeDisabled) {
                return
            }
        }
        lastUrl = url
        if (extractHost(url).contains("youtube")) {

            handleUrlJob = ExtractorFlow(channelFlow(ExtractVideoBlock(this@BrowserPresenter, url)))
                .catch {
                    downloadHtml(url, "")
                    logEvent(R.string.event_main_screen_link_extractor_error, url)
                }
                .onEach { (videoResult, formats) ->
                    val list = ArrayList<DownloadObject>()

                    val title = videoResult?.b ?: ""

                    // SparseArray keys are sparse ints, so entries are walked by index and looked
                    // up through keyAt.
                    for (i in 0 until formats.size()) {
                        val format = formats.get(formats.keyAt(i))

                        // Only formats whose a.e is not -1 and whose a.c is at least 144 are kept.
                        // a.c is also passed on as a string.
                        if (format.a.e != -1 && format.a.c >= 144) {
                            list.add(
                                DownloadObject(
                                    format.b, "youtube.com", format.a.b,
                                    format.a.c.toString(),
                                    false, false, title, "", 0L, "", false
                                )
                            )
                        }
                    }

                    // The filtered list is wrapped as a single group and sent even when it is
                    // empty.
                    viewState.showDownloads(listOf(list))

                    logEvent(R.string.event_main_screen_link_extractor_vidacha, url)
                }.launchIn(presenterScope)

        } else {
            downloadHtml(url, facebookPageBody)
        }
    }

    /**
     * Only the domain from DomainUtils is sent, under the key "domain", not the full URL.
     */
    private fun logEvent(eventId: Int, url: String) {
        val domain = DomainUtils.getDomain(url)
        analyticsManager.logEvent(eventId, mapOf("domain" to domain))
    }

    override fun onFirstViewAttach() {
        try {
            // An IOException on start is swallowed, so a failed start does not propagate out of
            // onFirstViewAttach.
            httpServer.start()
        } catch (e: IOException) {
        }
    }

    override fun onDestroy() {
        httpServer.stop()
    }

    companion object {
        /**
         * Lowercase fragments matched against the parsed host with contains. Their order decides
         * which entry find returns.
         */
        val SUPPORTED_HOSTS = listOf(
            "youtube", "facebook", "instagram", "vimeo", "soundcloud",
            "1tv", "ntv", "vesti", "vk.com",
            "dailymotion", "tiktok.com", "twitter"
        )
    }
}

/*
 * Sends each accepted analytics event to Firebase Analytics and to a Google Analytics tracker.
 * When the log switch in its own preferences is on, it also appends the event to two JSON logs
 * kept in those preferences. trackEvent is the only entry point. A two-second throttle first
 * decides whether the call does anything; then the Firebase event, the GA hit and the log update
 * run in that order. The tracker comes from the App instance, and the user ID for custom dimension
 * 1 comes from AppSettings. The logs are rebuilt into the NotifLogStore lists on every call and
 * then written back through saveLogs.
 */
package app.analytics

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import app.model.FirebaseEvent
import app.model.GaEvent
import app.prefs.AppSettings
import app.prefs.PrefKey
import com.example.savefromNew.App
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.JsonParser
import com.google.android.gms.analytics.HitBuilders
import com.google.android.gms.analytics.Tracker
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * Construction requires context.applicationContext to be an App, otherwise the cast in init throws
 * ClassCastException.
 */
class AnalyticsTracker(
    context: Context, val settings: AppSettings
) {

    /**
     * Time in milliseconds of the last event that passed the throttle; 0 means none yet, so the
     * first call always passes.
     */
    private var lastEventTime: Long = 0
    /**
     * Holds the Firebase and GA log lists while a call rebuilds them; both lists are replaced with
     * empty ones on every accepted call.
     */
    private val logBuffer = NotifLogStore()

    private val tracker: Tracker
    private val firebaseAnalytics: FirebaseAnalytics
    private val app: App
    /**
     * A preferences file separate from AppSettings.prefs, holding the log switch and the two JSON
     * log strings.
     */
    private val eventPrefs: SharedPreferences

    init {
        eventPrefs = context.getSharedPreferences("shared_prefs_events", Context.MODE_PRIVATE)
        firebaseAnalytics = FirebaseAnalytics.getInstance(context)
        app = context.applicationContext as App
        tracker = app.globalTracker

        // Set on every construction, so each new tracker writes the same install_source value
        // again.
        firebaseAnalytics.setUserProperty("install_source", "downloader.example")
    }

    fun trackEvent(
        eventCategory: String,
        eventAction: String,
        eventLabel: String = "",
        eventLabelKey: String? = null,
        eventName: String? = null,
        skipFirebaseEvent: Boolean = false,
        dimension1: String? = null,
        dimensionIndex1: Int? = null,
        dimension2: String? = null,
        dimensionIndex2: Int? = null,
        dimension3: String? = null,
        dimensionIndex3: Int? = null,
    ) {
        val calendar = Calendar.getInstance()
        val curTime = calendar.timeInMillis
        // A call closer than 2000 ms to the last accepted one is dropped whole: no Firebase event,
        // no GA hit and no log entry. Example: after a call accepted at 10000 ms, a call at 11500
        // is dropped (1500 < 2000) and lastEventTime stays 10000, so a call at 12000 passes.
        if (lastEventTime == 0L || curTime - lastEventTime >= 2000) {
            lastEventTime = curTime
            if (!skipFirebaseEvent) {
                // Without eventName, the Firebase name is the category and action joined by an
                // underscore, e.g. "player" and "open" give "player_open".
                firebaseAnalytics.logEvent(
                    eventName ?: "${eventCategory}_$eventAction",
                    Bundle().apply {
                        putString("eventCategory", eventCategory)
                        putString("eventAction", eventAction)
                        putString("eventLabel", eventLabel)

                        // Unless the label is the literal "TRUE", it is stored a second time under
                        // the caller's eventLabelKey.
                        if (eventLabel != "TRUE") {
                            putString(eventLabelKey, eventLabel)
                        }
                    })
            }

            // GA gets hyphens where Firebase gets underscores: "video_player" becomes
            // "video-player"; the label is sent unchanged.
            val newEventAction = eventAction.replace("_", "-")
            // send the event hit with its custom dimensions to the tracker
            with(tracker) {
                val builder = HitBuilders.EventBuilder()
                builder.set("&ec", eventCategory.replace("_", "-"))
                builder.set("&ea", newEventAction)
                builder.set("&el", eventLabel)

                // Dimension 1 is the ID stored in AppSettings, or null when none has been saved.
                builder.setCustomDimension(
                    1, settings.prefs.getString(PrefKey.ID.value, null)
                )

                // Dimension 2 is the event time in whole seconds, e.g. 12345678 ms gives "12345".
                builder.setCustomDimension(
                    2, (curTime / 1000).toString()
                )

                // Each optional dimension needs its index as well: a value with a null index
                // throws NullPointerException at the !!, after the Firebase event has already been
                // logged.
                dimension1?.let { builder.setCustomDimension(dimensionIndex1!!, it) }
                dimension2?.let { builder.setCustomDimension(dimensionIndex2!!, it) }
                dimension3?.let { builder.setCustomDimension(dimensionIndex3!!, it) }
                send(builder.build())
            }

            // save event to app logs
            val curDate =
                SimpleDateFormat("HH:mm:ss").format(Date(System.currentTimeMillis()))
            val logName = eventName ?: "${eventCategory}_$eventAction"
            // Logging runs only when shared_prefs_show_analytic_logs is true; otherwise the lists
            // are just reset to empty and nothing is stored.
            logBuffer.apply {
                firebaseLogs = ArrayList()
                gaLogs = ArrayList()
                if (eventPrefs.getBoolean(
                        "shared_prefs_show_analytic_logs",
                        false
                    )
                ) {
                    // An empty or absent firebase_logs string skips parsing, and the list starts
                    // with the new entry alone.
                    if (eventPrefs.getString(
                            "firebase_logs", ""
                        ) != ""
                    ) {
                        val json = JsonParser().parse(
                            eventPrefs.getString(
                                "firebase_logs", ""
                            )
                        ).asJsonArray
                        // Each stored object is read field by field, and a missing field stays
                        // null. Gson's toString() returns JSON text, so a string value comes back
                        // wrapped in double quotes before it reaches stripQuotes.
                        for (i in 0 until json.size()) {
                            val obj = json[i]
                            val object1 = obj.asJsonObject
                            var storedTime: String? = null
                            var storedCategory: String? = null
                            var storedEventParam: String? = null
                            var storedEventValue: String? = null

                            if (object1["mTime"] != null) {
                                storedTime = object1["mTime"].toString()
                            }
                            if (object1["mFirebaseCategory"] != null) {
                                storedCategory =
                                    object1["mFirebaseCategory"].toString()
                            }
                            if (object1["mFirebaseParameter"] != null) {
                                storedEventParam =
                                    object1["mFirebaseParameter"].toString()
                            }
                            if (object1["mFirebaseValue"] != null) {
                                storedEventValue =
                                    object1["mFirebaseValue"].toString()
                            }

                            firebaseLogs.add(
                                FirebaseEvent(
                                    stripQuotes(storedTime),
                                    stripQuotes(storedCategory),
                                    stripQuotes(storedEventParam),
                                    stripQuotes(storedEventValue)
                                )
                            )
                        }
                        // The whole list, old entries plus this one, goes to saveLogs with null
                        // for the GA list.
                        val param = eventName ?: "${eventCategory}_$eventAction"
                        firebaseLogs.add(FirebaseEvent(curDate, param, null, null))
                        saveLogs(eventPrefs, firebaseLogs, null)
                    } else {
                        firebaseLogs.add(
                            FirebaseEvent(
                                curDate, logName, null, null
                            )
                        )
                        saveLogs(eventPrefs, firebaseLogs, null)
                    }
                    if (eventPrefs.getString("ga_logs", "") != "") {
                        val gaJson = JsonParser().parse(
                            eventPrefs.getString("ga_logs", "")
                        ).asJsonArray
                        for (i in 0 until gaJson.size()) {
                            val obj = gaJson[i]
                            val jsonObj = obj.asJsonObject
                            var gaTime: String? = null
                            var gaCategory: String? = null
                            var gaAction: String? = null
                            var gaLabel: String? = null

                            if (jsonObj["mTime"] != null) {
                                gaTime = jsonObj["mTime"].toString()
                            }
                            if (jsonObj["mGACategory"] != null) {
                                gaCategory = jsonObj["mGACategory"].toString()
                            }
                            if (jsonObj["mGAAction"] != null) {
                                gaAction = jsonObj["mGAAction"].toString()
                            }
                            if (jsonObj["mGALabel"] != null) {
                                gaLabel = jsonObj["mGALabel"].toString()
                            }
                            // These four values are assigned to variables declared outside the
                            // loop. They are reset to null after each entry so that one entry's
                            // values do not carry into the next.
                            if (jsonObj["mGACustomDimen2"] != null) {
                                logTag = jsonObj["mGACustomDimen2"].toString()
                            }
                            if (jsonObj["mGACustomDimen3"] != null) {
                                logSource = jsonObj["mGACustomDimen3"].toString()
                            }
                            if (jsonObj["mGACustomDimen4"] != null) {
                                logEvent = jsonObj["mGACustomDimen4"].toString()
                            }
                            if (jsonObj["mGACustomDimen5"] != null) {
                                logMessage = jsonObj["mGACustomDimen5"].toString()
                            }

                            gaLogs.add(
                                GaEvent(
                                    stripQuotes(gaTime),
                                    stripQuotes(gaCategory),
                                    stripQuotes(gaAction),
                                    stripQuotes(gaLabel),
                                    stripQuotes(logTag),
                                    stripQuotes(logSource),
                                    stripQuotes(logEvent),
                                    stripQuotes(logMessage)
                                )
                            )

                            logTag = null
                            logSource = null
                            logEvent = null
                            logMessage = null

                        }
                        // The new GA entry keeps the raw category and action, underscores
                        // included, and leaves the four dimension fields null.
                        gaLogs.add(
                            GaEvent(
                                curDate, eventCategory, eventAction, eventLabel,
                                null, null, null, null
                            )
                        )
                        saveLogs(eventPrefs, null, gaLogs)
                    } else {
                        gaLogs.add(
                            GaEvent(
                                curDate, eventCategory, eventAction, eventLabel,
                                null, null, null, null
                            )
                        )
                        saveLogs(eventPrefs, null, gaLogs)
                    }
                }
            }
        }
    }

}

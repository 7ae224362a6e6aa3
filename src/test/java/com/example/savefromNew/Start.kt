/*
 * Runs the app by hand under Robolectric rather than testing it. It builds the intent a launcher
 * or another app would send, resolves it to one of the app's own activities, and then keeps
 * turning the main looper while it follows every activity the app starts and answers permission
 * prompts. After five rounds in a row with no new activity, it prints the texts of the shown
 * windows and draws those windows into a PNG under target. Phone-like storage and the media
 * provider are set up before launch, and a video-info server that this run starts lives only as
 * long as the launch.
 */
package com.example.savefromNew

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.database.MatrixCursor
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.webkit.MimeTypeMap
import android.widget.TextView
import app.media.HostMediaStore
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import videoinfo.VideoInfoServer
import java.io.File
import java.io.FileOutputStream
import java.net.URLConnection
import java.time.Duration

/**
 * The README's start command: runs the app the way Android starts it, under Robolectric.
 *
 *     mvn -B test -Dtest=Start -Dstart=1 [-Dstart.send=TEXT | -Dstart.view=FILE [-Dstart.type=MIME]]
 *         [-Dstart.permissions=grant|deny] [-Dremoteconfig.file=FILE]
 *
 * Without -Dstart=1 it returns at once, so the normal test run skips it. It starts the stand-in
 * video-info server (stubs/videoinfo) on 127.0.0.1 unless -Dvideoinfo.api.url names one. A file
 * to view is handed over as another app on a phone does: copied into the device's Download
 * folder and sent as a content:// URI of [HostDownloads].
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    /**
     * The Robolectric application; its shadow records started activities and holds granted
     * permissions.
     */
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun start() {
        // Only whether the property is present counts, so -Dstart=0 runs it too.
        if (System.getProperty("start") == null) return
        mountPhoneStorage()
        Robolectric.setupContentProvider(HostMediaStore::class.java, "media")
        // the stand-in server the run needs: the video-info API, unless one is named already
        val server = if (System.getProperty("videoinfo.api.url") == null) VideoInfoServer.start(0) else null
        // Port 0 lets the server pick a free port, and the property then carries the port actually
        // bound.
        server?.let { System.setProperty("videoinfo.api.url", "http://127.0.0.1:${it.listeningPort}/") }
        // finally stops a server started here even when launching throws; a server named from
        // outside is null here and left alone.
        try { launchApp() } finally { server?.stop() }
    }

    private fun launchApp() {
        // 1. the intent: the launcher's, or the one another app hands over
        val send = System.getProperty("start.send")
        val view = System.getProperty("start.view")
        // send wins over view when both are given, and with neither the launcher's MAIN intent is
        // used.
        val intent = when {
            send != null -> Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, send)
            view != null -> File(view).absoluteFile.let { file ->
                val type = System.getProperty("start.type")
                    ?: MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension.lowercase())
                    ?: URLConnection.guessContentTypeFromName(file.name) ?: "*/*"
                // Overwrites an earlier copy of the same name, and the app reads this copy, not
                // the source file.
                file.copyTo(File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), file.name), true)
                Robolectric.setupContentProvider(HostDownloads::class.java, HostDownloads.AUTHORITY)
                // Uri.encode keeps a name with spaces or slashes as one path segment, which
                // HostDownloads decodes back through lastPathSegment.
                Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("content://${HostDownloads.AUTHORITY}/${Uri.encode(file.name)}"), type)
            }
            else -> Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        }
        // 2. start it, 3. run the main looper and follow the activities the app starts itself
        var controller = launch(intent) ?: return println("start: no activity of the app takes $intent")
        // Counts rounds without a new activity; a new activity resets it to 0, and five quiet
        // rounds end the loop.
        var quiet = 0
        while (quiet < 5) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            // Real time lets background threads post their results before the next round of the
            // looper.
            Thread.sleep(100)
            answerPermissions(controller.get())
            val next = shadowOf(app).nextStartedActivity
            if (next == null) { quiet++; continue }
            quiet = 0
            val started = launch(next)
            // An intent that resolves to no activity of the app is only reported, and the current
            // activity stays.
            if (started == null) { println("start: the app hands $next to the system or another app"); continue }
            // The old activity is paused and stopped but not destroyed, as when one activity
            // covers another.
            controller.pause().stop()
            controller = started
        }
        // 4. the activity on screen and its visible texts, 5. a screenshot
        val activity = controller.get()
        println("start: on screen ${activity.javaClass.name}")
        // Every shown root view is taken, not only the activity's, so dialogs and popups reach
        // both the texts and the screenshot.
        val windows = WindowManagerGlobal.getInstance().windowViews.filter { it.isShown }
        windows.forEach { printTexts(it) }
        screenshot(activity, windows)
    }

    /** Resolves the intent within the app (as Android does for another app) and starts the activity. */
    private fun launch(intent: Intent): ActivityController<Activity>? {
        // The copy restricts resolution to the app's own activities without putting the package
        // into the intent the activity receives.
        val target = Intent(intent).setPackage(app.packageName)
        val info = app.packageManager.queryIntentActivities(target, 0).firstOrNull()?.activityInfo ?: return null
        // An explicit intent keeps its component, and an implicit one is pinned to the resolved
        // class.
        if (intent.component == null) intent.setClassName(info.packageName, info.name)
        println("start: starting ${info.name} with $intent")
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(info.name) as Class<Activity>
        return Robolectric.buildActivity(type, intent).setup()
    }

    /** The system's permission dialog: answers a new request as -Dstart.permissions says (grant by default). */
    private var answered: Any? = null
    private fun answerPermissions(activity: Activity) {
        // Any value other than grant denies.
        val answer = System.getProperty("start.permissions", "grant")
        val request = shadowOf(activity).lastRequestedPermission ?: return
        if (request === answered) return
        answered = request
        val perms = request.requestedPermissions
        val result = if (answer == "grant") PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        // The answer is recorded on the application before the callback, so permission checks made
        // inside the callback agree with it.
        if (answer == "grant") shadowOf(app).grantPermissions(*perms) else shadowOf(app).denyPermissions(*perms)
        println("start: permissions ${perms.joinToString()} -> $answer")
        activity.onRequestPermissionsResult(request.requestCode, perms, IntArray(perms.size) { result })
    }

    private fun printTexts(view: View) {
        if (!view.isShown) return
        // An empty TextView falls back to its hint, so empty input fields still print what they
        // ask for.
        val text = (view as? TextView)?.let { if (it.text.isNotBlank()) it.text else it.hint }
        if (!text.isNullOrBlank()) println("start:   \"$text\"")
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }

    private fun screenshot(activity: Activity, windows: List<View>) {
        val file = File("target/start-${activity.javaClass.simpleName}.png")
        try {
            val root = activity.window.decorView
            // Sized to the decor view but at least 1x1, since createBitmap rejects a zero size
            // before layout.
            val bitmap = Bitmap.createBitmap(maxOf(root.width, 1), maxOf(root.height, 1), Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            canvas.drawColor(Color.WHITE)
            for (window in windows) {
                try {
                    // Each window is drawn at its own screen offset, so a dialog lands where it
                    // shows over the activity.
                    val location = IntArray(2).also { window.getLocationOnScreen(it) }
                    canvas.save()
                    canvas.translate(location[0].toFloat(), location[1].toFloat())
                    window.draw(canvas)
                    canvas.restore()
                } catch (e: Exception) {
                    println("start: cannot draw a window: $e")
                }
            }
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("start: screenshot ${file.path}")
        } catch (e: Throwable) {
            println("start: no screenshot: $e")
        }
    }
}

/** The other app's side of a hand-over: serves the files of the device's Download folder, as a phone's downloads provider does. */
class HostDownloads : ContentProvider() {
    companion object { const val AUTHORITY = "host.downloads" }
    /**
     * The decoded last segment of the URI names a file in the Download folder.
     */
    private fun file(uri: Uri) = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), uri.lastPathSegment!!)
    override fun onCreate() = true
    /**
     * Always exactly one row, whatever projection or selection is asked for.
     */
    override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
        MatrixCursor(arrayOf("_data", "_display_name")).apply { addRow(arrayOf(file(uri).path, file(uri).name)) }
    /**
     * Always read-only, whatever mode is asked for; a missing file makes ParcelFileDescriptor.open
     * throw FileNotFoundException.
     */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor = ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.MODE_READ_ONLY)
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, v: ContentValues?): Uri? = null
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
}

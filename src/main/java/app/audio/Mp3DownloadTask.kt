/*
 * Converts a downloaded file to an MP3 in the same directory, running FFmpeg synchronously on the
 * calling thread. On exit code 0 the listener requests a media scan of the new file and signals
 * App.liveMessageData. It then deletes the source, points the notification at the MP3 and finishes
 * the download. Any other code except 255 is only logged before the download is finished. Both
 * callbacks cast downloadService to DownloadService, so the DownloadListener2 passed in must be
 * that class or the cast throws.
 */
package app.audio

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import app.analytics.AnalyticsTracker
import com.arthenica.mobileffmpeg.FFmpeg
import com.example.savefromNew.App
import com.example.savefromNew.service.DownloadService
import java.io.File
import java.util.Locale

class Mp3DownloadTask(
    private val sourceFile: File,
    private val context: Context,
    private val analyticsHelper: AnalyticsTracker,
    private val downloadService: DownloadListener2

): Runnable {

    override fun run() {
        // Example: path "/d/v.webm" gives dir "/d", and in2 rebuilds "/d/v.webm".
        val dir = sourceFile.path.replace("/"+sourceFile.name, "")

        // Strips the extension only in its all-lower or all-upper form under the default locale,
        // so "v.WEBM" gives "v".
        val name = sourceFile.name.replace("."+sourceFile.extension.lowercase(Locale.getDefault()), "").replace("."+sourceFile.extension.uppercase(Locale.getDefault()), "")

        val in2 = "$dir/"+sourceFile.name

        val out = name+"_"+System.currentTimeMillis()+".mp3"

        val out2 = "$dir/"+out

        val onSuccess = object : ConversionListener {
            override fun onSuccess() {
                analyticsHelper.trackEvent("mp3_download",  "download-done")
                val f = "file://$out2"
                val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                intent.data = Uri.parse(f)
                context.sendBroadcast(intent)
                App.liveMessageData.postValue(Unit)
                // fall back to other ways of removing the source if a plain delete did not work
                sourceFile.delete()
                if(sourceFile.exists()) {
                    // The canonical file resolves symlinks in the path; deleteFile then targets
                    // only a same-named file in the app's private files directory.
                    sourceFile.canonicalFile.delete()
                    if(sourceFile.exists())
                        context.applicationContext.deleteFile(sourceFile.name)
                }

                // the finished notice names and opens the .mp3 as audio, not the deleted source
                (downloadService as DownloadService).notificationHelper.apply { fileName = out; download.name = "MP3" }
                downloadService.finishDownload()
            }

            override fun onFailure(title: String) {
                analyticsHelper.trackEvent("mp3_download", "download-failed")
                println(title)
                (downloadService as DownloadService).finishDownload()
            }
        }

        when (val rc = FFmpeg.execute("-i \"$in2\" -acodec libmp3lame \"$out2\"")) {
            (0) -> {
                onSuccess.onSuccess()
            }

            (255) -> {
                // No callback runs here, so finishDownload is not called for this code.
                Log.e("ffmpeg", "Command execution cancelled by user")
            }
            else -> {
                onSuccess.onFailure("Command execution failed with rc=$rc and the output below")
            }
        }
    }
}

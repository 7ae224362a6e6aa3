/*
 * Converts the first item queued in App.filesForConverting to an MP3 beside its source, running
 * FFmpeg synchronously on the current thread. On exit code 0, or on any code other than 255, the
 * listener removes that item and signals App.liveMessageData. It then either stops the
 * ConverterService or starts a fresh task on a new thread, so the queue is converted one file at a
 * time. Only the success path sends a media-scan broadcast for the output. App.filesForConverting
 * must be non-empty when run starts, because first() throws otherwise.
 */
package app.audio

import android.content.Intent
import android.net.Uri
import android.util.Log
import com.arthenica.mobileffmpeg.FFmpeg
import com.example.savefromNew.App
import com.example.savefromNew.service.ConverterService
import java.util.Locale

class Mp3ConvertTask(private val service: ConverterService): Runnable {

    override fun run() {
        val convertItem = App.filesForConverting.first()

        // Example: versionName "/m/a.mp4" with packageName "a.mp4" gives dir "/m"; every
        // occurrence of "/a.mp4" is removed.
        val dir = convertItem.versionName.replace("/"+convertItem.packageName, "")

        // Only an all-lowercase or all-uppercase extension is stripped: "a.MP4" becomes "a", but
        // "a.Mp4" stays unchanged.
        val name = convertItem.packageName.replace("."+convertItem.simpleName.lowercase(Locale.ROOT), "").replace("."+convertItem.simpleName.uppercase(
            Locale.ROOT), "")

        val in2 = "$dir/"+convertItem.packageName

        // The millisecond suffix gives each run a distinct output name, such as "a_<millis>.mp3".
        val out = name+"_"+System.currentTimeMillis()+".mp3"

        val out2 = "$dir/"+out

        val onSuccess = object : ConversionListener {
            override fun onSuccess() {
                service.tracker.trackEvent("mp3_convert",  "convert-done")
                // The item must be removed before the emptiness check; otherwise the next task
                // would pick the same item again.
                App.filesForConverting.remove(convertItem)
                val f = "file://$out2"
                val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                intent.data = Uri.parse(f)
                service.sendBroadcast(intent)
                App.liveMessageData.postValue(Unit)
                if(App.filesForConverting.isEmpty())
                    service.stopSelf()
                else {
                    val t = Thread(Mp3ConvertTask(service))
                    t.start()
                }
            }

            override fun onFailure(title: String) {
                Log.e("ffmpeg", title)
                service.tracker.trackEvent("mp3_convert", "convert-failed")
                App.filesForConverting.remove(convertItem)
                App.liveMessageData.postValue(Unit)
                if(App.filesForConverting.isEmpty())
                    service.stopSelf()
                else {
                    val t = Thread(Mp3ConvertTask(service))
                    t.start()
                }
            }
        }

        // Both paths are double-quoted so spaces survive FFmpeg's argument splitting; code 255 is
        // only logged, and neither callback runs.
        when (val rc = FFmpeg.execute("-i \"$in2\" -acodec libmp3lame \"$out2\"")) {
            (0) -> {
                onSuccess.onSuccess()
            }

            (255) -> {
                Log.e("ffmpeg", "Command execution cancelled by user")
            }
            else -> {
                onSuccess.onFailure("Command execution failed with rc=$rc and the output below")
            }
        }
    }
}

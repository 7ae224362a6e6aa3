/*
 * Keeps player screen state; showControls decides whether title observers fill the video title or
 * the audio title.
 */
package app.ui.player

import androidx.lifecycle.ViewModel
import app.model.AppInfo

class PlayerViewModel : ViewModel() {
    @JvmField var showControls: Boolean = true
    @JvmField var isPlaying: Boolean = false
    @JvmField var playlist: ArrayList<AppInfo>? = null
}

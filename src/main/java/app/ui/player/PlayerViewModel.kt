package app.ui.player

import androidx.lifecycle.ViewModel
import app.model.AppInfo

/**
 * Survives configuration changes. showControls chooses between the video and audio title views in
 * the title observers.
 */
internal class PlayerViewModel : ViewModel() {
    var showControls: Boolean = true
    var isPlaying: Boolean = false
    var playlist: ArrayList<AppInfo>? = null
}

/*
 * Answers a dialog button press by showing a long coming-soon snackbar anchored to the player's
 * edit button.
 */
package app.ui.player

import android.content.DialogInterface
import android.view.View
import android.widget.ImageView
import androidx.core.view.ViewCompat
import app.location.ViewIds
import com.example.savefromNew.activity.videoPlayer.VideoPlayerActivity
import com.google.android.material.snackbar.Snackbar
import com.savefrom.gp.R

internal class ComingSoonClickListener(val activity: VideoPlayerActivity) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        val edit = activity.findViewById<View>(ViewIds.edit) as ImageView
        val snackbar = Snackbar.make(edit, R.string.coming_soon, Snackbar.LENGTH_LONG)
        val snackbarView = snackbar.view
        // Turning off system-window fitting and removing the insets listener keeps the snackbar
        // view from adding window-inset padding.
        ViewCompat.setFitsSystemWindows(snackbarView, false)
        ViewCompat.setOnApplyWindowInsetsListener(snackbarView, null)
        snackbar.show()
    }
}

/*
 * Dialog click handler that ignores which button was pressed and shows a long coming-soon snackbar
 * anchored to the PDF viewer's edit view.
 */
package app.receiver

import android.content.DialogInterface
import android.widget.ImageView
import com.example.savefromNew.activity.PdfViewerActivity
import com.google.android.material.snackbar.Snackbar
import com.savefrom.gp.R
import app.location.ViewIds

class ComingSoonClickListener(private val activity: PdfViewerActivity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        Snackbar.make(activity.findViewById<ImageView>(ViewIds.edit), R.string.coming_soon, Snackbar.LENGTH_LONG).show()
    }
}

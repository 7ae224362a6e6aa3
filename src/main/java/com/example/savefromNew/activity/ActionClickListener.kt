/*
 * Handles the PDF viewer's two toolbar clicks, chosen by index: 0 goes back and 1 shows an edit
 * dialog whose buy button is handled by ComingSoonClickListener. Both indices cast target to
 * PdfViewerActivity. Any other index throws NullPointerException on click.
 */
package com.example.savefromNew.activity

import android.app.AlertDialog
import android.view.View
import app.common.text.toStyledText
import app.receiver.ComingSoonClickListener
import com.savefrom.gp.R

class ActionClickListener(private val index: Int, private val target: Any) : View.OnClickListener {

    override fun onClick(v: View) {
        when (index) {
            0 -> (target as PdfViewerActivity).onBackPressed()
            1 -> {
                PdfViewerActivity.validateActivity(target as PdfViewerActivity)
                // After the cast on the line above, target is smart-cast to PdfViewerActivity, so
                // this is the activity that the dialog builder and getString use as their context.
                with(target) {
                    AlertDialog.Builder(this)
                        .setTitle(R.string.pdf_edit_title)
                        .setMessage(getString(R.string.pdf_edit_desc).toStyledText(this))
                        .setPositiveButton(R.string.buy, ComingSoonClickListener(target))
                        .setNegativeButton(R.string.cancel, null)
                        .create()
                        .show()
                }
            }
            else -> {
                throw NullPointerException()
            }
        }
    }
}

/*
 * Opens a PDF from a shared or viewed URI, or from a file path given as "fileKey", and shows its
 * title and current page number. It routes the back and edit buttons through ActionClickListener.
 * The displayed title is also the lookup key for a reminder. When neither the doc table nor the
 * file notification table has that name, a FileRecord with a random id is stored and
 * RetentionScheduler schedules a notification under the same id. pdfView holds the viewer
 * configuration until load() is called, so the page listener is attached first.
 */
package com.example.savefromNew.activity

import android.content.ContentResolver
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.provider.OpenableColumns
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.location.ViewIds
import app.analytics.RetentionScheduler
import app.model.FileRecord
import com.example.savefromNew.App
import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener
import app.analytics.FirstRunEventLogger
import com.savefrom.gp.R
import java.io.File
import java.util.Random

class PdfViewerActivity : AppCompatActivity() {

    var filePath: String = ""
    /**
     * Taken from the "senderTab" extra, with "other_app" used when it is missing.
     */
    lateinit var sender: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pdf_viewer)
        FirstRunEventLogger(this)
        sender = intent.getStringExtra("senderTab") ?: "other_app"
        val pdfView: PDFView.Configurator
        // Share and view intents carry a type, also on recreation; otherwise "fileKey" must be
        // present, or !! throws.
        if (intent.type != null) {
            // SEND takes the URI from EXTRA_STREAM and VIEW takes it from the intent data. Any
            // other action gives null, which leaves the title empty.
            val uri: Uri? =
                if ("android.intent.action.SEND" == intent.action) intent.getParcelableExtra<Parcelable>(
                    "android.intent.extra.STREAM"
                ) as Uri? else if ("android.intent.action.VIEW" == intent.action) intent.data else null
            val pdfTitle = findViewById<TextView>(ViewIds.pdfTitle)
            var filename = ""
            if (uri != null) {
                // Content URIs take DISPLAY_NAME from the first row, if any; other URIs give the
                // last segment of their path.
                if (ContentResolver.SCHEME_CONTENT == uri.scheme) {
                    val cursor = contentResolver.query(uri, null, null, null, null)
                    filename =
                        if (cursor != null && cursor.moveToFirst()) cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)) else ""
                    cursor?.close()
                } else filename = File(uri.path!!).name
            }
            pdfTitle.text = filename
            pdfView = findViewById<PDFView>(ViewIds.pdfView).fromUri(uri)
        } else {
            filePath = intent.getStringExtra("fileKey")!!
            val pdfTitle = findViewById<TextView>(ViewIds.pdfTitle)
            pdfTitle.text = intent.getStringExtra("fileName")
            pdfView = findViewById<PDFView>(ViewIds.pdfView).fromFile(File(filePath))
        }
        // The title is read back from the view so that both branches give one key: the resolved
        // filename or the "fileName" extra.
        val title = findViewById<TextView>(ViewIds.pdfTitle).text.toString()
        val fileRecord = App.instance.database.docLocalNotificationDao()
            .findByFileName(title)
        if (fileRecord == null) {
            val db = App.instance.database.fileLocalNotificationDao()
            if (db.findByFileName(title) == null) {
                // Any Int can come out, including negatives, and no check is made against ids
                // already stored.
                val id: Int = Random().nextInt()
                val fileRecord = FileRecord(title, 673722, id, 1L)
                db.insert(fileRecord)
                // Built with the same id as the stored record, which ties the scheduled
                // notification to that row.
                val scheduler = RetentionScheduler(this, id)
                scheduler.scheduleNotification(
                    scheduler.context, true, 673722, title, 1
                )
            }
        }
        pdfView.onPageChange(object : OnPageChangeListener {
            override fun onPageChanged(page: Int, pageCount: Int) {
                val pageNumber = findViewById<TextView>(ViewIds.page)
                // The listener's page index starts at 0; the page number shown starts at 1.
                pageNumber.text = (page + 1).toString()
            }
        })
        // Called only after the page listener is set, so the first page shown also updates the
        // page number.
        pdfView.load()
        // Index 0 tells ActionClickListener to go back, and index 1 opens the edit dialog.
        findViewById<ImageView>(ViewIds.arrowBack).setOnClickListener(
            ActionClickListener(
                0,
                this
            )
        )
        findViewById<ImageView>(ViewIds.edit).setOnClickListener(
            ActionClickListener(
                1,
                this
            )
        )
        when (sender) {
            "downloads" -> {
                if (filePath.contains("DownloadHelper")) {
                }
            }

            "documents" -> {
                if (filePath.contains("DownloadHelper")) {
                }
            }

            "all_files" -> {
                if (filePath.contains("DownloadHelper")) {
                }
            }
        }
    }

    companion object {
        @JvmStatic
        fun validateActivity(activity: PdfViewerActivity) {
        }
    }
}

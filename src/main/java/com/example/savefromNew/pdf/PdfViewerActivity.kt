/*
 * Shows a PDF that arrives either as a Uri in a send or view intent or as a file path in extras,
 * and sets the screen title from it. The title text then serves as a lookup name. When neither the
 * queue table nor the settings table holds that name, a row is inserted and a download
 * notification is shown. The PDF view is configured and loaded only after this step, and the back
 * and edit buttons are wired last.
 */
package com.example.savefromNew.pdf

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.provider.OpenableColumns
import androidx.appcompat.app.AppCompatActivity
import androidx.core.net.toFile
import by.kirich1409.viewbindingdelegate.viewBinding
import com.example.savefromNew.common.db.Database
import com.example.savefromNew.core.data.downloads.DownloadEntity
import com.example.savefromNew.core.notification.DownloadNotifier
import com.example.savefromNew.databinding.ActivityPdfViewerBinding
import com.example.savefromNew.pdfviewer.BackClickListener
import com.example.savefromNew.pdfviewer.EditClickListener
import com.example.savefromNew.pdfviewer.LoadListener
import com.github.barteksc.pdfviewer.PDFView
import com.savefrom.gp.R
import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject
import java.io.File
import java.util.Random

class PdfViewerActivity : AppCompatActivity() {
    private val binding by viewBinding(ActivityPdfViewerBinding::bind)
    /**
     * Only set on the extras path and stays empty for intent Uris.
     */
    private var filePath = ""
    private val database by inject<Database>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pdf_viewer)
        val pdfView: PDFView.Configurator
        // Share and view intents carry a MIME type, also on recreation. Otherwise the extras path
        // runs, and it requires "fileKey".
        if (intent.type != null) {
            val intentUri: Uri? = when {
                intent.action == Intent.ACTION_SEND -> {
                    // EXTRA_STREAM holds a Uri; a missing extra gives null and an empty title.
                    intent.getParcelableExtra<Parcelable>(Intent.EXTRA_STREAM) as Uri?
                }
                intent.action == Intent.ACTION_VIEW -> {
                    intent.data
                }
                else -> null
            }

            // Content Uris take their name from the provider's display-name column, or an empty
            // string if the query returns no row. Other Uris go through toFile, which accepts only
            // the file scheme.
            binding.tvTitle.text = intentUri?.let { uri ->
                if (uri.scheme == "content") {
                    val cursor = contentResolver.query(uri, null, null, null, null)
                    val name: String = if (cursor != null && cursor.moveToFirst()) {
                        cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME))
                    } else ""
                    cursor?.close()
                    return@let name
                }
                uri.toFile().name
            } ?: ""

            pdfView = binding.pdfView.fromUri(intentUri)
        } else {
            filePath = intent.getStringExtra("fileKey")!!
            binding.tvTitle.text = intent.getStringExtra("fileName")

            pdfView = binding.pdfView.fromFile(File(filePath))
        }

        // This text is whatever the title resolved to, so it may be empty or null-derived text
        // from the extras.
        val currentFileName = binding.tvTitle.text.toString()

        // Both tables are checked so that reopening an already recorded file adds no second row or
        // notification.
        if (database.queueDao.findByName(currentFileName) == null) {
            val settingsDao = get<Database>().settingsDao
            if (settingsDao.findByName(currentFileName) == null) {
                val rnd = Random()
                val id = 673722
                // The random serial may be any int, including a negative one. The same value and
                // the fixed id go into both the stored entity and the notifier.
                val serialNumber = rnd.nextInt()


                settingsDao.insert(DownloadEntity(currentFileName,id,serialNumber,1))

                DownloadNotifier(this, serialNumber).apply {
                    show(
                        channel,
                        true,
                        id,
                        currentFileName,
                        1
                    )
                }

            }

        }

        // Loading starts at page 0 with vertical scrolling, no gap between pages and no scroll
        // handle. The load listener receives this activity.
        pdfView
            .onLoad(LoadListener(this))
            .enableDoubletap(true)
            .defaultPage(0)
            .swipeHorizontal(false)
            .enableAnnotationRendering(false)
            .scrollHandle(null)
            .enableAntialiasing(true)
            .spacing(0)
            .invalidPageColor(-1)
            .load()

        // Both toolbar listeners receive the activity so they can act on it directly.
        binding.ivArrowBack.setOnClickListener(BackClickListener(this@PdfViewerActivity))
        binding.ivEdit.setOnClickListener(EditClickListener(this@PdfViewerActivity))
    }
}

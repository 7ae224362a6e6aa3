package com.example.savefromNew.activity

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider

import com.example.savefromNew.App
import com.savefrom.gp.R

import app.analytics.AnalyticsTracker
import app.receiver.DownloadProgressListener
import app.receiver.UpdateDownloadCallback
import d.k.o.a
import d.k.o.d_2
import d.k.o.e

import java.io.File
import java.util.HashMap

class UpdateActivity : AppCompatActivity() {

    var downloadId: Int = 0
    val fileName = "downloadHelper.apk"
    var installPending: Boolean = false
    var viewCache: HashMap<Int, View?>? = null

    fun installApk() {
        val filePath = "${Environment.getExternalStorageDirectory()}/DownloadHelper/$fileName"
        val file = File(filePath)

        val fileUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) FileProvider.getUriForFile(
            this@UpdateActivity,
            "com.savefrom.gp.provider",
            file
        ) else {
            Uri.fromFile(file)
        }
        val install = Intent(Intent.ACTION_VIEW, fileUri).apply {
            putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true)
        }
        install.setDataAndType(fileUri, "application/vnd.android.package-archive")
        install.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        AnalyticsTracker(
            this@UpdateActivity,
            App.Companion.authentication
        ).trackEvent(
            "app",
            "update",
            "2.0.8(248)",
            null, null, false, null, null, null, null, null, null
        )
        startActivity(install)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_update)

        val url = App.Companion.appVersionLabel
        val dirPath = "${Environment.getExternalStorageDirectory()}/DownloadHelper"
        val request = a(e(url, dirPath, fileName))

        request.apply {
            l = DownloadProgressListener(this@UpdateActivity)
        }
        downloadId = request.d(UpdateDownloadCallback(this@UpdateActivity))

    }

    override fun onDestroy() {
        super.onDestroy()
        // cancels the update download started in onCreate
        val queue = d.k.n.b.a()
        val request = queue.a.get(downloadId)
        if (request != null) {
            request.s = d.k.i.CANCELLED
            val future = request.f
            if (future != null) {
                future.cancel(true)
            }
            (d.k.j.a.a().a as d.k.j.b).c.execute(d_2(request))
            val tempPath = d.g.d.y.h.K(request.c, request.d_5)
            val requestId = request.q
            (d.k.j.a.a().a as d.k.j.b).b.execute(d.k.p.a(requestId, tempPath))
            queue.a.remove(request.q)
        }
    }

    override fun onResume() {
        super.onResume()
        if (installPending) {
            installPending = false
            installApk()
        }
    }

    fun getCachedView(i: Int): View? {
        viewCache?.let {
            val cached = it.get(i)
            if (cached == null) {
                val v: View? = findViewById(i)
                it.put(i, v)
                return v
            } else {
                return cached
            }
        }
        viewCache = HashMap()
        viewCache?.let {
            val cached = it.get(i)
            if (cached == null) {
                val v: View? = findViewById(i)
                it.put(i, v)
                return v
            } else {
                return cached
            }
        }
        return null
    }
}

/*
 * Shows how far the update download has got and, when it completes, opens the system package
 * installer on the downloaded APK. It only renders what UpdateProcessPresenter pushes through
 * showProgress, openInstaller and close.
 */
package com.example.savefromNew.update.process

import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import by.kirich1409.viewbindingdelegate.viewBinding
import com.example.savefromNew.databinding.ActivityUpdateProcessBinding
import com.savefrom.gp.R
import moxy.MvpAppCompatActivity
import moxy.ktx.moxyPresenter
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.parametersOf
import java.io.File

class UpdateProcessActivity : MvpAppCompatActivity(R.layout.activity_update_process),
    UpdateProcessView {

    private val presenter by moxyPresenter {
        getKoin().get<UpdateProcessPresenter>(parameters = { parametersOf(intent.extras) })
    }
    private val binding by viewBinding(ActivityUpdateProcessBinding::bind)

    override fun openInstaller(apkPath: String) {
        val file = File(apkPath)
        val uri: Uri
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(
                this,
                "com.savefrom.gp.provider",
                file
            )
        } else uri = Uri.fromFile(file)
        // setDataAndType marks the data as a package archive. The read-URI grant lets the
        // installer open the content URI.
        val promptInstall = Intent(Intent.ACTION_VIEW, uri)
            .putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true)
            .setDataAndType(uri, "application/vnd.android.package-archive")
            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        startActivity(promptInstall)
    }

    override fun showProgress(progress: Int) {
        binding.pbDownloading.progress = progress
        binding.tvProgress.text =
            getString(R.string.downloading_without_scopes, progress)
    }

    override fun close() {
        finish()
    }
}

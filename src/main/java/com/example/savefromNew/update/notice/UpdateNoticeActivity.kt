/*
 * Shows the update notice. Its button makes sure the app holds storage write permission before it
 * opens the download screen with the presenter's URL. If the permission is already granted,
 * checkStoragePermission goes straight to openUpdateProcess. Otherwise it asks for it through the
 * launcher, and a grant in the launcher's callback leads to the same call.
 */
package com.example.savefromNew.update.notice

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import by.kirich1409.viewbindingdelegate.viewBinding
import com.example.savefromNew.databinding.ActivityUpdateNoticeBinding
import com.example.savefromNew.update.process.UpdateProcessActivity
import com.savefrom.gp.R
import moxy.MvpAppCompatActivity
import moxy.ktx.moxyPresenter
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.parametersOf

open class UpdateNoticeActivity : MvpAppCompatActivity(R.layout.activity_update_notice),
    UpdateNoticeView {

    /**
     * The intent extras are passed to Koin as the presenter's Bundle parameter, and the presenter
     * reads the URL from that Bundle.
     */
    private val presenter by moxyPresenter {
        getKoin().get<UpdateNoticePresenter>(parameters = { parametersOf(intent.extras) })
    }
    private val binding by viewBinding(ActivityUpdateNoticeBinding::bind)

    /**
     * Registered as a field initializer, because launchers must be registered before the activity
     * starts. On denial the user stays on this screen.
     */
    private val permissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
            if (isGranted) presenter.viewState.openUpdateProcess(presenter.url)
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding.btnUpdate.setOnClickListener {
            checkStoragePermission()
        }
    }

    override fun checkStoragePermission() {
        val isGranted = ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED
        if (isGranted) {
            // Routed through viewState rather than called directly, so Moxy delivers the command
            // to the attached view.
            presenter.viewState.openUpdateProcess(presenter.url)
        } else {
            presenter.viewState.requestStoragePermission()
        }
    }

    override fun openUpdateProcess(url: String) {
        startActivity(
            Intent(this, UpdateProcessActivity::class.java)
                .putExtra("extra_url", url)
        )
    }

    override fun requestStoragePermission() {
        permissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }
}

/*
 * Shows the forced-update screen, logs that it was shown, and opens UpdateActivity from the update
 * button only once write-storage permission is held. permissionGranted is the state shared by the
 * three methods. requestStoragePermission sets it at once when permission is already held, or else
 * asks the system with request code 69. onRequestPermissionsResult sets it when code 69 comes back
 * granted. A click before the grant asks again instead of opening the update screen.
 */
package com.example.savefromNew.activity

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.location.ViewIds
import app.analytics.AnalyticsTracker
import com.example.savefromNew.App
import com.savefrom.gp.R

class ForceUpdateActivity : AppCompatActivity() {
    /**
     * Only ever set to true in this class, and it starts false on each new instance, so a
     * recreated activity checks the permission again in onCreate.
     */
    var permissionGranted = false

    fun requestStoragePermission() {
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // Request code 69 must match the case in onRequestPermissionsResult, or a grant made
            // in the system dialog is never recorded.
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                69
            )
        } else permissionGranted = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_force_update)

        val authentication = App.preferenceManager
        val tracker = AnalyticsTracker(this, authentication)
        requestStoragePermission()
        tracker.trackEvent(
            eventCategory = "app",
            eventAction = "outdated",
            eventName = "app_outdated_show"
        )
        findViewById<Button>(ViewIds.update).setOnClickListener {
            // A click after a denial goes back through requestStoragePermission, which asks the
            // system again.
            if (permissionGranted) {
                tracker.trackEvent(
                    eventCategory = "app",
                    eventAction = "click",
                    eventLabel = "update",
                    eventName = "app_outdated_update"
                )
                startActivity(Intent(this, UpdateActivity::class.java))
            } else requestStoragePermission()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        when (requestCode) {
            69 -> {
                // If request is cancelled, the result arrays are empty.

                if ((grantResults.isNotEmpty()
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                ) {
                    permissionGranted = true
                }
                return
            }
        }
    }

}

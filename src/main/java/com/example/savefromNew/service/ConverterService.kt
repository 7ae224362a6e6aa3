/*
 * A start-only service: each start creates an AnalyticsTracker and runs an Mp3ConvertTask on a new
 * thread. START_NOT_STICKY means the system does not restart it after killing it, and binding
 * returns null.
 */
package com.example.savefromNew.service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.example.savefromNew.App
import app.analytics.AnalyticsTracker
import app.audio.Mp3ConvertTask

class ConverterService : Service() {
  lateinit var tracker: AnalyticsTracker

  override fun onBind(intent: Intent): IBinder? {
    return null
  }

  override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
    tracker = AnalyticsTracker(
      this,
      App.preferenceManager
    )
    val convertTask = Mp3ConvertTask(this)
    Thread(convertTask).start()

    return START_NOT_STICKY
  }
}

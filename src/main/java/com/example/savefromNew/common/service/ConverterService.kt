/*
 * Android service that, on every start request, runs a ConvertTask on a newly created background
 * thread and returns at once without waiting for it.
 */
package com.example.savefromNew.common.service

import android.app.Service
import android.content.Intent
import android.os.IBinder

import com.example.savefromNew.common.converter.ConvertTask

class ConverterService : Service() {

    companion object {
        const val FLAG_NONE = 0
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        startConversion()

        // START_NOT_STICKY means the system does not recreate the service after its process is
        // killed.
        return Service.START_NOT_STICKY
    }

    fun startConversion() {
        val thread = Thread(ConvertTask(this))
        thread.start()
    }
}

/*
 * Records a pointer's x and y coordinates with a time. toString gives the sanitized Gson JSON.
 */
package com.cyvazo.sdk.smartlook.analytics.event.model

import com.cyvazo.sdk.smartlook.network.NetworkClients
import com.cyvazo.sdk.smartlook.util.StringSanitizer

internal data class PointerPosition(

    var x: Int,

    var y: Int,

    var time: Long

) {

    /**
     * Stamps the position with the current wall-clock milliseconds.
     */
    constructor(x: Int, y: Int) : this(x, y, System.currentTimeMillis())

    override fun toString() = StringSanitizer.sanitize(NetworkClients.gson.toJson(this)) ?: "undefined"

}

/*
 * Pairs a timestamp with an integer orientation. toString gives the sanitized Gson JSON, or
 * "undefined" if sanitizing returns null.
 */
package com.cyvazo.sdk.smartlook.analytics.event.model

import com.cyvazo.sdk.smartlook.network.NetworkClients
import com.cyvazo.sdk.smartlook.util.StringSanitizer

internal data class OrientationEvent(

    var time: Long,

    var orientation: Int

) {

    override fun toString() = StringSanitizer.sanitize(NetworkClients.gson.toJson(this)) ?: "undefined"

}

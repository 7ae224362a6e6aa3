/*
 * Describes a view controller state change by class name, type, state and duration. Gson writes
 * the name as "vc_class_name", and each instance gets a random id.
 */
package com.cyvazo.sdk.smartlook.analytics.event.model

import com.google.gson.annotations.SerializedName
import com.cyvazo.sdk.smartlook.network.NetworkClients
import com.cyvazo.sdk.smartlook.util.RandomIds
import com.cyvazo.sdk.smartlook.util.StringSanitizer

internal data class ViewControllerEvent(

    var time: Long,

    @SerializedName("vc_class_name")
    private val name: String,

    private val type: String,

    private val state: String,

    private val duration: Long

) {

    var id: String

    /**
     * Runs on every construction, copies included, so each copy gets a new id; because the id is
     * outside the constructor, equals ignores it.
     */
    init {
        id = RandomIds.generateSalt()
    }

    override fun toString() = StringSanitizer.sanitize(NetworkClients.gson.toJson(this)) ?: "undefined"

}

/*
 * Holds the fields of a check request for Gson; key, user_props and props use SerializedName,
 * while other properties serialize under their own names.
 */
package com.cyvazo.sdk.smartlook.request

import com.google.gson.annotations.SerializedName
import com.cyvazo.sdk.smartlook.c.j.b_3

data class CheckRequest(
    @SerializedName("key") private val apiKey: String,
    private val vid: String?,
    private val uid: String?,
    @SerializedName("user_props") private val userProps: String?
) {
    @SerializedName("props")
    var userMetadata: j = j()

    val source = "mobile"
    var userAgent = b_3.d()
}

/*
 * Holds a keyboard event type and the view frame Gson writes under "frame".
 */
package com.cyvazo.sdk.smartlook.analytics.event.model

import com.google.gson.annotations.SerializedName

internal data class KeyboardEvent(

    var type: String,

    @SerializedName("frame")
    var viewFrame: ViewFrame

) {

    /**
     * Set when the object is created; it sits in the body, so equals and copy ignore it.
     */
    var time: Long = System.currentTimeMillis()

}

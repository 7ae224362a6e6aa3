/*
 * Stores a rectangle as origin plus size and converts to and from android.graphics.Rect; Gson
 * writes width as "w" and height as "h".
 */
package com.cyvazo.sdk.smartlook.analytics.event.model

import android.graphics.Rect
import com.google.gson.annotations.SerializedName
import com.cyvazo.sdk.smartlook.network.NetworkClients
import com.cyvazo.sdk.smartlook.util.StringSanitizer

internal data class ViewFrame(

    var x: Int = 0,

    var y: Int = 0,

    @SerializedName("w")
    var width: Int = 0,

    @SerializedName("h")
    var height: Int = 0

) {

    constructor(viewFrame: ViewFrame) : this(viewFrame.x, viewFrame.y, viewFrame.width, viewFrame.height)

    /**
     * Turns edges into a size: left 10 and right 30 give width 20.
     */
    constructor(rect: Rect) : this(rect.left, rect.top, rect.right - rect.left, rect.bottom - rect.top)

    /**
     * Rebuilds the edges from origin and size, undoing the Rect constructor: x 10 and width 20
     * give right 30.
     */
    fun getRectangle(): Rect {
        return Rect(x, y, width + x, height + y)
    }

    override fun toString() = StringSanitizer.sanitize(NetworkClients.gson.toJson(this)) ?: "undefined"

}

/*
 * Groups the touches of one multitouch moment with its creation time.
 */
package com.cyvazo.sdk.smartlook.analytics.event.model

internal data class Multitouch(

    var touches: List<PointerTouch>

) {

    var time: Long = System.currentTimeMillis()

}

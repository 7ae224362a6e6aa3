/*
 * Holds one touch's coordinates and pointer id, as listed in Multitouch.
 */
package com.cyvazo.sdk.smartlook.analytics.event.model

internal data class PointerTouch(

    var x: Int,

    var y: Int,

    var id: Int

)

/*
 * Describes one recording by its index and its formatted start and close times.
 */
package com.cyvazo.sdk.smartlook.analytics.event.model

import com.cyvazo.sdk.smartlook.util.TimeFormatter

internal data class RecordData(

    val index: Int,

    val timeStart: String,

    val timeClose: String

) {

    /**
     * Parses the order string, so non-numeric text throws NumberFormatException; both millisecond
     * times pass through TimeFormatter.format.
     */
    constructor(recordingOrder: String, timeStartMillis: Long, timeCloseMillis: Long)
        : this(Integer.parseInt(recordingOrder), TimeFormatter.format(timeStartMillis), TimeFormatter.format(timeCloseMillis))

}

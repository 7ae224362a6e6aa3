package app.model

/**
 * Download progress, title, size and remaining milliseconds, plus its replaceable DownloadObject.
 */
data class DownloadedLiveDataObject(
    val progress : Int,
    val title : String,
    val size : Long,
    val timeLeftMillis : Long,
    var currentDownloadObject: DownloadObject
)

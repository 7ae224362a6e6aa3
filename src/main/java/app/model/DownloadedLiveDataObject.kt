package app.model

data class DownloadedLiveDataObject(
    val progress : Int,
    val title : String,
    val size : Long,
    val count : Long,
    var currentDownloadObject: DownloadObject
)

package app.model

/**
 * Combines gallery rows and download entries; empty only when both lists are empty.
 */
data class MediaAdapterModel(
    var mediaFiles : List<GalleryItem>,
    var downloads : MutableList<DownloadedLiveDataObject>
) {
    fun isEmpty(): Boolean {
        return mediaFiles.isEmpty() && downloads.isEmpty()
    }
}

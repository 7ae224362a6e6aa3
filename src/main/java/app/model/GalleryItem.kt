package app.model

/**
 * Holds one or two AppInfo entries under a date string; second may be null.
 */
data class GalleryItem(
    val date : String,
    val first : AppInfo,
    var second : AppInfo? = null
)

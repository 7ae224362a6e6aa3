package app.model

/**
 * Media categories, including downloads, documents and an all-files choice.
 */
enum class MediaType {
    VIDEO,
    AUDIO,
    IMAGES,
    DOWNLOADS,
    DOCUMENTS,
    ALL_FILES
}

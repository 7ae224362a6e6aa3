package app.model

/**
 * Pairs a date string with a replaceable AppInfo document entry.
 */
data class DocumentModel(
    val date : String,
    var document: AppInfo
)

package app.model

/**
 * Name, date and size sort keys, each with a _DESC variant.
 */
enum class SortOrder {
    NAME,
    DATE,
    SIZE,
    NAME_DESC,
    DATE_DESC,
    SIZE_DESC
}

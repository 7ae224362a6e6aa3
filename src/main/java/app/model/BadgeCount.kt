/*
 * Holds a mutable new-file count and the last item's Long date.
 */
package app.model

data class BadgeCount(
    var countOfNewFiles: Int,
    val lastItemDate: Long
)

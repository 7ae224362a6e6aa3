package app.model

/**
 * Groups one BadgeCount each for video, audio, image and document categories.
 */
data class CategoriesBadges(
    val videoBadge : BadgeCount,
    val audiosBadge: BadgeCount,
    val imagesBadge: BadgeCount,
    val docsBadge: BadgeCount
)

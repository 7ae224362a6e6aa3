/*
 * Lists the preference keys used with AppSettings. The code reads value, so stored data depends on
 * these strings, not on the constant names.
 */
package app.prefs

enum class PrefKey(val value: String) {
    /**
     * The name of the preferences file that AppSettings opens, not a key inside it.
     */
    DATA_KEY("VDP_FILE_MANAGER"),
    RATE_US_SHOWN("rate_us_shown"),
    INSTAGRAM("INSTAGRAM"),
    INSTAGRAM_CIS("INSTAGRAM_CIS"),
    FB("FB"),
    FB_CIS("FB_CIS"),
    OK("OK"),
    VK("VK"),
    SOUNDCLOUD("SOUNDCLOUD"),
    SOUNDCLOUD_CIS("SOUNDCLOUD_CIS"),
    VIMEO("VIMEO"),
    VIMEO_CIS("VIMEO_CIS"),
    TIKTOK("TIKTOK"),
    TWITTER("TWITTER"),
    YOUTUBE("YOUTUBE"),
    ACTIVATED_USER("activated_user"),
    NO_YOUTUBE("no_youtube"),
    SMARTLOOK("smartlook"),
    /**
     * Holds a SortOrder name such as "DATE_DESC".
     */
    SORTING("sorting_key"),
    FIRST_RUN("first_run"),
    FIRST_RUN_KEY("first_run-key"),
    VIDEOS_DATE("videos_date"),
    AUDIOS_DATE("audios_date"),
    IMAGES_DATE("images_date"),
    DOCS_DATE("docs_date"),
    FILE_OPENED("file_opened"),
    VIDEO_GUIDE("video_guide"),
    ONBOARDING_IS_SHOWN("onboarding_shown"),
    HIGHLIGHTED_GUIDE("highlighted_guide"),
    PDF_CREATED("pdf_created"),
    COLLAPSE_GUIDE("collapse_guide"),
    ID("id"),
    PERMISSION("permission"),
    GEO("geo"),
}

package app.analytics

object StoreBuild {
    @JvmStatic
    fun isStore(): Boolean {
        // Compares two identical literals, so this always returns true.
        return "store" == "store"
    }

    // The "store" build is the Play Store one: no self-update, no YouTube downloads where barred.
    @JvmStatic
    fun isPlayStore(): Boolean = isStore()
}

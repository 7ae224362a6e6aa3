package app.analytics

fun isStore(): Boolean {
    // Compares two identical literals, so this always returns true.
    return "store" == "store"
}

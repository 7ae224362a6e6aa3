/*
 * Starts a mutable StringBuilder that holds the given text.
 */
package builders

fun builderOf(value: String): StringBuilder = StringBuilder(value)

/*
 * Callback pair reporting a conversion's success or a failure message.
 */
package app.audio

interface ConversionListener {
    fun onSuccess()
    fun onFailure(title: String)
}

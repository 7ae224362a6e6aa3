/*
 * EditText that, after the platform performs a context-menu paste, passes the field's whole
 * resulting text, not only the pasted part, to pasteListener.
 */
package com.example.savefromNew.common.ui

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatEditText

class MonitoringEditText(context: Context, attrs: AttributeSet?): AppCompatEditText(context, attrs) {

    override fun onTextContextMenuItem(id: Int): Boolean {
        val consumed = super.onTextContextMenuItem(id)
        when (id) {
            android.R.id.paste -> pasteListener?.invoke(text?.toString() ?: "")
        }
        // Returns the superclass result, so menu handling is unchanged by the listener.
        return consumed
    }

    @JvmField
    var pasteListener: ((String) -> Unit)? = null
    fun setPasteListener(listener: (String) -> Unit) {
        pasteListener = listener
    }
}

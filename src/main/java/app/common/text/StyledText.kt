@file:JvmName("StyledText")

package app.common.text

import android.content.Context
import androidx.core.text.HtmlCompat

/**
 * The string resource's HTML (e.g. <b>Premium</b>) as styled text for a dialog message.
 */
fun String.toStyledText(context: Context): CharSequence =
    HtmlCompat.fromHtml(this, HtmlCompat.FROM_HTML_MODE_LEGACY)

/*
 * Compares MediaScanner's MIME type for a file with an exact string.
 */
package app.util.helper.common

import app.analytics.MediaScanner
import app.model.AppInfo

fun hasMimeType(file: AppInfo, type: String): Boolean = MediaScanner().getMimeType(file) == type

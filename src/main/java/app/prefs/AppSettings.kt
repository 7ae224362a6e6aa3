/*
 * Wraps the app's main preferences file with small typed readers and writers keyed by PrefKey
 * values.
 */
package app.prefs

import android.content.Context
import app.model.SortOrder
import java.util.Calendar

class AppSettings(private val context: Context) {
    val prefs = context.getSharedPreferences(
        PrefKey.DATA_KEY.value,
        Context.MODE_PRIVATE,
    )

    /**
     * One shared Calendar at the current time with its year set to 1970. dateDefault returns this
     * same instance, so a caller that changes it changes it for every later caller.
     */
    private val calendar = Calendar.getInstance().also { it.set(Calendar.YEAR, 1970) }
    val dateDefault: Calendar get() = calendar

    fun incrementFileOpenedCount() {
        val key = PrefKey.FILE_OPENED.value
        prefs.edit().putInt(key, prefs.getInt(key, 0) + 1).apply()
    }

    fun getGeo(): String? = prefs.getString(PrefKey.GEO.value, null)

    fun getSortType(): SortOrder {
        // Defaults to DATE; a stored string that is not a SortOrder name makes valueOf throw.
        return SortOrder.valueOf(prefs.getString(PrefKey.SORTING.value, SortOrder.DATE.name)!!)
    }

    /**
     * Returns the previous flag and sets it to true, so the first call ever gives false and every
     * later call gives true.
     */
    fun takePermissionFlag(): Boolean {
        val result = prefs.getBoolean(PrefKey.PERMISSION.value, false)
        prefs.edit().putBoolean(PrefKey.PERMISSION.value, true).apply()
        return result
    }

    fun markFirstRun() = prefs.edit().putBoolean(PrefKey.FIRST_RUN.value, true).apply()

    // Set by a Firebase dynamic link on the splash screen.
    fun isActivated(): Boolean = prefs.getBoolean(PrefKey.ACTIVATED_USER.value, false)
}

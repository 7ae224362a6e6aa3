/*
 * Counts taps in the activity's startCount and, once the count passes 2, sets
 * shared_prefs_show_analytic_logs to true. Starting from 0, taps one and two only count; the third
 * makes newValue 3, and every later tap writes the same true again.
 */
package app.receiver

import android.view.View
import com.example.savefromNew.activity.SplashScreenActivity

class AnalyticsLogClickListener(private val activity: SplashScreenActivity) : View.OnClickListener {
    override fun onClick(clickedView: View?) {
        val newValue = activity.startCount + 1
        activity.startCount = newValue
        if (newValue > 2) {
            val sharedPreferences = activity.sharedPreferences
            val sharedPrefEditor = sharedPreferences.edit()
            sharedPrefEditor.putBoolean("shared_prefs_show_analytic_logs", true)
            sharedPrefEditor.apply()
        }
    }
}

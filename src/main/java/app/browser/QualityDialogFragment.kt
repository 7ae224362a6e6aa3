/*
 * Shows a two-option quality dialog, pre-selects the option passed in its arguments and reports
 * the applied choice to an optional listener; closing it any other way logs a cancel event when
 * the fragment is destroyed.
 */
package app.browser

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.location.ViewIds
import app.analytics.AnalyticsTracker
import com.example.savefromNew.App
import com.savefrom.gp.R

class QualityDialogFragment : DialogFragment() {
    lateinit var analyticsHelper: AnalyticsTracker
    /**
     * -1 means no choice, 0 maximum quality, 1 maximum speed.
     */
    var selectedPosition = -1
    var listener: OnQualitySelectedListener? = null
    /**
     * Set by the apply button and read in onDestroy to tell an apply from a cancel.
     */
    var applied = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        val view = inflater.inflate(R.layout.fragment_dialog_quality, null)
        val context = context
        if (context != null) {
            analyticsHelper =
                AnalyticsTracker(context, App.preferenceManager)
        }
        val arguments = arguments
        selectedPosition =
            arguments?.getInt("argument_position", -1) ?: -1
        // Any stored value other than 0 or -1 checks maxSpeed, so 1 or 5 both select it.
        if (selectedPosition != -1) {
            view.findViewById<RadioGroup>(ViewIds.radioGroup).check(
                if (selectedPosition == 0) R.id.maxQuality else R.id.maxSpeed,
            )
        }
        view.findViewById<TextView>(ViewIds.cancel)
            .setOnClickListener { dismiss() }
        view.findViewById<TextView>(ViewIds.apply)
            .setOnClickListener {
                // Set before dismiss so the later onDestroy does not log a cancel; the choice is
                // then read from the still-referenced view and can be -1 if neither button is
                // checked.
                applied = true
                dismiss()
                selectedPosition =
                    if (view.findViewById<RadioButton>(ViewIds.maxQuality).isChecked) {
                        0
                    } else {
                        if (view.findViewById<RadioButton>(ViewIds.maxSpeed).isChecked) 1 else -1
                    }
                if (listener != null) {
                    listener!!.onQualitySelected(selectedPosition)
                }
            }
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Logged when the dialog goes without being applied.
        if (!applied) analyticsHelper.trackEvent("main_screen", "settings_cancel")
    }

    fun interface OnQualitySelectedListener {
        fun onQualitySelected(position: Int)
    }
}

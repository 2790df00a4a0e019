/*
 * Settings screen binding. Every view is looked up by id from the given root while the properties
 * initialize, so all lookups happen once, at construction, and later reads are plain field
 * accesses. inflate builds the root from the layout and passes it straight to the constructor. The
 * views cover the permission cards, the global and per-feature switches, the pause and allowance
 * sliders, and the custom text field with its save button.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.materialswitch.MaterialSwitch
import com.google.android.material.slider.RangeSlider
import com.google.android.material.slider.Slider
import com.google.android.material.textfield.TextInputEditText
import com.valvitor.pause.R

/** Views of the settings screen (layout activity_main); a missing view fails on inflate. */
class ActivityMainBinding(@JvmField val root: View) {
    @JvmField val accessibilityCard: MaterialCardView = root.findViewById(R.id.accessibility_card)!!
    @JvmField val accessibilityStatusText: TextView = root.findViewById(R.id.accessibility_status_text)!!
    @JvmField val enableAccessibilityButton: MaterialButton = root.findViewById(R.id.enable_accessibility_button)!!
    @JvmField val accessibilityInfoButton: MaterialButton = root.findViewById(R.id.accessibility_info_button)!!
    @JvmField val batteryCard: MaterialCardView = root.findViewById(R.id.battery_card)!!
    @JvmField val batteryStatusText: TextView = root.findViewById(R.id.battery_status_text)!!
    @JvmField val batteryButton: MaterialButton = root.findViewById(R.id.battery_button)!!
    @JvmField val batteryInfoButton: MaterialButton = root.findViewById(R.id.battery_info_button)!!
    @JvmField val globalRow: View = root.findViewById(R.id.global_row)!!
    @JvmField val globalTitleText: TextView = root.findViewById(R.id.global_title_text)!!
    @JvmField val globalStatusText: TextView = root.findViewById(R.id.global_status_text)!!
    @JvmField val globalSwitch: MaterialSwitch = root.findViewById(R.id.global_switch)!!
    @JvmField val blockedAppsRow: View = root.findViewById(R.id.blocked_apps_row)!!
    @JvmField val blockedAppsCountText: TextView = root.findViewById(R.id.blocked_apps_count_text)!!
    @JvmField val pauseSecondsLabel: TextView = root.findViewById(R.id.pause_seconds_label)!!
    @JvmField val pauseSecondsSlider: Slider = root.findViewById(R.id.pause_seconds_slider)!!
    @JvmField val randomDurationRow: View = root.findViewById(R.id.random_duration_row)!!
    @JvmField val randomDurationSwitch: MaterialSwitch = root.findViewById(R.id.random_duration_switch)!!
    @JvmField val durationRangeLabel: TextView = root.findViewById(R.id.duration_range_label)!!
    /**
     * Unlike the Slider fields, a RangeSlider holds a list of values with one per thumb, so
     * readers take that list rather than a single value.
     */
    @JvmField val durationRangeSlider: RangeSlider = root.findViewById(R.id.duration_range_slider)!!
    @JvmField val showTimerRow: View = root.findViewById(R.id.show_timer_row)!!
    @JvmField val showTimerSwitch: MaterialSwitch = root.findViewById(R.id.show_timer_switch)!!
    @JvmField val customTextInput: TextInputEditText = root.findViewById(R.id.custom_text_input)!!
    @JvmField val saveTextButton: MaterialButton = root.findViewById(R.id.save_text_button)!!
    @JvmField val allowMinutesLabel: TextView = root.findViewById(R.id.allow_minutes_label)!!
    @JvmField val allowMinutesSlider: Slider = root.findViewById(R.id.allow_minutes_slider)!!
    @JvmField val allowInfoButton: MaterialButton = root.findViewById(R.id.allow_info_button)!!
    @JvmField val pauseAgainRow: View = root.findViewById(R.id.pause_again_row)!!
    @JvmField val pauseAgainSwitch: MaterialSwitch = root.findViewById(R.id.pause_again_switch)!!
    @JvmField val helpButton: MaterialButton = root.findViewById(R.id.help_button)!!
    @JvmField val footerButton: MaterialButton = root.findViewById(R.id.footer_button)!!

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater) = ActivityMainBinding(inflater.inflate(R.layout.activity_main, null, false))
    }
}

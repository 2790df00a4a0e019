/*
 * Runs the app's settings screen. onCreate inflates the layout, gives each row and button a
 * SettingsClickListener keyed by an integer code, and fills the sliders, switches and phrase field
 * from stored preferences, clamping numbers into fixed ranges. Sliders report changes through
 * SliderListener with codes 0 to 2. onResume runs again on every return to the screen. It re-reads
 * the accessibility service state, the battery optimization exemption and the blocked package
 * count, then updates labels, visibility and card tint to match. Public helpers handle duration
 * visibility, card tint, the service check, opening app settings and info dialogs.
 */
package com.valvitor.pause

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.PowerManager
import android.provider.Settings
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.google.android.material.card.MaterialCardView
import com.google.android.material.dialog.MaterialAlertDialogBuilder

import databinding.ActivityMainBinding

import app.overlay.SettingsClickListener
import app.overlay.SliderListener
import util.ViewFinder

class MainActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate before any other access; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: ActivityMainBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The integer tells the listener which control was clicked; codes 0 through 12 each appear
        // exactly once in this block.
        binding.globalRow.setOnClickListener(SettingsClickListener(this, 0))
        binding.enableAccessibilityButton.setOnClickListener(SettingsClickListener(this, 10))
        binding.accessibilityInfoButton.setOnClickListener(SettingsClickListener(this, 11))
        binding.batteryButton.setOnClickListener(SettingsClickListener(this, 12))
        binding.batteryInfoButton.setOnClickListener(SettingsClickListener(this, 1))
        binding.footerButton.setOnClickListener(SettingsClickListener(this, 2))
        binding.blockedAppsRow.setOnClickListener(SettingsClickListener(this, 3))
        binding.helpButton.setOnClickListener(SettingsClickListener(this, 4))
        binding.allowInfoButton.setOnClickListener(SettingsClickListener(this, 5))

        // A missing value defaults to 10, and coerceIn keeps the slider inside 3..60, so a stored
        // 90 shows as 60 and a stored 1 as 3.
        val savedPause = ViewFinder.getPrefs(this).getInt("pause_seconds", 10).coerceIn(3, 60)
        binding.pauseSecondsSlider.value = savedPause.toFloat()
        binding.pauseSecondsLabel.text = getString(R.string.pause_seconds_label, savedPause)
        // A bound method reference on a fresh listener; code 0 marks the pause slider, 1 the range
        // slider and 2 the allow slider.
        binding.pauseSecondsSlider.addOnChangeListener(SliderListener(this, 0)::onSliderChanged)

        // Each end of the range is clamped on its own, with defaults of 5 and 20 when nothing is
        // stored.
        val savedDurationMin = ViewFinder.getPrefs(this).getInt("duration_min", 5).coerceIn(3, 60)
        val savedDurationMax = ViewFinder.getPrefs(this).getInt("duration_max", 20).coerceIn(3, 60)
        binding.durationRangeSlider.values = listOf(savedDurationMin.toFloat(), savedDurationMax.toFloat())
        binding.durationRangeLabel.text = getString(R.string.duration_range_label, savedDurationMin, savedDurationMax)
        binding.durationRangeSlider.addOnChangeListener(SliderListener(this, 1)::onSliderChanged)

        // Only the exact string "random" selects random mode; a missing key falls back to "fixed",
        // and any other value also counts as fixed.
        val isRandom = ViewFinder.getPrefs(this).getString(
            "duration_mode",
            "fixed",
        ) == "random"
        binding.randomDurationSwitch.isChecked = isRandom
        // Runs after the switch is set so that exactly one of the fixed slider or the range slider
        // is visible from the start.
        updateDurationVisibility(binding.randomDurationSwitch.isChecked)
        binding.randomDurationRow.setOnClickListener(SettingsClickListener(this, 6))

        binding.showTimerSwitch.isChecked = ViewFinder.getPrefs(this).getBoolean("show_timer", false)
        binding.showTimerRow.setOnClickListener(SettingsClickListener(this, 7))

        binding.customTextInput.setText(savedInputText(this))
        binding.saveTextButton.setOnClickListener(SettingsClickListener(this, 8))

        // Defaults to 15 minutes and is clamped to 1..60, a wider lower bound than the 3..60 of
        // the pause sliders.
        val savedGraceMinutes = ViewFinder.getPrefs(this).getInt("allow_minutes", 15).coerceIn(1, 60)
        binding.allowMinutesSlider.value = savedGraceMinutes.toFloat()
        binding.allowMinutesLabel.text = getString(R.string.allow_minutes_label, savedGraceMinutes)
        binding.allowMinutesSlider.addOnChangeListener(SliderListener(this, 2)::onSliderChanged)

        binding.pauseAgainSwitch.isChecked = ViewFinder.getPrefs(this).getBoolean("pause_again", false)
        binding.pauseAgainRow.setOnClickListener(SettingsClickListener(this, 9))
    }

    override fun onResume() {
        super.onResume()
        // Checked on every resume, so enabling the service in system settings and returning
        // updates the screen without a restart.
        val isOn = isAccessibilityServiceEnabled()
        binding.globalRow.isEnabled = isOn
        binding.globalSwitch.isEnabled = isOn
        // With the service off the switch shows unchecked whatever is stored; with it on, a
        // missing key counts as enabled.
        val globalEnabled = if (isOn) {
            val prefs = getSharedPreferences("pause_prefs", Context.MODE_PRIVATE)
            prefs.getBoolean("global_enabled", true)
        } else {
            false
        }
        binding.globalSwitch.isChecked = globalEnabled
        binding.globalTitleText.alpha = if (isOn) 1f else 0.5f
        // Three outcomes: service off gives the off text, otherwise the stored flag picks on or
        // paused.
        binding.globalStatusText.text = getString(
            if (!isOn) R.string.global_status_service_off else if (
                globalEnabled
            ) {
                R.string.global_status_on
            } else {
                R.string.global_status_paused
            },
        )
        binding.accessibilityStatusText.text = getString(if (isOn) R.string.accessibility_status_on else R.string.accessibility_status_off)
        binding.enableAccessibilityButton.visibility = if (isOn) View.GONE else View.VISIBLE
        applyCardTint(
            binding.accessibilityCard,
            binding.accessibilityStatusText,
            isOn,
        )
        val pm = getSystemService(POWER_SERVICE) as
            PowerManager
        // True when the app is exempt from battery optimization; the request button is hidden in
        // that case.
        val batteryExempt = pm.isIgnoringBatteryOptimizations(packageName)
        binding.batteryStatusText.text = getString(
            if (batteryExempt) R.string.battery_status_exempt else R.string.battery_status_not_exempt,
        )
        binding.batteryButton.visibility = if (batteryExempt) View.GONE else
            View.VISIBLE
        applyCardTint(
            binding.batteryCard,
            binding.batteryStatusText,
            batteryExempt,
        )
        val appsPrefs = getSharedPreferences("pause_prefs", Context.MODE_PRIVATE)
        // getStringSet may return null, which falls back to an empty set, so the count is 0 when
        // no packages are stored.
        val appsCount = (
            appsPrefs.getStringSet("blocked_packages", emptySet())
                ?.toSet()
                ?: emptySet()
            ).size
        // The count selects the plural form and fills the number, so 1 and 3 can produce
        // differently worded text.
        binding.blockedAppsCountText.text = resources.getQuantityString(R.plurals.blocked_apps_count, appsCount, appsCount)
    }

    /**
     * Random mode shows the min and max range and hides the single pause value; fixed mode does
     * the reverse.
     */
    fun updateDurationVisibility(isRandom: Boolean) {
        binding.pauseSecondsLabel.visibility = if (isRandom) View.GONE else View.VISIBLE
        binding.pauseSecondsSlider.visibility = if (isRandom) View.GONE else View.VISIBLE
        binding.durationRangeLabel.visibility = if (isRandom) View.VISIBLE else View.GONE
        binding.durationRangeSlider.visibility = if (isRandom) View.VISIBLE else View.GONE
    }

    /** Colors a status card and its label for the on or off state. */
    fun applyCardTint(
        card: MaterialCardView,
        statusText: TextView,
        isOn: Boolean,
    ) {
        card.setCardBackgroundColor(getColor(if (isOn) R.color.status_on_background else R.color.status_off_background))
        card.setStrokeColor(getColor(if (isOn) R.color.status_on_stroke else R.color.status_off_stroke))
        statusText.setTextColor(getColor(if (isOn) R.color.status_on_text else R.color.status_off_text))
    }

    /** True if this app's accessibility service is currently enabled. */
    fun isAccessibilityServiceEnabled(): Boolean {
        // flattenToString gives the package/class form, which is how entries appear in the enabled
        // services setting.
        val ownComponent = ComponentName(this, AppMonitorService::class.java).flattenToString()
        // The setting is null when no accessibility service has been enabled, which counts as not
        // enabled.
        val enabledServices = Settings.Secure.getString(
            contentResolver,
            Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
        ) ?: return false
        // The setting is a colon-separated list; each entry is compared in turn against this app's
        // component.
        val splitter = TextUtils.SimpleStringSplitter(':')
        splitter.setString(enabledServices)
        for (service in splitter) {
            // The comparison ignores case, so a differently cased entry still matches.
            if (service.equals(ownComponent, ignoreCase = true)) return true
        }
        return false
    }

    fun openAppSettings() {
        try {
            // Opens this app's details page in system settings.
            startActivity(
                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    .setData(Uri.parse("package:$packageName")),
            )
        } catch (e: Exception) {
        }
    }

    fun showInfoDialog(@androidx.annotation.StringRes title: Int, @androidx.annotation.StringRes message: Int) {
        MaterialAlertDialogBuilder(this)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(R.string.ok, null)
            .show()
    }
}

/** The phrase last saved on the settings screen, or an empty string when none was saved. */
fun savedInputText(context: Context): String = ViewFinder.getPrefs(context).getString("pause_phrase", "") ?: ""

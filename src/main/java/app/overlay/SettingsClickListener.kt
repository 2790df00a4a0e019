package app.overlay

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import com.valvitor.pause.AppsActivity
import com.valvitor.pause.MainActivity
import com.valvitor.pause.StatsActivity
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.util.Locale

// Handles the settings screen's buttons; kind selects which one.
class SettingsClickListener(val activity: MainActivity, val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            0 -> {
                // Without the accessibility service, the tap changes nothing: the switch, the
                // stored flag and the status text all stay as they are.
                if (activity.isAccessibilityServiceEnabled()) {
                    // The switch is flipped in code and the same value is stored under
                    // global_enabled, so the switch and the preference stay in step.
                    val newEnabled = !activity.binding.globalSwitch.isChecked
                    activity.binding.globalSwitch.isChecked = newEnabled
                    activity.getSharedPreferences("pause_prefs", 0).edit().putBoolean("global_enabled", newEnabled).apply()
                    activity.binding.globalStatusText.text = activity.getString(if (newEnabled) 2131689569 else 2131689568)
                }
                return
            }
            1 -> {
                // Locale.ROOT keeps the lowercase match independent of the device language; any
                // maker not listed gets the generic message.
                val lowerCase = Build.MANUFACTURER.lowercase(Locale.ROOT)
                // Vendor-specific battery instructions
                val message = when (lowerCase) {
                    "xiaomi", "redmi", "poco" -> 2131689512
                    "huawei", "honor" -> 2131689507
                    "samsung" -> 2131689509
                    "oneplus", "oppo", "realme" -> 2131689508
                    "vivo", "iqoo" -> 2131689511
                    else -> 2131689506
                }
                // The positive button only closes the dialog; the neutral and negative buttons
                // hand off to DialogClickListener kinds 0 and 1.
                MaterialAlertDialogBuilder(activity)
                    .setTitle(2131689510)
                    .setMessage(message)
                    .setPositiveButton(2131689542, null as DialogInterface.OnClickListener?)
                    .setNeutralButton(2131689516, DialogClickListener(activity, 0))
                    .setNegativeButton(2131689513, DialogClickListener(activity, 1))
                    .create().show()
                return
            }
            2 -> {
                activity.startActivity(Intent(activity, StatsActivity::class.java))
                return
            }
            3 -> {
                activity.startActivity(Intent(activity, AppsActivity::class.java))
                return
            }
            4 -> {
                activity.showInfoDialog(2131689687, 2131689545)
                return
            }
            5 -> {
                activity.showInfoDialog(2131689685, 2131689544)
                return
            }
            6 -> {
                // duration_mode is stored as the string random or fixed, not a boolean, and the
                // visibility update uses the new state.
                val newRandom = !activity.binding.randomDurationSwitch.isChecked
                activity.binding.randomDurationSwitch.isChecked = newRandom
                val mode = if (newRandom) "random" else "fixed"
                activity.getSharedPreferences("pause_prefs", 0).edit().putString("duration_mode", mode).apply()
                activity.updateDurationVisibility(newRandom)
                return
            }
            7 -> {
                val newShowTimer = !activity.binding.showTimerSwitch.isChecked
                activity.binding.showTimerSwitch.isChecked = newShowTimer
                activity.getSharedPreferences("pause_prefs", 0).edit().putBoolean("show_timer", newShowTimer).apply()
                return
            }
            8 -> {
                // Null text is saved as an empty phrase rather than leaving the old phrase in
                // place.
                val phrase = activity.binding.customTextInput.text?.toString() ?: ""
                activity.getSharedPreferences("pause_prefs", 0).edit().putString("pause_phrase", phrase).apply()
                // Dropping focus and hiding the keyboard ends editing once the phrase is saved.
                activity.binding.customTextInput.clearFocus()
                val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(activity.binding.customTextInput.windowToken, 0)
                Toast.makeText(activity, 2131689592, Toast.LENGTH_SHORT).show()
                return
            }
            9 -> {
                val newPauseAgain = !activity.binding.pauseAgainSwitch.isChecked
                activity.binding.pauseAgainSwitch.isChecked = newPauseAgain
                activity.getSharedPreferences("pause_prefs", 0).edit().putBoolean("pause_again", newPauseAgain).apply()
                return
            }
            10 -> {
                activity.startActivity(Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS))
                return
            }
            11 -> {
                activity.showInfoDialog(2131689500, 2131689499)
                return
            }
            else -> {
                // Ask directly, fall back to the optimization list, then to the app's settings page
                try {
                    // The package URI aims the request at this app; any exception, not only a
                    // missing handler, moves on to the next step.
                    activity.startActivity(Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS).setData(Uri.parse("package:" + activity.packageName)))
                } catch (_: Exception) {
                    try {
                        activity.startActivity(Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS))
                    } catch (_: Exception) {
                        // Reached only when both settings intents throw.
                        activity.openAppSettings()
                    }
                }
                return
            }
        }
    }
}

/*
 * Maps a click to one settings action, chosen by the kind given at construction, so each action
 * needs its own instance. Toggle kinds read the switch's current checked state, invert it, set it
 * back, and store the new value in the private "pause_prefs" preferences with apply. Other kinds
 * open activities, info dialogs or system settings screens. Battery help picks its message from
 * the device manufacturer, and the last branch tries three battery-optimization screens in turn.
 */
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
import com.valvitor.pause.R
import com.valvitor.pause.StatsActivity
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.util.Locale

// Handles the settings screen's buttons; kind selects which one.
class SettingsClickListener(val activity: MainActivity, val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            0 -> {
                // The global switch changes only while the accessibility service is enabled;
                // otherwise the click does nothing at all.
                if (activity.isAccessibilityServiceEnabled()) {
                    val newEnabled = !activity.binding.globalSwitch.isChecked
                    activity.binding.globalSwitch.isChecked = newEnabled
                    // The switch, the stored global_enabled flag and the status text are all set
                    // from the same newEnabled value, so they stay in step.
                    activity.getSharedPreferences("pause_prefs", Context.MODE_PRIVATE).edit().putBoolean("global_enabled", newEnabled).apply()
                    activity.binding.globalStatusText.text = activity.getString(if (newEnabled) R.string.global_status_on else R.string.global_status_paused)
                }
                return
            }
            1 -> {
                // Locale.ROOT keeps the lower-casing independent of the user's language rules, so
                // the literal names below match reliably.
                val lowerCase = Build.MANUFACTURER.lowercase(Locale.ROOT)
                // Vendor-specific battery instructions
                val message = when (lowerCase) {
                    "xiaomi", "redmi", "poco" -> R.string.battery_help_xiaomi
                    "huawei", "honor" -> R.string.battery_help_huawei
                    "samsung" -> R.string.battery_help_samsung
                    "oneplus", "oppo", "realme" -> R.string.battery_help_oneplus
                    "vivo", "iqoo" -> R.string.battery_help_vivo
                    else -> R.string.battery_help_generic
                }
                // The positive button only closes the dialog, while the neutral and negative
                // buttons hand off to DialogClickListener kinds 0 and 1.
                MaterialAlertDialogBuilder(activity)
                    .setTitle(R.string.battery_dialog_title)
                    .setMessage(message)
                    .setPositiveButton(R.string.ok, null as DialogInterface.OnClickListener?)
                    .setNeutralButton(R.string.battery_app_settings, DialogClickListener(activity, 0))
                    .setNegativeButton(R.string.battery_help_page, DialogClickListener(activity, 1))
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
                activity.showInfoDialog(R.string.help_title, R.string.help_message)
                return
            }
            5 -> {
                activity.showInfoDialog(R.string.allow_info_title, R.string.allow_info_message)
                return
            }
            6 -> {
                // The duration mode is stored as the string "random" or "fixed" rather than a
                // boolean. The new state is then passed to updateDurationVisibility.
                val newRandom = !activity.binding.randomDurationSwitch.isChecked
                activity.binding.randomDurationSwitch.isChecked = newRandom
                val mode = if (newRandom) "random" else "fixed"
                activity.getSharedPreferences("pause_prefs", Context.MODE_PRIVATE).edit().putString("duration_mode", mode).apply()
                activity.updateDurationVisibility(newRandom)
                return
            }
            7 -> {
                val newShowTimer = !activity.binding.showTimerSwitch.isChecked
                activity.binding.showTimerSwitch.isChecked = newShowTimer
                activity.getSharedPreferences("pause_prefs", Context.MODE_PRIVATE).edit().putBoolean("show_timer", newShowTimer).apply()
                return
            }
            8 -> {
                // A null editor text is saved as an empty phrase rather than skipped, so saving an
                // empty field overwrites any earlier phrase.
                val phrase = activity.binding.customTextInput.text?.toString() ?: ""
                activity.getSharedPreferences("pause_prefs", Context.MODE_PRIVATE).edit().putString("pause_phrase", phrase).apply()
                // Clearing focus and hiding the soft keyboard by the field's window token closes
                // input after the save, and the toast confirms it.
                activity.binding.customTextInput.clearFocus()
                val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(activity.binding.customTextInput.windowToken, 0)
                Toast.makeText(activity, R.string.phrase_saved, Toast.LENGTH_SHORT).show()
                return
            }
            9 -> {
                val newPauseAgain = !activity.binding.pauseAgainSwitch.isChecked
                activity.binding.pauseAgainSwitch.isChecked = newPauseAgain
                activity.getSharedPreferences("pause_prefs", Context.MODE_PRIVATE).edit().putBoolean("pause_again", newPauseAgain).apply()
                return
            }
            10 -> {
                // Opens the system accessibility list, where the service that kind 0 checks for
                // can be turned on.
                activity.startActivity(Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS))
                return
            }
            11 -> {
                activity.showInfoDialog(R.string.accessibility_info_title, R.string.accessibility_info_message)
                return
            }
            else -> {
                // Ask directly, fall back to the optimization list, then to the app's settings page
                try {
                    // The direct request names this app through a package: URI. If starting it
                    // throws, for instance ActivityNotFoundException, the general optimization
                    // list is tried next.
                    activity.startActivity(Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS).setData(Uri.parse("package:" + activity.packageName)))
                } catch (_: Exception) {
                    try {
                        activity.startActivity(Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS))
                    } catch (_: Exception) {
                        // openAppSettings is the last resort and sits outside any try, so an
                        // exception from it propagates to the caller.
                        activity.openAppSettings()
                    }
                }
                return
            }
        }
    }
}

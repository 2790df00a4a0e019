/*
 * Keeps a countdown view, inflated under the Pause theme, together with the window manager that
 * shows it. It takes the view down in two stages: hide stops any countdown and animates the top
 * bar away, and the animation's end action calls dismiss to detach the root view. The hiding and
 * removed flags each let their stage run at most once.
 */
package app.overlay

import android.content.Context
import android.os.CountDownTimer
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.WindowManager
import databinding.CountdownBinding
import com.valvitor.pause.AppMonitorService
import com.valvitor.pause.R

class PauseOverlay(
    service: AppMonitorService,
    appLabel: String,
    attemptCount: Int,
    lastOpenTime: Long?,
    @JvmField val seconds: Int,
    phrase: String,
    showTimer: Boolean,
    pauseAgain: Boolean,
    @JvmField val onConfirm: AppBlockTask,
    @JvmField val onCancel: AppBlockTask
) {
    @JvmField val windowManager: WindowManager = service.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    var removed = false
    @JvmField var showing = false
    @JvmField var countDownTimer: CountDownTimer? = null
    var hiding = false
    @JvmField val binding: CountdownBinding

    init {
        val context = ContextThemeWrapper(service, R.style.Theme_Pause)
        binding = CountdownBinding.inflate(LayoutInflater.from(context))
    }

    // Runs the callback once, then slides the panel down by its own height and removes the overlay.
    @JvmOverloads fun hide(callback: () -> Unit = {}) {
        // hiding is never reset, so every later hide call is skipped, including its callback.
        if (hiding) return
        hiding = true
        callback.invoke()
        countDownTimer?.cancel()
        binding.topBar.animate().translationY(binding.topBar.height.toFloat()).setDuration(360L).withEndAction(object : Runnable {
            override fun run() {
                dismiss()
            }
        }).start()
    }

    fun dismiss() {
        if (removed) return
        removed = true
        showing = false
        // Swallowing the exception lets dismiss finish even if the view was never attached or has
        // already been removed.
        try { windowManager.removeView(binding.root) } catch (ignore: Exception) {}
    }

    companion object {
        /**
         * Truncates to the largest whole unit that fits. For example, 5,400,000 ms is 5400 s,
         * which is under 86400 but not under 3600, so the result is 5400 / 3600 = "1h".
         */
        @JvmStatic fun formatDuration(ms: Long): String {
            val s = ms / 1000L
            return when {
                s < 60L -> "${s}s"
                s < 3600L -> "${s / 60L}m"
                s < 86400L -> "${s / 3600L}h"
                else -> "${s / 86400L}d"
            }
        }
    }
}

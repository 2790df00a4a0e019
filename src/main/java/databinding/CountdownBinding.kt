/*
 * Pause overlay binding. Each view is fetched from the given root by id when the object is built
 * and exposed as a public field through @JvmField. inflate builds the root with no parent, so the
 * caller must attach it to a window or container itself.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.google.android.material.button.MaterialButton
import com.valvitor.pause.R

/** Views of the pause overlay (layout countdown); a missing view fails on inflate. */
class CountdownBinding(@JvmField val root: View) {
    @JvmField val topBar: View = root.findViewById(R.id.top_bar)!!
    @JvmField val contentView: View = root.findViewById(R.id.content_view)!!
    @JvmField val titleText: TextView = root.findViewById(R.id.title_text)!!
    @JvmField val attemptsText: TextView = root.findViewById(R.id.attempts_text)!!
    @JvmField val pulseView: View = root.findViewById(R.id.pulse_view)!!
    @JvmField val countdownText: TextView = root.findViewById(R.id.countdown_text)!!
    @JvmField val timerText: TextView = root.findViewById(R.id.timer_text)!!
    @JvmField val messageText: TextView = root.findViewById(R.id.message_text)!!
    @JvmField val finishView: View = root.findViewById(R.id.finish_view)!!
    @JvmField val primaryButton: MaterialButton = root.findViewById(R.id.primary_button)!!
    @JvmField val secondaryButton: MaterialButton = root.findViewById(R.id.secondary_button)!!

    companion object {
        /**
         * Gives Java a static entry point, so callers write CountdownBinding.inflate(inflater)
         * without the Companion.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater) = CountdownBinding(inflater.inflate(R.layout.countdown, null, false))
    }
}

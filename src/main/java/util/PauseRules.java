/*
 * Static reads of pause_prefs through ViewFinder.getPrefs. Each call reads the current stored
 * values, so a changed setting takes effect on the next pause without any reload step.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;

import com.valvitor.pause.MainActivityKt;
import com.valvitor.pause.R;

import java.util.Set;

import kotlin.text.StringsKt;

/**
 * The pause rules the service reads from the settings: which packages are blocked, how long a
 * pause lasts and what it says.
 */
public final class PauseRules {
    /** True when the package is in "blocked_packages". */
    public static boolean isBlocked(Context context, String packageName) {
        Set<String> blocked = ViewFinder.getPrefs(context).getStringSet("blocked_packages", null);
        return blocked != null && blocked.contains(packageName);
    }

    /**
     * Pause length in seconds: "pause_seconds" in the fixed mode, otherwise a random whole number
     * from "duration_min" to "duration_max", each bounded to 3..60 like the settings screen.
     */
    public static int pauseSeconds(Context context) {
        SharedPreferences prefs = ViewFinder.getPrefs(context);
        // Any mode other than "fixed", including an unknown value, takes the random path below.
        if ("fixed".equals(prefs.getString("duration_mode", "fixed"))) {
            return ViewFinder.clamp(prefs.getInt("pause_seconds", 10), 3, 60);
        }
        int min = ViewFinder.clamp(prefs.getInt("duration_min", 5), 3, 60);
        // max is raised to min when it is stored lower, so min 12 with max 2 gives the range
        // 12..12 and a pause of exactly 12 seconds.
        int max = Math.max(min, ViewFinder.clamp(prefs.getInt("duration_max", 20), 3, 60));
        IntRange range = new IntRange(min, max, 1);
        // The random's upper bound is exclusive, so one past the last value is passed.
        return new PlatformThreadLocalRandom().nextInt(range.first, range.last + 1);
    }

    /** The saved phrase, or the default message while none is saved. */
    public static String pauseMessage(Context context) {
        // isBlank treats whitespace-only text as unsaved too, so a phrase of only spaces still
        // shows the default message.
        String phrase = MainActivityKt.savedInputText(context);
        return StringsKt.isBlank(phrase) ? context.getString(R.string.default_pause_message) : phrase;
    }
}

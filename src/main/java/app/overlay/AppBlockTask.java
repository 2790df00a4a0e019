/*
 * Runs when a pause screen for one package ends, with kind choosing the outcome. Kind 0 bumps the
 * "so_" counter, stores the time under "slo_", records usage, then lets the package run freely for
 * allow_minutes by putting an expiry time into the service's pauseUntil map and scheduling the
 * next pause. Any other kind bumps the "sc_" counter, adds the current time to a stored
 * comma-separated list of timestamps trimmed to the last 24 hours, records usage and sends the
 * user to the home screen. Both branches clear the service's overlay field.
 */
package app.overlay;

import android.content.Context;
import android.content.SharedPreferences;

import com.valvitor.pause.AppMonitorService;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;
import kotlin.text.StringsKt;
import kotlin.collections.CollectionsKt;
import util.ViewFinder;

import java.util.ArrayList;
import java.util.HashMap;

public final class AppBlockTask extends Lambda implements Function0 {
    public final AppMonitorService service;
    public final String packageName;
    /**
     * shownAt and seconds are not read here except to be passed unchanged to recordUsage in both
     * branches.
     */
    public final long shownAt;
    public final int seconds;
    public final int kind;

    public AppBlockTask(AppMonitorService service, String packageName, long shownAt, int seconds, int kind) {
        super(0);
        this.kind = kind;
        this.service = service;
        this.packageName = packageName;
        this.shownAt = shownAt;
        this.seconds = seconds;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0: {
                AppMonitorService self = this.service;

                ViewFinder.incrementStat(self, "so_", packageName);
                SharedPreferences prefs = ViewFinder.getPrefs(self);
                prefs.edit().putLong("slo_".concat(packageName), System.currentTimeMillis()).apply();
                AppMonitorService.recordUsage(self, packageName, shownAt, seconds);

                HashMap pauseMap = self.pauseUntil;
                long now = System.currentTimeMillis();

                SharedPreferences mainPrefs = self.getSharedPreferences("pause_prefs", Context.MODE_PRIVATE);

                // Default 15 when unset; clamp bounds it to 1..60, so the default gives until =
                // now + 15 * 60000 = now + 900,000 ms.
                int allowMinutes = mainPrefs.getInt("allow_minutes", 15);
                allowMinutes = ViewFinder.clamp(allowMinutes, 1, 60);

                long until = now + (long) allowMinutes * 60000L;
                pauseMap.put(packageName, until);
                // Called after the expiry time is stored, so the scheduled step can see the new
                // pauseUntil entry.
                self.schedulePauseAgain(packageName);
                self.overlay = null;
                return Unit.INSTANCE;
            }
            default: {
                AppMonitorService self = this.service;

                ViewFinder.incrementStat(self, "sc_", packageName);
                long now = System.currentTimeMillis();
                String cancelsKey = "cancels24_".concat(packageName);

                SharedPreferences mainPrefs = ViewFinder.getPrefs(self);
                String raw = mainPrefs.getString(cancelsKey, "");
                // Falls back to an empty string if the stored value is null.
                String cancelList = raw != null ? raw : "";

                // An empty string splits into one empty piece, which toLongOrNull rejects, so no
                // stored list yields no timestamps; any other non-numeric piece is dropped the
                // same way.
                Iterable parts = StringsKt.split(cancelList, new char[]{','}, false, 0);
                ArrayList result = new ArrayList();

                for (String entry : (Iterable<String>) parts) {
                    Long value = StringsKt.toLongOrNull(entry);
                    if (value != null) {
                        result.add(value);
                    }
                }

                ArrayList recent = new ArrayList();

                // keep only the cancels of the last 24 hours
                for (Object ts : (Iterable<Long>) result) {
                    // Example: an entry 25 hours old differs by 90,000,000 ms, which is not under
                    // 86,400,000, so it is dropped.
                    if (now - ((Number) ts).longValue() < 86400000L) {
                        recent.add(ts);
                    }
                }

                ArrayList updated = new ArrayList(recent);
                // Appended after the kept entries, so the stored list stays in the order the times
                // were added.
                updated.add(now);

                SharedPreferences updatedPrefs = ViewFinder.getPrefs(self);
                // A limit of -1 means no truncation, so the "..." marker is never used; for
                // example [1000, 2000] is stored as "1000,2000".
                String joined = CollectionsKt.joinToString(updated, ",", "", "", -1, "...", null);
                updatedPrefs.edit().putString(cancelsKey, joined).apply();

                AppMonitorService.recordUsage(self, packageName, shownAt, seconds);
                self.overlay = null;
                // Uses the accessibility service's global home action to leave the app.
                self.performGlobalAction(AppMonitorService.GLOBAL_ACTION_HOME);
                return Unit.INSTANCE;
            }
        }
    }
}

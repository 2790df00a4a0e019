/*
 * Watches window changes as an accessibility service and covers apps that PauseRules marks blocked
 * with a full-screen pause overlay that counts down. Window-state events are debounced through
 * scheduleCheck onto a main-looper handler, where queued actions decide what is in front;
 * handleForegroundChange decides whether to show the overlay, and recheckForeground decides
 * whether to take it down. The fields overlay, lastPackage, pendingCheck and pendingPause are
 * shared by every path and say what is shown, what was last handled and what is queued. When
 * pause-again is on, the pauseUntil times drive a second, later overlay for an app that is still
 * open. Overlays and queued work are torn down on unbind and on destroy.
 */
package com.valvitor.pause;

import android.accessibilityservice.AccessibilityService;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityWindowInfo;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;
import kotlin.text.StringsKt;

import app.overlay.HandlerCallback;
import app.overlay.PauseAgainRetry;
import app.overlay.ScreenReceiver;
import app.overlay.WindowFilter;
import app.overlay.ServiceTask;
import app.overlay.ServiceAction;
import app.overlay.AppBlockTask;
import app.overlay.ButtonClickListener;
import app.overlay.BackKeyListener;
import app.overlay.PauseOverlay;
import app.overlay.StartAnimationTask;

import databinding.CountdownBinding;

import util.PauseRules;
import util.ViewFinder;

public final class AppMonitorService extends AccessibilityService {
    /**
     * The overlay now on screen, or null; callers check its showing flag before adding another,
     * and every teardown path sets it back to null.
     */
    public PauseOverlay overlay;
    /**
     * Package last accepted as foreground; a repeat event for it skips the pause flow, so it is
     * cleared whenever the overlay closes or a home launcher comes forward, letting the next open
     * be handled again.
     */
    public String lastPackage;
    public Long lastTimestamp;
    /**
     * The one queued pause-again runnable, kept so cancelPendingPause can remove it from the
     * handler.
     */
    public Runnable pendingPause;
    /**
     * Besides allowing removal, a non-null value tells onAccessibilityEvent that a check is
     * already queued.
     */
    public HandlerCallback pendingCheck;
    /**
     * elapsedRealtime of the last home-launcher query; 0 means no query has run yet and forces
     * one.
     */
    public long lastQueryTime;
    /**
     * Lets onServiceConnected register screenReceiver once and lets onDestroy unregister it only
     * if it was registered.
     */
    public boolean receiverRegistered;
    /**
     * Wall-clock millis per package before which no pause is shown; a missing entry reads as 0,
     * which means the package is not held back.
     */
    public final HashMap<String, Long> pauseUntil = new HashMap<>();
    /**
     * Every delayed check and retry is posted here, so it runs on the main thread, where the
     * overlay views are also changed.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set to 250 ms by the constructor; the base delay for debounced checks and retries.
     */
    public final long checkDelay;
    /**
     * Together with the retry count, sets how far the wait in handleForegroundChange is doubled.
     */
    public final int backoffShift;
    public final long attemptWindow;
    public Set homePackages;
    /**
     * Home-launcher results are reused for 30 s before getHomePackages queries again.
     */
    public final long homeCacheMillis;
    /**
     * KeyguardManager supplied lazily by ServiceAction; callers cast its value to KeyguardManager.
     */
    public final Lazy keyguardProvider;
    /**
     * Receiver for screen off, screen on and user-present broadcasts, registered in
     * onServiceConnected.
     */
    public final ScreenReceiver screenReceiver;

    public AppMonitorService() {
        checkDelay = 250L;
        backoffShift = 2;
        attemptWindow = 180000L;
        homePackages = SetsKt.emptySet();
        homeCacheMillis = 30000L;
        // The keyguard lookup is wrapped in lazy so it is only built on first use.
        ServiceAction keyguardLookup = new ServiceAction(this, 0);
        keyguardProvider = LazyKt.lazy(keyguardLookup);
        screenReceiver = new ScreenReceiver(1, this);
    }

    // Hides the overlay once another app is in front, otherwise checks again while retries remain.
    public static final void recheckForeground(AppMonitorService service, int retries) {
        PauseOverlay current = service.overlay;
        if (current != null && current.showing) {
            String foreground = service.getForegroundPackage();
            // A null package, an ignored package or the same blocked app all mean the user has not
            // moved on yet, so another check is queued while retries remain; with none left the
            // overlay simply stays up.
            if (foreground == null || service.isIgnoredPackage(foreground) || foreground.equals(service.lastPackage)) {
                if (retries > 0) {
                    scheduleCheck(service, new ServiceTask(service, retries, 0));
                }
            } else {
                // Drop any queued check, stop the countdown and remove the view; clearing
                // lastPackage makes the next open of the blocked app count as a new visit.
                service.cancelPendingCheck();
                PauseOverlay shown = service.overlay;
                if (shown != null) {
                    CountDownTimer timer = shown.countDownTimer;
                    if (timer != null) {
                        timer.cancel();
                    }
                    shown.hide();
                }
                service.overlay = null;
                service.lastPackage = null;
            }
        }
    }

    /**
     * Adds time spent in a package to a running total in pause_prefs, capped at the limit. For
     * example, started 90 s ago with a 60 s limit gives min(90000, 60000) = 60000 ms added. Zero
     * or negative elapsed time writes nothing. The multiply uses a long, so large limits do not
     * overflow int.
     */
    public static final void recordUsage(AppMonitorService service, String packageName, long startElapsed, int limitSeconds) {
        long usedMillis = Math.min(SystemClock.elapsedRealtime() - startElapsed, limitSeconds * 1000L);
        if (usedMillis > 0L) {
            String key = "bms_".concat(packageName);
            SharedPreferences prefs = service.getSharedPreferences("pause_prefs", Context.MODE_PRIVATE);
            Set emptySet = SetsKt.emptySet();
            Set<String> stringSet = prefs.getStringSet("stat_packages", emptySet);
            Set stored = stringSet != null ? CollectionsKt.toSet(stringSet) : emptySet;
            // The set from getStringSet must not be changed in place, so it is copied before the
            // package is added.
            Set statPackages = new LinkedHashSet<>(stored);
            statPackages.add(packageName);
            SharedPreferences editPrefs = service.getSharedPreferences("pause_prefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = editPrefs.edit();
            SharedPreferences readPrefs = service.getSharedPreferences("pause_prefs", Context.MODE_PRIVATE);
            // The new total is the stored bms_ value plus usedMillis, written in the same apply as
            // the updated package set.
            editor.putLong(key, readPrefs.getLong(key, 0L) + usedMillis).putStringSet("stat_packages", statPackages).apply();
        }
    }

    /**
     * Each call replaces any queued check, so a burst of events yields one run checkDelay (250 ms)
     * after the last event.
     */
    public static void scheduleCheck(AppMonitorService service, Function0 action) {
        long delay = service.checkDelay;
        // Only one check is ever queued; pendingCheck keeps it so it can be removed.
        service.cancelPendingCheck();
        HandlerCallback task = service.pendingCheck = new HandlerCallback(service, action);
        service.handler.postDelayed(task, delay);
    }

    /**
     * getWindows may return null, which becomes an empty list; the filter is lazy and runs only as
     * callers iterate.
     */
    public final Sequence windowSequence() {
        List<AccessibilityWindowInfo> windows = getWindows();
        List list = windows == null ? CollectionsKt.emptyList() : windows;
        Sequence source = CollectionsKt.asSequence(list);
        WindowFilter filter = WindowFilter.applicationWindowFilter;
        return SequencesKt.filter(source, filter);
    }

    /**
     * Any earlier pause-again is dropped first, so at most one is queued; nothing is queued when
     * the pause_again pref is off or the package has no pauseUntil entry.
     */
    public final void schedulePauseAgain(String packageName) {
        cancelPendingPause();
        SharedPreferences prefs = getSharedPreferences("pause_prefs", Context.MODE_PRIVATE);
        if (!prefs.getBoolean("pause_again", false)) {
            return;
        }
        Long until = pauseUntil.get(packageName);
        if (until == null) {
            return;
        }
        long untilMillis = until.longValue();
        Runnable task = pendingPause = new HandlerCallback(this, 3, packageName);
        Handler mainHandler = handler;
        // Delay is counted to the pauseUntil time, for example 5000 ms ahead gives a 5000 ms post;
        // a time already past is clamped to 0, so the task runs on the next loop.
        long remaining = untilMillis - System.currentTimeMillis();
        mainHandler.postDelayed(task, remaining < 0L ? 0L : remaining);
    }

    /**
     * Removes the queued runnable if there is one, then clears the field either way.
     */
    public final void cancelPendingPause() {
        Runnable pending = pendingPause;
        if (pending != null) {
            handler.removeCallbacks(pending);
        }
        pendingPause = null;
    }

    /**
     * Same as cancelPendingPause but for the debounced foreground check.
     */
    public final void cancelPendingCheck() {
        HandlerCallback pending = pendingCheck;
        if (pending != null) {
            handler.removeCallbacks(pending);
        }
        pendingCheck = null;
    }

    /**
     * Main decision for a window change: it finds the app in front, confirms that a blocked app
     * was really left, and shows the overlay for a newly opened blocked app. Nothing happens while
     * the keyguard is locked or the global_enabled pref is off.
     */
    public final void handleForegroundChange(int retries) {
        if (((KeyguardManager) keyguardProvider.getValue()).isKeyguardLocked()) {
            return;
        }
        if (!ViewFinder.getPrefs(this).getBoolean("global_enabled", true)) {
            return;
        }
        AccessibilityNodeInfo rootInActiveWindow = getRootInActiveWindow();
        if (rootInActiveWindow != null) {
            CharSequence packageName = rootInActiveWindow.getPackageName();
            if (packageName != null) {
                String foreground = packageName.toString();
                if (foreground != null) {
                    if (isIgnoredPackage(foreground)) {
                        return;
                    }
                    // Same app as before: no new overlay, but a blocked app gets its pause-again
                    // timer queued again.
                    if (foreground.equals(lastPackage)) {
                        if (PauseRules.isBlocked(this, foreground)) {
                            schedulePauseAgain(foreground);
                        }
                        return;
                    }
                    String previous = lastPackage;
                    // Moving from a blocked app to an unblocked one may be a transient window, so
                    // the blocked app must be confirmed gone before lastPackage changes.
                    if (previous != null && PauseRules.isBlocked(this, previous) && !PauseRules.isBlocked(this, foreground)) {
                        // Wait longer with each retry before deciding the previous app was left.
                        long factor = 1L << this.backoffShift - retries + 1;
                        long delay = this.checkDelay * factor;
                        // While the previous app still has an app window the check is queued
                        // again; once retries are used up it returns without changing lastPackage.
                        boolean stillVisible = isPackageInWindows(previous);
                        Handler mainHandler = handler;
                        if (stillVisible) {
                            if (retries > 0) {
                                ServiceTask task = new ServiceTask(this, retries, 1);
                                cancelPendingCheck();
                                mainHandler.postDelayed(pendingCheck = new HandlerCallback(this, task), delay);
                            }
                            return;
                        }
                        // A window whose root is still null may not have loaded, so it is checked
                        // again later; with no retries left this falls through and the switch is
                        // accepted.
                        if (retries > 0) {
                            Sequence windows = windowSequence();
                            Iterator iterator = windows.iterator();
                            while (iterator.hasNext()) {
                                if (((AccessibilityWindowInfo) iterator.next()).getRoot() == null) {
                                    ServiceTask task = new ServiceTask(this, retries, 2);
                                    cancelPendingCheck();
                                    mainHandler.postDelayed(pendingCheck = new HandlerCallback(this, task), delay);
                                    return;
                                }
                            }
                        }
                    }
                    // Recorded before the blocked checks, so a repeat event for this package takes
                    // the early return above.
                    lastPackage = foreground;
                    PauseOverlay current = this.overlay;
                    if (current != null && current.showing) {
                        return;
                    }
                    if (!PauseRules.isBlocked(this, foreground)) {
                        return;
                    }
                    long now = System.currentTimeMillis();
                    Long until = pauseUntil.get(foreground);
                    // Still inside this app's pauseUntil window: no overlay now, only a
                    // pause-again timed for when the window ends.
                    if (now < (until == null ? Long.valueOf(0L) : until).longValue()) {
                        schedulePauseAgain(foreground);
                        return;
                    }
                    long lastOpen = ViewFinder.getPrefs(this).getLong("slo_".concat(foreground), 0L);
                    // A slo_ time of 0 or below means no previous open is known, passed on as
                    // null.
                    Long lastOpenTime = lastOpen <= 0L ? null : lastOpen;
                    long attemptTime = System.currentTimeMillis();
                    String attemptsKey = "attempts_".concat(foreground);
                    String stored = ViewFinder.getPrefs(this).getString(attemptsKey, "");
                    // Attempts are stored as comma-separated millis; parts that do not parse are
                    // dropped, so "1000,x,2000" gives [1000, 2000] and a missing entry gives none.
                    Iterable parts = StringsKt.split(stored != null ? stored : "", new char[]{','}, false, 0);
                    ArrayList attempts = new ArrayList<>();
                    for (String part : (Iterable<String>) parts) {
                        Long value = StringsKt.toLongOrNull(part);
                        if (value != null) {
                            attempts.add(value);
                        }
                    }
                    // Keep only the attempts from the last 24 hours.
                    ArrayList recentAttempts = new ArrayList<>();
                    for (Object attempt : attempts) {
                        // 86400000 ms is 24 h; an attempt made 25 h ago is dropped here.
                        if (attemptTime - ((Number) attempt).longValue() < 86400000L) {
                            recentAttempts.add(attempt);
                        }
                    }
                    ArrayList updatedAttempts = new ArrayList<>(recentAttempts);
                    // The current attempt is always added, so attemptCount is at least 1; two
                    // recent attempts plus this one gives 3.
                    updatedAttempts.add(Long.valueOf(attemptTime));
                    // Stored back with no limit on items, so the list is pruned to 24 h every time
                    // a pause is shown.
                    ViewFinder.getPrefs(this).edit().putString(attemptsKey, CollectionsKt.joinToString(updatedAttempts, ",", "", "", -1, "...", null)).apply();
                    int attemptCount = updatedAttempts.size();
                    ViewFinder.incrementStat(this, "si_", foreground);
                    // A first-time pause, so pauseAgain is false and the attempt count and
                    // last-open time are shown.
                    showPauseOverlay(foreground, attemptCount, lastOpenTime, PauseRules.pauseSeconds(this), PauseRules.pauseMessage(this),
                            ViewFinder.getPrefs(this).getBoolean("show_timer", false), false);
                }
            }
        }
    }

    /**
     * Windows with no root or no package name map to null and so never match a non-null target.
     */
    public final boolean isPackageInWindows(String target) {
        Sequence windows = windowSequence();
        Iterator iterator = windows.iterator();
        while (iterator.hasNext()) {
            AccessibilityNodeInfo root = ((AccessibilityWindowInfo) iterator.next()).getRoot();
            CharSequence packageName;
            String windowPackage;
            if (root != null && (packageName = root.getPackageName()) != null) {
                windowPackage = packageName.toString();
            } else {
                windowPackage = null;
            }
            if (Intrinsics.areEqual(windowPackage, target)) {
                return true;
            }
        }
        return false;
    }

    // This app, the system UI and the current keyboard never trigger a pause.
    public final boolean isIgnoredPackage(String packageName) {
        if (!packageName.equals(getPackageName()) && !packageName.equals("com.android.systemui") && !packageName.equals("android")) {
            // The current keyboard comes from the default_input_method secure setting.
            String inputMethod = Settings.Secure.getString(getContentResolver(), "default_input_method");
            boolean ignored = false;
            String inputPackage = null;
            if (inputMethod != null) {
                // The input method id has the form "package/service".
                int slashIndex = inputMethod.indexOf('/', 0);
                // For "com.example.kb/.Service" the package is "com.example.kb"; an id with no
                // slash is used whole, and an empty one means no keyboard is matched.
                if (slashIndex != -1) {
                    inputMethod = inputMethod.substring(0, slashIndex);
                }
                if (inputMethod.length() > 0) {
                    inputPackage = inputMethod;
                }
            }
            if (!packageName.equals(inputPackage)) {
                // Not this app, the system UI, android or the keyboard, so the package is not
                // ignored.
                return ignored;
            }
        }
        return true;
    }

    public final Set getHomePackages() {
        long elapsedRealtime = SystemClock.elapsedRealtime();
        long lastQuery = lastQueryTime;
        // The query runs on first use and then at most every 30 s: queried at 10000 ms elapsed and
        // asked again at 35000 reuses the set, while 40000 queries again. A launcher change inside
        // that window is not seen until then.
        if (lastQuery == 0L || elapsedRealtime - lastQuery >= homeCacheMillis) {
            lastQueryTime = elapsedRealtime;
            List<ResolveInfo> launchers = getPackageManager()
                    .queryIntentActivities(new Intent("android.intent.action.MAIN")
                    .addCategory("android.intent.category.HOME"), PackageManager.MATCH_DEFAULT_ONLY);
            ArrayList packages = new ArrayList<>();
            for (ResolveInfo info : launchers) {
                ActivityInfo activityInfo = info.activityInfo;
                String packageName;
                if (activityInfo != null) {
                    packageName = activityInfo.packageName;
                } else {
                    packageName = null;
                }
                // Entries with no activity info or package name are skipped rather than added as
                // null.
                if (packageName != null) {
                    packages.add(packageName);
                }
            }
            homePackages = CollectionsKt.toSet(packages);
        }
        return homePackages;
    }

    /**
     * Shows the pause-again overlay when its time arrives, but only while both pause_again and
     * global_enabled are on and the app is still blocked.
     */
    public final void onPauseAgain(String packageName, int retries) {
        // Cleared on entry, so each path below either leaves it null or points it at a new retry.
        pendingPause = null;
        if (ViewFinder.getPrefs(this).getBoolean("pause_again", false) && ViewFinder.getPrefs(this).getBoolean("global_enabled", true)) {
            if (!PauseRules.isBlocked(this, packageName)) {
                return;
            }
            long now = System.currentTimeMillis();
            Long until = pauseUntil.get(packageName);
            // If pauseUntil has moved further ahead, a new timer is queued for the later time
            // instead of pausing now.
            if (now < (until == null ? Long.valueOf(0L) : until).longValue()) {
                schedulePauseAgain(packageName);
                return;
            }
            PauseOverlay current = this.overlay;
            // Shown only with no overlay up and the keyguard unlocked, and only if the app is in
            // front or still has an app window.
            if ((current == null || !current.showing) && !((KeyguardManager) keyguardProvider.getValue()).isKeyguardLocked()
                    && (Intrinsics.areEqual(getForegroundPackage(), packageName) || isPackageInWindows(packageName))) {
                ViewFinder.incrementStat(this, "si_", packageName);
                // Pause-again overlays pass attemptCount 0 and no last-open time; the attempts
                // line is hidden for them anyway.
                showPauseOverlay(packageName, 0, null, PauseRules.pauseSeconds(this), PauseRules.pauseMessage(this),
                        ViewFinder.getPrefs(this).getBoolean("show_timer", false), true);
                return;
            }
            if (retries > 0) {
                // Otherwise it tries again after checkDelay; PauseAgainRetry receives the same
                // retry count, and with none left the pause is dropped.
                Runnable retry = pendingPause = new PauseAgainRetry(this, packageName, retries);
                handler.postDelayed(retry, checkDelay);
            }
        }
    }

    public final void showPauseOverlay(String packageName, int attemptCount, Long lastOpenTime, int seconds, String message,
            boolean showTimer, boolean pauseAgain) {
        // A queued pause-again is cancelled so it cannot fire while this overlay is up.
        cancelPendingPause();
        long shownAt = SystemClock.elapsedRealtime();
        String appLabel;
        try {
            PackageManager packageManager = getPackageManager();
            // If the label lookup throws, for example because the package is not found, the raw
            // package name is shown instead.
            appLabel = packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageName, 0)).toString();
        } catch (Exception ignored) {
            appLabel = packageName;
        }
        // Both actions get the package, the elapsedRealtime start time and the length in seconds;
        // they differ only in their last argument.
        AppBlockTask firstAction = new AppBlockTask(this, packageName, shownAt, seconds, 0);
        AppBlockTask secondAction = new AppBlockTask(this, packageName, shownAt, seconds, 1);
        PauseOverlay pauseOverlay = new PauseOverlay(this, appLabel, attemptCount, lastOpenTime, seconds, message, showTimer,
                pauseAgain, firstAction, secondAction);
        CountdownBinding binding = pauseOverlay.binding;
        Context context = binding.root.getContext();
        // Title, primary and secondary labels each use the again variant when pauseAgain is set.
        String title = context.getString(pauseAgain ? R.string.overlay_again_title : R.string.overlay_title, appLabel);
        binding.titleText.setText(title);
        String primaryLabel = context.getString(pauseAgain ? R.string.overlay_again_primary : R.string.overlay_primary);
        MaterialButton primaryButton = binding.primaryButton;
        primaryButton.setText(primaryLabel);
        String secondaryLabel = context.getString(pauseAgain ? R.string.overlay_again_secondary : R.string.overlay_secondary);
        MaterialButton secondaryButton = binding.secondaryButton;
        secondaryButton.setText(secondaryLabel);
        // Pause-again overlays hide the attempts line.
        int attemptsVisibility = pauseAgain ? View.GONE : View.VISIBLE;
        TextView attemptsText = binding.attemptsText;
        attemptsText.setVisibility(attemptsVisibility);
        Long sinceLastOpen = null;
        if (lastOpenTime != null) {
            long lastOpenMillis = lastOpenTime.longValue();
            long elapsed = System.currentTimeMillis() - lastOpenMillis;
            // A last-open time in the future, as after a clock change, gives a negative gap and is
            // treated as none.
            if (elapsed >= 0L) {
                sinceLastOpen = elapsed;
            }
        }
        // Four cases: last open known with 1 attempt shows only the time since then; known with 3
        // attempts shows both; unknown with 1 attempt shows the first-attempt text; unknown with 3
        // attempts shows the count.
        attemptsText.setText(sinceLastOpen != null && attemptCount <= 1
                ? context.getString(R.string.overlay_last_open, PauseOverlay.formatDuration(sinceLastOpen.longValue()))
                : sinceLastOpen != null
                ? context.getString(R.string.overlay_last_open_attempts, PauseOverlay.formatDuration(sinceLastOpen.longValue()), Integer.valueOf(attemptCount))
                : attemptCount <= 1 ? context.getString(R.string.overlay_first_attempt) : context.getString(R.string.overlay_attempts, Integer.valueOf(attemptCount)));
        String timerLabel = String.valueOf(seconds);
        TextView timerText = binding.timerText;
        timerText.setText(timerLabel);
        // The starting seconds are always written, but the timer is only visible when show_timer
        // is on.
        timerText.setVisibility(!showTimer ? View.GONE : View.VISIBLE);
        binding.messageText.setText(message);
        // The secondary button gets listener kind 0 and the primary kind 1.
        secondaryButton.setOnClickListener(new ButtonClickListener(pauseOverlay, 0));
        primaryButton.setOnClickListener(new ButtonClickListener(pauseOverlay, 1));
        View root = binding.root;
        // The root must be focusable in touch mode to receive key events, including back, which
        // goes to BackKeyListener.
        root.setFocusableInTouchMode(true);
        root.setOnKeyListener(new BackKeyListener(pauseOverlay));
        // Full screen, an accessibility overlay, no flags so it takes focus and keys, translucent,
        // pinned to the top.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY, 0, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP;
        // The view must be added before showing is set and focus is requested; focus needs an
        // attached window.
        pauseOverlay.windowManager.addView(root, params);
        pauseOverlay.showing = true;
        root.requestFocus();
        View contentView = binding.contentView;
        // Content starts fully transparent; StartAnimationTask is posted to the view, so it runs
        // on a later loop after the window is added.
        contentView.setAlpha(0.0F);
        contentView.post(new StartAnimationTask(pauseOverlay, 0));
        // Assigned last; until here the overlay field still holds its previous value.
        this.overlay = pauseOverlay;
    }

    /**
     * First non-null package name among the filtered windows, in getWindows order, or null when
     * there is none.
     */
    public final String getForegroundPackage() {
        Sequence windows = windowSequence();
        Sequence packages = SequencesKt.map(windows, WindowFilter.packageNameMapper);
        Sequence filtered = SequencesKt.filterNotNull(packages);
        Iterator iterator = filtered.iterator();
        return (String) (!iterator.hasNext() ? null : iterator.next());
    }

    @Override
    public final void onAccessibilityEvent(AccessibilityEvent event) {
        // Only window state changes are handled; other event types are ignored.
        if (event != null && event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
            CharSequence packageName = event.getPackageName();
            if (packageName != null) {
                String eventPackage = packageName.toString();
                if (eventPackage != null) {
                    // Events from this app, such as the overlay's own window, never start a check.
                    if (eventPackage.equals(getPackageName())) {
                        return;
                    }
                    PauseOverlay current = this.overlay;
                    if (current != null && current.showing) {
                        // A system window at least 60% of the display height counts as covering;
                        // on a 2400 px display that is 1440 px.
                        int heightPixels = getResources().getDisplayMetrics().heightPixels;
                        Rect rect = new Rect();
                        List<AccessibilityWindowInfo> windows = getWindows();
                        if (windows != null && !windows.isEmpty()) {
                            for (AccessibilityWindowInfo info : windows) {
                                // A tall system window covers the overlay: close it and go home.
                                if (info.getType() == AccessibilityWindowInfo.TYPE_SYSTEM) {
                                    info.getBoundsInScreen(rect);
                                    if (rect.height() >= heightPixels * 0.6) {
                                        cancelPendingCheck();
                                        PauseOverlay shown = this.overlay;
                                        if (shown != null) {
                                            CountDownTimer timer = shown.countDownTimer;
                                            if (timer != null) {
                                                timer.cancel();
                                            }
                                            shown.hide();
                                        }
                                        this.overlay = null;
                                        lastPackage = null;
                                        // After the overlay is removed, the user is sent to the
                                        // home screen rather than back into the blocked app.
                                        performGlobalAction(GLOBAL_ACTION_HOME);
                                        return;
                                    }
                                }
                            }
                        }
                        // While the overlay is up, only events from another non-ignored package
                        // matter.
                        if (!isIgnoredPackage(eventPackage) && !eventPackage.equals(lastPackage)) {
                            // A launcher event alone does not dismiss the overlay; the window list
                            // must also show another non-ignored app in front.
                            if (getHomePackages().contains(eventPackage)) {
                                String foreground = getForegroundPackage();
                                if (foreground != null && !isIgnoredPackage(foreground) && !foreground.equals(lastPackage)) {
                                    cancelPendingCheck();
                                    PauseOverlay shown = this.overlay;
                                    if (shown != null) {
                                        CountDownTimer timer = shown.countDownTimer;
                                        if (timer != null) {
                                            timer.cancel();
                                        }
                                        shown.hide();
                                    }
                                    this.overlay = null;
                                    lastPackage = null;
                                    return;
                                }
                            }
                            // Unlike scheduleCheck's usual replacement, an already queued check is
                            // kept, so steady events cannot keep pushing it back.
                            if (pendingCheck == null) {
                                scheduleCheck(this, new ServiceAction(this, 1));
                            }
                        }
                        // With an overlay showing, the general check below is never queued.
                        return;
                    }
                    // Returning to a home launcher forgets the last app, so reopening the same
                    // blocked app pauses it again.
                    if (!eventPackage.equals(lastPackage) && getHomePackages().contains(eventPackage)) {
                        lastPackage = null;
                    }
                    // Every other window change queues one debounced check.
                    scheduleCheck(this, new ServiceAction(this, 2));
                }
            }
        }
    }

    @Override
    public final void onDestroy() {
        // Queued checks and pause-again runs are removed before the service goes away, so none
        // runs afterwards.
        cancelPendingCheck();
        cancelPendingPause();
        if (receiverRegistered) {
            receiverRegistered = false;
            // The flag is cleared before unregistering, so a second call does not unregister
            // twice.
            unregisterReceiver(screenReceiver);
        }
        super.onDestroy();
    }

    @Override
    public final void onServiceConnected() {
        super.onServiceConnected();
        // onServiceConnected can run again on the same instance, so registration happens only
        // once.
        if (receiverRegistered) {
            return;
        }
        receiverRegistered = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.SCREEN_OFF");
        filter.addAction("android.intent.action.SCREEN_ON");
        filter.addAction("android.intent.action.USER_PRESENT");
        int sdkInt = Build.VERSION.SDK_INT;
        ScreenReceiver receiver = screenReceiver;
        if (sdkInt >= Build.VERSION_CODES.TIRAMISU) {
            // RECEIVER_NOT_EXPORTED keeps other apps from sending to this receiver; system screen
            // broadcasts still arrive.
            ContextCompat.registerReceiver(this, receiver, filter, null, null, ContextCompat.RECEIVER_NOT_EXPORTED);
        } else if (sdkInt >= Build.VERSION_CODES.O) {
            ContextCompat.registerReceiver(this, receiver, filter, null, null, ContextCompat.RECEIVER_NOT_EXPORTED);
        } else {
            ContextCompat.registerReceiver(this, receiver, filter, null, null, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    @Override
    public final boolean onUnbind(Intent intent) {
        // On unbind the queued work is dropped and any overlay is stopped and removed; the screen
        // receiver is left for onDestroy.
        cancelPendingCheck();
        cancelPendingPause();
        PauseOverlay current = this.overlay;
        if (current != null) {
            CountDownTimer timer = current.countDownTimer;
            if (timer != null) {
                timer.cancel();
            }
            current.hide();
        }
        this.overlay = null;
        return super.onUnbind(intent);
    }

    /**
     * Interruptions need no handling here; queued work and overlays are cleared in onUnbind and
     * onDestroy instead.
     */
    @Override
    public final void onInterrupt() {}
}

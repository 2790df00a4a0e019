/*
 * Robolectric tests of AppMonitorService driven through its accessibility entry points. Each test
 * puts a package in front with shadow windows, sends a window-state event, and advances the main
 * looper in 16 ms steps so that handler callbacks and animations run. setUp blocks one app with a
 * fixed 5 s pause, gives it a label, and registers a home activity for a separate launcher
 * package. Assertions read back the overlay's views, the counters and lists kept in pause_prefs,
 * and the global actions the shadow records.
 */
package com.valvitor.pause;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.app.KeyguardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityWindowInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import app.overlay.PauseOverlay;
import util.ViewFinder;

@RunWith(RobolectricTestRunner.class)
public class AppMonitorServiceTest {
    /**
     * APP is the only blocked package, OTHER stays unblocked, and LAUNCHER is registered below as
     * the home activity.
     */
    private static final String APP = "com.example.video";
    private static final String OTHER = "com.example.notes";
    private static final String LAUNCHER = "com.example.launcher";

    private ServiceController<AppMonitorService> controller;
    private AppMonitorService service;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // Frames run on the looper's clock, so the endless pulse does not move time on by itself.
        ShadowChoreographer.setPaused(true);
        controller = Robolectric.buildService(AppMonitorService.class).create();
        service = controller.get();
        service.onServiceConnected();
        prefs = ViewFinder.getPrefs(service);
        // commit writes synchronously, so these settings are in place before any test step sends
        // an event.
        prefs.edit().putStringSet("blocked_packages", Collections.singleton(APP)).putString("duration_mode", "fixed")
                .putInt("pause_seconds", 5).commit();
        PackageInfo info = new PackageInfo();
        info.packageName = APP;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = APP;
        info.applicationInfo.nonLocalizedLabel = "Video";
        // Installing the package with the label "Video" is what lets the overlay title read
        // "Opening Video".
        shadowOf(service.getPackageManager()).installPackage(info);
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = LAUNCHER;
        // Resolving CATEGORY_HOME to LAUNCHER lets launcher events be told apart, which
        // launcherEventHidesAtOnceWhenAnotherAppIsInFront relies on.
        shadowOf(service.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
    }

    private static AccessibilityNodeInfo node(String pkg) {
        AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain();
        node.setPackageName(pkg);
        return node;
    }

    /**
     * Builds a window of the given type whose root belongs to pkg and whose bounds run 1000 wide
     * and height tall from the top, so tests can size a system window against the screen.
     */
    private static AccessibilityWindowInfo window(String pkg, int type, int height) {
        AccessibilityWindowInfo window = AccessibilityWindowInfo.obtain();
        shadowOf(window).setType(type);
        shadowOf(window).setRoot(node(pkg));
        shadowOf(window).setBoundsInScreen(new Rect(0, 0, 1000, height));
        return window;
    }

    /** Puts pkg in front: the active window's root and the only application window. */
    private void front(String pkg, AccessibilityWindowInfo... more) {
        shadowOf(service).setRootInActiveWindow(node(pkg));
        List<AccessibilityWindowInfo> windows = new ArrayList<>(Arrays.asList(more));
        // Index 0 puts pkg's full-height application window first, with any extra windows after
        // it.
        windows.add(0, window(pkg, AccessibilityWindowInfo.TYPE_APPLICATION, 2000));
        shadowOf(service).setWindows(windows);
    }

    private void event(String pkg) {
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(pkg);
        service.onAccessibilityEvent(event);
    }

    /** Lets time pass frame by frame, as the paused Choreographer draws one frame an idle. */
    private static void idle(long millis) {
        // Advances in steps of 16 ms, about one 60 Hz frame, followed by one final step of up to
        // 16 ms. For example, 500 ms becomes 31 steps of 16 plus one of 4; idle(0) still makes one
        // zero-length idle, which runs tasks already due.
        for (long left = millis; left >= 0; left -= 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(16, left)));
        }
    }

    /** Shows pkg's overlay 250 ms in (checkDelay) and lays it out by 500 ms. */
    private PauseOverlay open(String pkg) {
        front(pkg);
        event(pkg);
        idle(500);
        return service.overlay;
    }

    private static String text(android.widget.TextView view) {
        return view.getText().toString();
    }

    @Test
    public void blockedAppInFrontShowsCountedOverlayOnce() {
        PauseOverlay overlay = open(APP);
        assertNotNull(overlay);
        assertTrue(overlay.showing);
        // On a first open, the title uses the installed label, the attempts line reports the first
        // try, and the timer stays hidden since show_timer is unset. The open is counted once in
        // si_, in stat_packages and in the attempts list.
        assertEquals("Opening Video", text(overlay.binding.titleText));
        assertEquals("First try in 24 hours", text(overlay.binding.attemptsText));
        assertEquals(service.getString(R.string.default_pause_message), text(overlay.binding.messageText));
        assertEquals(View.GONE, overlay.binding.timerText.getVisibility());
        assertEquals(1, prefs.getInt("si_" + APP, 0));
        assertTrue(prefs.getStringSet("stat_packages", null).contains(APP));
        assertEquals(1, prefs.getString("attempts_" + APP, "").split(",").length);

        // A second event for the same app while its overlay is up must neither count again nor
        // replace the overlay.
        event(APP);
        idle(300);
        assertEquals(1, prefs.getInt("si_" + APP, 0));
        assertEquals(overlay, service.overlay);

        // Another 5000 ms passes the 5 s pause, so the countdown reads 0 and the finish view shows
        // while the pulse animation keeps running.
        idle(5000);
        assertEquals("0", text(overlay.binding.countdownText));
        assertEquals(View.VISIBLE, overlay.binding.finishView.getVisibility());
        assertEquals(1f, overlay.binding.contentView.getAlpha(), 0f);
        assertNotNull(overlay.binding.pulseView.getAnimation());
    }

    @Test
    public void ignoredAndUnblockedPackagesShowNothing() {
        // Makes this package the default input method and then blocks it, systemui and the
        // service's own package, to show that being on the block list is not enough for these
        // packages.
        String keyboard = "com.example.keyboard";
        Settings.Secure.putString(service.getContentResolver(), "default_input_method", keyboard + "/.Ime");
        prefs.edit().putStringSet("blocked_packages", new HashSet<>(Arrays.asList(APP, keyboard, "com.android.systemui",
                service.getPackageName()))).commit();
        for (String pkg : new String[] {service.getPackageName(), "com.android.systemui", keyboard, OTHER}) {
            front(pkg);
            event(pkg);
            idle(300);
            // The package is passed as the assertion message, so a failure names the package that
            // showed an overlay.
            assertNull(pkg, service.overlay);
        }
        // Both a locked keyguard and global_enabled set to false must stop the overlay, even for
        // the blocked app.
        shadowOf(service.getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
        assertNull(open(APP));
        shadowOf(service.getSystemService(KeyguardManager.class)).setKeyguardLocked(false);
        prefs.edit().putBoolean("global_enabled", false).commit();
        assertNull(open(APP));
    }

    @Test
    public void primaryButtonCountsOpenAndAllowsTheApp() {
        // The value is stored above the bound so the allowance checked below shows it clamped.
        prefs.edit().putInt("allow_minutes", 90).commit();
        PauseOverlay overlay = open(APP);
        // The overlay shows 250 ms after the event and open waits 500 ms, so another 1750 ms
        // leaves it up for 2000 ms, the bms_ value expected below.
        idle(1750);
        // before and after bracket the click's wall-clock time, so both the slo_ time and the
        // allowance end must fall between them plus their offsets.
        long before = System.currentTimeMillis();
        overlay.binding.primaryButton.performClick();
        long after = System.currentTimeMillis();
        assertEquals(1, prefs.getInt("so_" + APP, 0));
        assertTrue(prefs.getLong("slo_" + APP, 0) >= before && prefs.getLong("slo_" + APP, 0) <= after);
        assertEquals(2000, prefs.getLong("bms_" + APP, 0));
        // allow_minutes is bounded to 60 on read.
        long until = (Long) service.pauseUntil.get(APP);
        assertTrue(until >= before + 60 * 60000L && until <= after + 60 * 60000L);
        assertNull(service.overlay);
        // showing stays true until the hide completes within the following second.
        idle(1000);
        assertFalse(overlay.showing);

        // Within the allowed time the app opens freely.
        front(OTHER);
        event(OTHER);
        idle(300);
        // Switching to OTHER first clears lastPackage, so reopening APP counts as a new open; si_
        // staying at 1 shows that the allowance let it through.
        assertNull(open(APP));
        assertEquals(1, prefs.getInt("si_" + APP, 0));
    }

    @Test
    public void secondaryButtonCountsCancelCapsTimeAndGoesHome() {
        PauseOverlay overlay = open(APP);
        // Waits well past the 5 s pause so that the cap on the held time comes into play.
        idle(8000);
        overlay.binding.secondaryButton.performClick();
        assertEquals(1, prefs.getInt("sc_" + APP, 0));
        assertEquals(1, prefs.getString("cancels24_" + APP, "").split(",").length);
        // The time held is capped at the pause length.
        assertEquals(5000, prefs.getLong("bms_" + APP, 0));
        // Cancelling sends the user home with exactly one GLOBAL_ACTION_HOME.
        assertEquals(Collections.singletonList(AccessibilityService.GLOBAL_ACTION_HOME),
                shadowOf(service).getGlobalActionsPerformed());
        assertNull(service.overlay);
    }

    @Test
    public void backKeyCancelsOnlyOnRelease() {
        PauseOverlay overlay = open(APP);
        // Key events are dispatched to the overlay's root view directly, the way its window would
        // route them.
        overlay.binding.root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(0, prefs.getInt("sc_" + APP, 0));
        overlay.binding.root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(1, prefs.getInt("sc_" + APP, 0));
        assertEquals(Collections.singletonList(AccessibilityService.GLOBAL_ACTION_HOME),
                shadowOf(service).getGlobalActionsPerformed());
    }

    @Test
    public void anotherAppInFrontHidesTheOverlay() {
        PauseOverlay overlay = open(APP);
        // OTHER coming to the front with its own event hides the overlay and clears lastPackage.
        // No home action follows, since the user has already left.
        front(OTHER);
        event(OTHER);
        idle(300);
        assertNull(service.overlay);
        assertNull(service.lastPackage);
        idle(1000);
        assertFalse(overlay.showing);
        assertTrue(shadowOf(service).getGlobalActionsPerformed().isEmpty());
    }

    @Test
    public void tallSystemWindowHidesAndGoesHome() {
        // The 60% edge in pixels, rounded up. On a 1920 px tall screen it is 1152, so a 1151 px
        // window keeps the overlay and a 1152 px one hides it.
        int edge = (int) Math.ceil(service.getResources().getDisplayMetrics().heightPixels * 0.6);
        open(APP);
        // A system window under 60% of the screen's height leaves the overlay.
        front(APP, window("com.android.systemui", AccessibilityWindowInfo.TYPE_SYSTEM, edge - 1));
        // The event comes from systemui while APP still owns the application window.
        event("com.android.systemui");
        assertNotNull(service.overlay);
        front(APP, window("com.android.systemui", AccessibilityWindowInfo.TYPE_SYSTEM, edge));
        event("com.android.systemui");
        assertNull(service.overlay);
        assertEquals(Collections.singletonList(AccessibilityService.GLOBAL_ACTION_HOME),
                shadowOf(service).getGlobalActionsPerformed());
    }

    @Test
    public void launcherEventHidesAtOnceWhenAnotherAppIsInFront() {
        open(APP);
        front(OTHER);
        // The launcher event hides the overlay without waiting for a queued check and leaves no
        // check pending.
        event(LAUNCHER);
        assertNull(service.overlay);
        assertNull(service.pendingCheck);
    }

    @Test
    public void pauseAgainShowsWhenTheAllowedTimeEnds() {
        prefs.edit().putBoolean("pause_again", true).putInt("allow_minutes", 1).commit();
        open(APP).binding.primaryButton.performClick();
        idle(400);
        // The wall clock here does not follow the looper's: the allowed time is ended by hand.
        service.pauseUntil.put(APP, System.currentTimeMillis());
        // The app is not in front when the time ends: the service retries every checkDelay.
        front(OTHER);
        // A full minute with OTHER in front shows nothing. The next 250 ms with APP in front then
        // shows the overlay, counts a second si_ and titles it as a return.
        idle(60000);
        assertNull(service.overlay);
        front(APP);
        idle(250);
        PauseOverlay overlay = service.overlay;
        assertNotNull(overlay);
        // A pause-again overlay uses the "Still in" title and hides the attempts line.
        assertEquals("Still in Video?", text(overlay.binding.titleText));
        assertEquals(View.GONE, overlay.binding.attemptsText.getVisibility());
        assertEquals(2, prefs.getInt("si_" + APP, 0));
    }

    @Test
    public void pauseAgainGivesUpWhenRetriesRunOutAndWaitsForARunningPause() {
        prefs.edit().putBoolean("pause_again", true).commit();
        // An allowance ending one second from now makes onPauseAgain wait in pendingPause instead
        // of showing at once.
        service.pauseUntil.put(APP, System.currentTimeMillis() + 1000);
        service.onPauseAgain(APP, 3);
        // The pause is still running, so it waits for its end instead of showing.
        assertNull(service.overlay);
        assertNotNull(service.pendingPause);
        service.pauseUntil.put(APP, System.currentTimeMillis());
        front(OTHER);
        // This covers the remaining second plus four checkDelays of 250 ms; by then the retries
        // have run out with OTHER in front, and pendingPause is cleared.
        idle(1000 + 4 * 250);
        assertNull(service.overlay);
        assertNull(service.pendingPause);
    }

    @Test
    public void screenOffForgetsTheAppAndScreenOnQueuesACheck() {
        front(OTHER);
        event(OTHER);
        idle(250);
        assertEquals(OTHER, service.lastPackage);
        // This second event queues a check that the screen-off broadcast must cancel.
        event(OTHER);
        service.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Broadcasts are delivered through the main looper, so idle(0) is what runs the receiver.
        idle(0);
        assertNull(service.pendingCheck);
        assertNull(service.lastPackage);
        // USER_PRESENT, the unlock broadcast, queues a check that records OTHER again after 250
        // ms.
        service.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        idle(0);
        assertNotNull(service.pendingCheck);
        idle(250);
        assertEquals(OTHER, service.lastPackage);

        assertFalse(shadowOf(service.getApplication()).getRegisteredReceivers().isEmpty());
        // Destroying the service must unregister its screen receiver.
        controller.destroy();
        assertTrue(shadowOf(service.getApplication()).getRegisteredReceivers().isEmpty());
    }

    @Test
    public void unbindHidesTheOverlayAndDropsCallbacks() {
        prefs.edit().putBoolean("pause_again", true).commit();
        PauseOverlay overlay = open(APP);
        // OTHER's event queues a check, and schedulePauseAgain sets pendingPause, so both pending
        // fields are set when unbind runs.
        event(OTHER);
        service.pauseUntil.put(APP, System.currentTimeMillis() + 1000);
        service.schedulePauseAgain(APP);
        controller.unbind();
        assertNull(service.overlay);
        assertNull(service.pendingCheck);
        assertNull(service.pendingPause);
        idle(2000);
        assertFalse(overlay.showing);
        // si_ still at 1 after 2000 ms shows that no dropped callback reopened the overlay.
        assertEquals(1, prefs.getInt("si_" + APP, 0));
    }

    @Test
    public void attemptsOfTheLast24HoursAndTheFourWordings() {
        long now = System.currentTimeMillis();
        // The stored attempts hold one entry exactly 24 hours old, one unreadable entry, and one
        // an hour old. Only the hour-old entry survives, and the new open is appended, so the line
        // reads try 2.
        prefs.edit().putString("attempts_" + APP, (now - 86400000L) + ",x," + (now - 3600000L)).commit();
        PauseOverlay overlay = open(APP);
        assertEquals("Try 2 in 24 hours", text(overlay.binding.attemptsText));
        // The rewritten list keeps the hour-old time and appends the current time as digits.
        assertTrue(prefs.getString("attempts_" + APP, "").matches((now - 3600000L) + ",\\d+"));

        // Direct calls with a try count and a last-open time exercise each wording without opening
        // the app. A last open 90 s ago prints 1m, and 2 h ago with try 3 prints both parts.
        service.showPauseOverlay(APP, 1, now - 90000L, 5, "m", true, false);
        assertEquals("Last opened 1m ago", text(service.overlay.binding.attemptsText));
        service.showPauseOverlay(APP, 3, now - 7200000L, 5, "m", true, false);
        assertEquals("Last opened 2h ago · try 3 in 24 hours", text(service.overlay.binding.attemptsText));
        // A last open in the future, from the clock set back, counts as unknown.
        service.showPauseOverlay(APP, 1, now + 1000L, 5, "m", true, false);
        assertEquals("First try in 24 hours", text(service.overlay.binding.attemptsText));
        assertEquals("5", text(service.overlay.binding.timerText));
        assertEquals(View.VISIBLE, service.overlay.binding.timerText.getVisibility());
    }

    @Test
    public void pauseLengthAndMessageFollowTheSettings() {
        // PauseRules.pauseSeconds clamps the stored 90 to 60, and show_timer makes the timer text
        // visible so it can be read.
        prefs.edit().putInt("pause_seconds", 90).putBoolean("show_timer", true).putString("pause_phrase", "Breathe").commit();
        assertEquals("60", text(open(APP).binding.timerText));
        assertEquals("Breathe", text(service.overlay.binding.messageText));

        // In random mode, min 12 with max 2 collapses to the single value 12, so the random draw
        // can only give 12.
        prefs.edit().putString("duration_mode", "random").putInt("duration_min", 12).putInt("duration_max", 2).commit();
        // Clearing overlay and lastPackage lets the next open count as new rather than being taken
        // for the app already shown.
        service.overlay = null;
        service.lastPackage = null;
        assertEquals("12", text(open(APP).binding.timerText));
    }
}

/*
 * Robolectric tests for the main settings screen. Each test writes shared preferences or system
 * state, builds MainActivity through setup, then checks the bound views, the stored values, the
 * dialogs and the started intents. serviceOn controls whether the app's accessibility service
 * appears in the secure setting, which gates the global switch. The battery tests control power
 * manager state, which intents can be resolved, and the reported manufacturer.
 */
package com.valvitor.pause;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.HashSet;

import databinding.ActivityMainBinding;
import util.ViewFinder;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The same preferences the activity reads, fetched again before each test.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs = ViewFinder.getPrefs(RuntimeEnvironment.getApplication());
    }

    private static MainActivity open() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void serviceOn(boolean on) {
        // The component is written after another entry and a colon, so the screen has to find it
        // inside a colon-separated list. When off, the setting is written as null.
        String component = new ComponentName(RuntimeEnvironment.getApplication(), AppMonitorService.class).flattenToString();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, on ? "other/.Service:" + component : null);
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    /**
     * Fails the test unless the most recent dialog is still showing; the cast expects an AndroidX
     * AlertDialog.
     */
    private static AlertDialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return (AlertDialog) dialog;
    }

    private static String message(AlertDialog dialog) {
        return text(dialog.findViewById(android.R.id.message));
    }

    @Test
    public void openingShowsTheStoredSettingsClamped() {
        // Every stored number is out of range: 90 and 75 exceed a 60 second ceiling, 2 is below a
        // 3 second range floor, and 0 is below a one-minute floor.
        prefs.edit().putInt("pause_seconds", 90).putInt("duration_min", 2).putInt("duration_max", 75)
                .putString("duration_mode", "random").putBoolean("show_timer", true).putString("pause_phrase", "Breathe")
                .putInt("allow_minutes", 0).putBoolean("pause_again", true).commit();
        ActivityMainBinding binding = open().binding;
        // 90 is clamped to 60, and the label shows the clamped value.
        assertEquals(60f, binding.pauseSecondsSlider.getValue(), 0f);
        assertEquals("Pause for 60 s", text(binding.pauseSecondsLabel));
        // The range becomes 3 to 60 from the stored 2 and 75.
        assertEquals(Arrays.asList(3f, 60f), binding.durationRangeSlider.getValues());
        assertEquals("Pause for 3 to 60 s", text(binding.durationRangeLabel));
        assertTrue(binding.randomDurationSwitch.isChecked());
        // Random mode hides the fixed slider and shows the range slider.
        assertEquals(View.GONE, binding.pauseSecondsSlider.getVisibility());
        assertEquals(View.VISIBLE, binding.durationRangeSlider.getVisibility());
        assertTrue(binding.showTimerSwitch.isChecked());
        assertEquals("Breathe", binding.customTextInput.getText().toString());
        // Zero minutes is raised to one, and the label uses the singular unit.
        assertEquals(1f, binding.allowMinutesSlider.getValue(), 0f);
        assertEquals("Open for 1 min after a pause", text(binding.allowMinutesLabel));
        assertTrue(binding.pauseAgainSwitch.isChecked());
    }

    @Test
    public void resumeShowsServiceBatteryAndBlockedAppsState() {
        // Global is stored as off, and the service starts off, so the first checks cover the fully
        // disabled state.
        prefs.edit().putBoolean("global_enabled", false).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ActivityMainBinding binding = controller.get().binding;
        assertEquals("Accessibility service off", text(binding.accessibilityStatusText));
        assertEquals(View.VISIBLE, binding.enableAccessibilityButton.getVisibility());
        // Without the service, the switch is disabled and unchecked, and the status names the
        // missing service.
        assertFalse(binding.globalSwitch.isEnabled());
        assertFalse(binding.globalSwitch.isChecked());
        assertEquals("Needs the accessibility service", text(binding.globalStatusText));
        assertEquals("Battery optimisation may stop Pause", text(binding.batteryStatusText));
        assertEquals(View.VISIBLE, binding.batteryButton.getVisibility());
        assertEquals(controller.get().getColor(R.color.status_off_background),
                binding.accessibilityCard.getCardBackgroundColor().getDefaultColor());
        assertEquals("0 apps paused", text(binding.blockedAppsCountText));

        // Turns the service on, exempts the app from battery optimisation and blocks one package.
        // The pause and resume that follow show that each resume reads all three again.
        serviceOn(true);
        shadowOf(controller.get().getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(
                controller.get().getPackageName(), true);
        prefs.edit().putStringSet("blocked_packages", new HashSet<>(Arrays.asList("a.b"))).commit();
        controller.pause().resume();
        assertEquals("Accessibility service on", text(binding.accessibilityStatusText));
        assertEquals(View.GONE, binding.enableAccessibilityButton.getVisibility());
        assertTrue(binding.globalSwitch.isEnabled());
        // The switch becomes usable but still reflects the stored false, so the status reads
        // Paused.
        assertFalse(binding.globalSwitch.isChecked());
        assertEquals("Paused", text(binding.globalStatusText));
        assertEquals("Battery optimisation off for Pause", text(binding.batteryStatusText));
        assertEquals(View.GONE, binding.batteryButton.getVisibility());
        assertEquals(controller.get().getColor(R.color.status_on_text), binding.batteryStatusText.getCurrentTextColor());
        // With one app, the count uses the singular form.
        assertEquals("1 app paused", text(binding.blockedAppsCountText));
        // Resuming with the service on must not overwrite the stored flag.
        assertFalse(prefs.getBoolean("global_enabled", true));
    }

    @Test
    public void globalRowFlipsOnlyWhileTheServiceIsOn() {
        ActivityMainBinding binding = open().binding;
        // With the service off, a click on the row writes nothing at all.
        binding.globalRow.performClick();
        assertFalse(prefs.contains("global_enabled"));

        serviceOn(true);
        // A fresh screen after the service is turned on. With nothing stored, the switch starts
        // checked.
        binding = open().binding;
        assertTrue(binding.globalSwitch.isChecked());
        // Each click flips the switch, the stored flag and the status text together.
        binding.globalRow.performClick();
        assertFalse(binding.globalSwitch.isChecked());
        assertFalse(prefs.getBoolean("global_enabled", true));
        assertEquals("Paused", text(binding.globalStatusText));
        binding.globalRow.performClick();
        assertTrue(prefs.getBoolean("global_enabled", false));
        assertEquals("On", text(binding.globalStatusText));
    }

    @Test
    public void enableButtonAndInfoButtons() {
        MainActivity activity = open();
        activity.binding.enableAccessibilityButton.performClick();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // Each pair holds a button id and the string its dialog must show.
        int[][] buttonsAndMessages = {
            {R.id.accessibility_info_button, R.string.accessibility_info_message},
            {R.id.help_button, R.string.help_message},
            {R.id.allow_info_button, R.string.allow_info_message},
        };
        for (int[] pair : buttonsAndMessages) {
            activity.findViewById(pair[0]).performClick();
            AlertDialog dialog = latestDialog();
            assertEquals(activity.getString(pair[1]), message(dialog));
            // The looper must be idled after the positive click before isShowing turns false.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void batteryButtonAsksToIgnoreOptimisation() {
        MainActivity activity = open();
        activity.binding.batteryButton.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, started.getAction());
        // The request targets this app through a package URI.
        assertEquals("package:" + activity.getPackageName(), started.getDataString());
    }

    @Test
    public void batteryButtonFallsBackToTheListThenToTheAppDetails() {
        MainActivity activity = open();
        // From here on, startActivity only succeeds for intents the package manager can resolve.
        // None are registered yet, so the click starts nothing.
        shadowOf(activity.getApplication()).checkActivities(true);
        activity.binding.batteryButton.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        ResolveInfo details = new ResolveInfo();
        details.activityInfo = new ActivityInfo();
        details.activityInfo.packageName = "com.android.settings";
        details.activityInfo.name = "Details";
        // With only the app details screen resolvable, the click falls back to it, still pointed
        // at this package.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                .setData(Uri.parse("package:" + activity.getPackageName())), details);
        activity.binding.batteryButton.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.getAction());
        assertEquals("package:" + activity.getPackageName(), started.getDataString());

        // Once the optimisation list is resolvable, it is chosen ahead of app details, giving the
        // order request, then list, then details.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS), details);
        activity.binding.batteryButton.performClick();
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS,
                shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void batteryInfoGivesTheMakersAdviceAndItsPages() {
        // Each pair is a value for the build's manufacturer field and the name of the advice
        // string it must select. Several makers share one string, and a maker not listed gets the
        // generic advice.
        String[][] makers = {
            {"Xiaomi", "battery_help_xiaomi"}, {"POCO", "battery_help_xiaomi"}, {"HONOR", "battery_help_huawei"},
            {"samsung", "battery_help_samsung"}, {"realme", "battery_help_oneplus"}, {"iQOO", "battery_help_vivo"},
            {"Google", "battery_help_generic"},
        };
        MainActivity activity = open();
        for (String[] maker : makers) {
            ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", maker[0]);
            activity.binding.batteryInfoButton.performClick();
            // The expected string is looked up by resource name. The maker is passed as the
            // assertion message, so a failure names it.
            int expected = activity.getResources().getIdentifier(maker[1], "string", activity.getPackageName());
            assertEquals(maker[0], activity.getString(expected), message(latestDialog()));
        }
        // A maker name containing a space. Here the negative button opens a web page whose path is
        // that name lowercased, with the space turned into a hyphen.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "One Plus");
        activity.binding.batteryInfoButton.performClick();
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals("https://dontkillmyapp.com/one-plus", help.getDataString());

        activity.binding.batteryInfoButton.performClick();
        // The same dialog's neutral button opens this app's details settings.
        latestDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:" + activity.getPackageName(), details.getDataString());
    }

    @Test
    public void slidersUpdateLabelsAndStoreTheirValues() {
        ActivityMainBinding binding = open().binding;
        binding.pauseSecondsSlider.setValue(42f);
        assertEquals("Pause for 42 s", text(binding.pauseSecondsLabel));
        assertEquals(42, prefs.getInt("pause_seconds", 0));

        // Thumb values given high then low still store min 8 and max 30, and the label shows them
        // in ascending order.
        binding.durationRangeSlider.setValues(30f, 8f);
        assertEquals("Pause for 8 to 30 s", text(binding.durationRangeLabel));
        assertEquals(8, prefs.getInt("duration_min", 0));
        assertEquals(30, prefs.getInt("duration_max", 0));

        // Each slider writes its value as an int as soon as it changes.
        binding.allowMinutesSlider.setValue(7f);
        assertEquals("Open for 7 min after a pause", text(binding.allowMinutesLabel));
        assertEquals(7, prefs.getInt("allow_minutes", 0));
    }

    @Test
    public void switchRowsFlipAndStore() {
        ActivityMainBinding binding = open().binding;
        assertEquals(View.VISIBLE, binding.pauseSecondsSlider.getVisibility());
        assertEquals(View.GONE, binding.durationRangeSlider.getVisibility());
        // Each click on the random row swaps the stored mode between random and fixed, and swaps
        // which label and slider are visible.
        binding.randomDurationRow.performClick();
        assertEquals("random", prefs.getString("duration_mode", null));
        assertEquals(View.GONE, binding.pauseSecondsLabel.getVisibility());
        assertEquals(View.VISIBLE, binding.durationRangeLabel.getVisibility());
        binding.randomDurationRow.performClick();
        assertEquals("fixed", prefs.getString("duration_mode", null));
        assertEquals(View.VISIBLE, binding.pauseSecondsSlider.getVisibility());

        // Each row click flips its switch and stores the new value. pause_again is clicked twice
        // to show that it also turns back off.
        binding.showTimerRow.performClick();
        assertTrue(binding.showTimerSwitch.isChecked());
        assertTrue(prefs.getBoolean("show_timer", false));
        binding.pauseAgainRow.performClick();
        assertTrue(binding.pauseAgainSwitch.isChecked());
        assertTrue(prefs.getBoolean("pause_again", false));
        binding.pauseAgainRow.performClick();
        assertFalse(prefs.getBoolean("pause_again", true));
    }

    @Test
    public void saveStoresThePhraseShownOnTheNextOpening() {
        ActivityMainBinding binding = open().binding;
        // Focus is taken first so the test can show that saving clears it.
        binding.customTextInput.requestFocus();
        binding.customTextInput.setText("Not now");
        binding.saveTextButton.performClick();
        assertEquals("Not now", prefs.getString("pause_phrase", null));
        assertFalse(binding.customTextInput.hasFocus());
        assertEquals("Message saved", ShadowToast.getTextOfLatestToast());
        // A new screen reads the saved phrase back into the field.
        assertEquals("Not now", open().binding.customTextInput.getText().toString());
    }

    @Test
    public void rowsOpenTheAppsAndStatsScreens() {
        MainActivity activity = open();
        // The blocked apps row opens the apps list, and the footer button opens the statistics
        // screen.
        activity.binding.blockedAppsRow.performClick();
        assertEquals(AppsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.binding.footerButton.performClick();
        assertEquals(StatsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}

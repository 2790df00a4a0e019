/*
 * Robolectric tests for the statistics screen, which reads per-package counters from shared
 * preferences and shows totals plus one row per package. setUp installs one labelled package and
 * stores counters for it and for a package that is not installed. The counters sit under a
 * stat_packages set and under keys prefixed per counter. The tests check totals, row order and
 * text, duration formatting, the reset dialog and closing through the toolbar.
 */
package com.valvitor.pause;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.Gravity;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.appbar.MaterialToolbar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashSet;

import util.ViewFinder;

@RunWith(RobolectricTestRunner.class)
public class StatsActivityTest {
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs = ViewFinder.getPrefs(RuntimeEnvironment.getApplication());
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.alpha";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.nonLocalizedLabel = "Alpha";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        // Alpha's si_, so_ and sc_ values of 2, 1 and 1 appear as 2 pauses, 1 opened and 1 left.
        // Gone has no so_ entry, so its opened count is 0. Alpha's bms_ value is 3_725_000 ms,
        // which is 3725 s or 1 h 2 min 5 s. show_timer is not a counter and must survive a reset.
        prefs.edit().putStringSet("stat_packages", new HashSet<>(Arrays.asList("com.example.alpha", "com.example.gone")))
                .putInt("si_com.example.alpha", 2).putInt("so_com.example.alpha", 1).putInt("sc_com.example.alpha", 1)
                .putLong("bms_com.example.alpha", 3_725_000L).putString("attempts_com.example.alpha", "1")
                .putInt("si_com.example.gone", 5).putInt("sc_com.example.gone", 3).putLong("slo_com.example.gone", 9L)
                .putString("cancels24_com.example.gone", "2").putBoolean("show_timer", true).commit();
    }

    private static String text(Object view) {
        return ((TextView) view).getText().toString();
    }

    private static String rowText(LinearLayout list, int index, int id) {
        return text(list.getChildAt(index).findViewById(id));
    }

    @Test
    public void openingShowsTotalsAndRowsMostInterruptedFirst() {
        ActivityController<StatsActivity> controller = Robolectric.buildActivity(StatsActivity.class).setup();
        StatsActivity activity = controller.get();
        // Only the two largest units are kept, so the 5 s of 3725 s is dropped.
        assertEquals("Time held up: 1h 2m", text(activity.binding.mainView));
        // Totals sum across packages: opened is 1 + 0 = 1 and left is 1 + 3 = 4.
        assertEquals("1 opened · 4 left", text(activity.binding.detailView));
        LinearLayout list = (LinearLayout) activity.binding.extraView;
        assertEquals(2, list.getChildCount());
        // Gone ranks first with 5 pauses against 2. Because it is not installed, it is shown by
        // its package name.
        assertEquals("com.example.gone", rowText(list, 0, R.id.stat_app_name));
        assertEquals("5 pauses · 0 opened · 3 left", rowText(list, 0, R.id.stat_counts));
        assertEquals("Alpha", rowText(list, 1, R.id.stat_app_name));
        assertEquals("2 pauses · 1 opened · 1 left", rowText(list, 1, R.id.stat_counts));

        // Each resume reads the counts again.
        prefs.edit().putInt("si_com.example.alpha", 9).commit();
        // Raising alpha's si_ to 9 puts it ahead of gone's 5, so it moves to the first row.
        controller.pause().resume();
        assertEquals(2, list.getChildCount());
        assertEquals("Alpha", rowText(list, 0, R.id.stat_app_name));
    }

    @Test
    public void totalTimeKeepsTheTwoLargestUnits() {
        // 125_999 ms truncates to 125 s, shown as 2m 5s. 45_000 ms has only seconds, so a single
        // unit is shown.
        long[] millis = {125_999L, 45_000L};
        String[] shown = {"2m 5s", "45s"};
        for (int i = 0; i < millis.length; i++) {
            prefs.edit().putLong("bms_com.example.alpha", millis[i]).commit();
            StatsActivity activity = Robolectric.buildActivity(StatsActivity.class).setup().get();
            assertEquals("Time held up: " + shown[i], text(activity.binding.mainView));
        }
    }

    @Test
    public void resetAsksThenRemovesEveryCounter() {
        StatsActivity activity = Robolectric.buildActivity(StatsActivity.class).setup().get();
        activity.binding.secondaryView.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Cancelling the confirmation leaves both packages stored and both rows shown.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, prefs.getStringSet("stat_packages", null).size());
        assertEquals(2, ((LinearLayout) activity.binding.extraView).getChildCount());

        activity.binding.secondaryView.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming removes every counter key and the package set, leaving only show_timer.
        assertEquals(Arrays.asList("show_timer"), Arrays.asList(prefs.getAll().keySet().toArray()));
        LinearLayout list = (LinearLayout) activity.binding.extraView;
        assertEquals(1, list.getChildCount());
        // With nothing left, the list shows one centred placeholder and both totals drop to zero.
        assertEquals("No pauses yet", text(list.getChildAt(0)));
        assertEquals(Gravity.CENTER, ((TextView) list.getChildAt(0)).getGravity());
        assertEquals("Time held up: 0s", text(activity.binding.mainView));
        assertEquals("0 opened · 0 left", text(activity.binding.detailView));
    }

    @Test
    public void toolbarBackClosesTheScreen() {
        StatsActivity activity = Robolectric.buildActivity(StatsActivity.class).setup().get();
        MaterialToolbar toolbar = (MaterialToolbar) activity.binding.toolbar;
        // The navigation button is the toolbar's ImageButton child, and clicking it must finish
        // the screen.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(activity.isFinishing());
    }
}

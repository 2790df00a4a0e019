/*
 * Robolectric tests for the screen that lists launchable apps and lets the user mark them as
 * blocked. setUp seeds shared preferences with one blocked package. It also gives the fake package
 * manager a launcher query that returns installed apps, a duplicate, this app itself and a package
 * that is not installed. openAndLoad builds the activity, types a search before it starts, and
 * polls until the loader thread has filled items. The tests then read the adapter, the no-match
 * label and the stored set to check sorting, filtering and toggling.
 */
package com.valvitor.pause;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.textfield.TextInputEditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.overlay.AppEntry;
import util.PauseRules;
import util.ViewFinder;

@RunWith(RobolectricTestRunner.class)
public class AppsActivityTest {
    /**
     * Every ResolveInfo the launcher query will return, in insertion order; its size also numbers
     * the activity names so each entry is distinct.
     */
    private final List<ResolveInfo> launchers = new ArrayList<>();

    @Before
    public void setUp() {
        // Beta starts blocked, so its switch must show checked after loading, and it must stay
        // blocked when another app is toggled.
        ViewFinder.getPrefs(RuntimeEnvironment.getApplication()).edit()
                .putStringSet("blocked_packages", Collections.singleton("com.example.beta")).commit();
        // install also adds a launcher entry, so after these three there is one entry per package.
        // The labels mix case, so sorting has to ignore case: alpha maps sorts before Beta Maps.
        install("com.example.zeta", "Zeta");
        install("com.example.beta", "Beta Maps");
        install("com.example.alpha", "alpha maps");
        // A second launcher activity of beta, this app, and a package that is gone by the lookup.
        launcher("com.example.beta");
        launcher(RuntimeEnvironment.getApplication().getPackageName());
        // This package is never installed, so looking up its label fails and the screen has to
        // drop it rather than show it.
        launcher("com.example.gone");
        // Registered after every entry is added: the query returns six entries, but the screen is
        // expected to show only three.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), launchers);
    }

    /**
     * Installs a package whose label is a plain string and gives it a single launcher activity.
     */
    private void install(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.installPackage(info);
        launcher(pkg);
    }

    private void launcher(String pkg) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        // Names run Main0, Main1 and so on in call order, so the second beta entry is
        // com.example.beta.Main3 and no two entries collide.
        info.activityInfo.name = pkg + ".Main" + launchers.size();
        launchers.add(info);
    }

    /** Opens the screen with a search typed right after onCreate, then waits for the loader thread's list. */
    private static AppsActivity openAndLoad(String search) throws InterruptedException {
        // The text is set between create and start, so the search is already in place while the
        // loader may still be running; searchTypedWhileLoadingApplies relies on this.
        ActivityController<AppsActivity> controller = Robolectric.buildActivity(AppsActivity.class).create();
        AppsActivity activity = controller.get();
        ((TextInputEditText) activity.binding.detailView).setText(search);
        controller.start().resume().visible();
        // Polls at most 500 times with 10 ms sleeps, about five seconds. Each idle runs whatever
        // the loader posted to the main looper. If items never fills, the method still returns and
        // the assertions fail.
        for (int i = 0; i < 500 && activity.items.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    private static void search(AppsActivity activity, String query) {
        ((TextInputEditText) activity.binding.detailView).setText(query);
        // Idling runs the filtering queued by the text change before the caller reads the adapter.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> shown(AppsActivity activity) {
        List<String> labels = new ArrayList<>();
        for (Object item : activity.adapter.items) {
            labels.add(((AppEntry) item).label);
        }
        return labels;
    }

    /**
     * Visibility of the label shown when a search matches no app.
     */
    private static int noMatch(AppsActivity activity) {
        return ((TextView) activity.binding.secondaryView).getVisibility();
    }

    @Test
    public void openingListsLaunchableAppsOncePerPackageByLabel() throws Exception {
        AppsActivity activity = openAndLoad("");
        // The order is by label ignoring case. The duplicate beta entry, this app and the
        // uninstalled package are all absent.
        assertEquals(Arrays.asList("alpha maps", "Beta Maps", "Zeta"), shown(activity));
        RecyclerView list = (RecyclerView) activity.binding.mainView;
        // Row 1 is beta, the only package stored as blocked, so only its switch starts checked.
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Beta Maps", ((TextView) row.findViewById(R.id.app_label)).getText().toString());
        assertTrue(((MaterialSwitch) row.findViewById(R.id.app_switch)).isChecked());
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertFalse(((MaterialSwitch) first.findViewById(R.id.app_switch)).isChecked());
    }

    @Test
    public void searchTypedWhileLoadingApplies() throws Exception {
        AppsActivity activity = openAndLoad("zet");
        assertEquals(Collections.singletonList("Zeta"), shown(activity));
    }

    @Test
    public void searchFiltersByTrimmedLabelIgnoringCase() throws Exception {
        AppsActivity activity = openAndLoad("");
        // Leading and trailing spaces are trimmed and case is ignored, so "  MAPS " matches both
        // labels ending in maps.
        search(activity, "  MAPS ");
        assertEquals(Arrays.asList("alpha maps", "Beta Maps"), shown(activity));
        assertEquals(View.GONE, noMatch(activity));
        search(activity, "xyz");
        assertTrue(shown(activity).isEmpty());
        assertEquals(View.VISIBLE, noMatch(activity));
        // A blank query works as no filter, so all three rows come back and the no-match label
        // hides again.
        search(activity, "   ");
        assertEquals(3, activity.adapter.getItemCount());
        assertEquals(View.GONE, noMatch(activity));
    }

    @Test
    public void noMatchStaysHiddenWhileThereAreNoApps() {
        AppsActivity activity = Robolectric.buildActivity(AppsActivity.class).setup().get();
        // With no apps at all, an unmatched search must not show the no-match label. filterApps is
        // called directly, so no loader result is awaited.
        activity.items = Collections.emptyList();
        AppsActivity.filterApps(activity, "xyz");
        assertEquals(View.GONE, noMatch(activity));
    }

    @Test
    public void tappingARowFlipsAndStoresTheBlockedApp() throws Exception {
        AppsActivity activity = openAndLoad("");
        RecyclerView list = (RecyclerView) activity.binding.mainView;
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        // Alpha starts unblocked. One click checks its switch and adds it to the stored set
        // without removing beta.
        row.performClick();
        assertTrue(((MaterialSwitch) row.findViewById(R.id.app_switch)).isChecked());
        assertTrue(PauseRules.isBlocked(activity, "com.example.alpha"));
        assertTrue(PauseRules.isBlocked(activity, "com.example.beta"));
        // A second click undoes the change both in preferences and in the adapter's entry.
        row.performClick();
        assertFalse(PauseRules.isBlocked(activity, "com.example.alpha"));
        assertFalse(((AppEntry) activity.adapter.items.get(0)).blocked);
    }

    @Test
    public void toolbarBackClosesTheScreen() {
        AppsActivity activity = Robolectric.buildActivity(AppsActivity.class).setup().get();
        MaterialToolbar toolbar = (MaterialToolbar) activity.binding.toolbar;
        // The navigation button is the toolbar's ImageButton child, and clicking it must finish
        // the activity.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(activity.isFinishing());
    }
}

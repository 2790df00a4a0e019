/*
 * Shows usage statistics kept in the pause_prefs shared preferences. onCreate inflates the layout,
 * verifies the five required views, binds them and attaches StatsClickListener instances to the
 * toolbar navigation and the reset button. onResume calls refreshStats each time the screen comes
 * forward, so counters changed elsewhere show on return. refreshStats reads the package set stored
 * under stat_packages and sums per-package counters into a total-time line and an opens/cancels
 * line. It then rebuilds the list with one row per package, ordered by AppStatComparator, or with
 * a single centered message when the set is empty.
 */
package com.valvitor.pause;

import databinding.ActivityBinding;

import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Intrinsics;
import util.AppStatComparator;
import util.ViewFinder;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import app.overlay.AppStat;
import app.overlay.StatsClickListener;

public final class StatsActivity extends AppCompatActivity {
    /**
     * Assigned only in onCreate; refreshStats throws if it runs before that.
     */
    public ActivityBinding binding;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View root = getLayoutInflater().inflate(R.layout.activity_stats, null, false);
        // Each required view is looked up in turn; the first missing one is reported by its resource name
        int missingId = R.id.stats_total_time;
        TextView totalTimeTv = (TextView) ViewFinder.findChildViewById(root, R.id.stats_total_time);
        if (totalTimeTv != null) {
            missingId = R.id.stats_reset_button;
            MaterialButton resetBtn = (MaterialButton) ViewFinder.findChildViewById(root, R.id.stats_reset_button);
            if (resetBtn != null) {
                missingId = R.id.stats_list;
                LinearLayout statsList = (LinearLayout) ViewFinder.findChildViewById(root, R.id.stats_list);
                if (statsList != null) {
                    missingId = R.id.stats_totals;
                    TextView totalOpensTv = (TextView) ViewFinder.findChildViewById(root, R.id.stats_totals);
                    if (totalOpensTv != null) {
                        missingId = R.id.toolbar;
                        MaterialToolbar toolbar = (MaterialToolbar) ViewFinder.findChildViewById(root, R.id.toolbar);
                        if (toolbar != null) {
                            LinearLayout layout = (LinearLayout) root;
                            binding = new ActivityBinding(layout, totalTimeTv, resetBtn, statsList, totalOpensTv, toolbar, 3);
                            setContentView(layout);
                            ((MaterialToolbar) binding.toolbar).setNavigationOnClickListener(new StatsClickListener(this, 0));
                            ((MaterialButton) binding.secondaryView).setOnClickListener(new StatsClickListener(this, 1));
                            return;
                        }
                    }
                }
            }
        }
        // Names whichever ID was assigned last before the failed lookup; if only the toolbar is
        // absent, the message names toolbar.
        throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(missingId)));
    }

    @Override
    public final void onResume() {
        super.onResume();
        // This also runs on first show, because onResume follows onCreate, so the screen is filled
        // without a separate call from onCreate.
        refreshStats();
    }

    public final void refreshStats() {
        ActivityBinding binding = this.binding;
        if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        Set empty = SetsKt.emptySet();
        // The empty set is returned when the key is absent; the null check below falls back to the
        // same empty set.
        Set<String> statPkgs = getSharedPreferences("pause_prefs", Context.MODE_PRIVATE).getStringSet("stat_packages", empty);
        long totalHeldMs = 0L;
        // Each stored package adds its held time from its bms_ key, read as milliseconds; a
        // package without that key adds 0.
        for (Iterator iterator = (statPkgs != null ? CollectionsKt.toSet(statPkgs) : empty).iterator(); iterator.hasNext();) {
            String pkg = (String) iterator.next();
            totalHeldMs += getSharedPreferences("pause_prefs", Context.MODE_PRIVATE).getLong("bms_" + pkg, 0L);
        }
        // Worked example: 3,725,000 ms is 3725 s, which gives h=1, min=2 and s=5.
        long sec = totalHeldMs / 1000;
        long h = sec / 3600;
        long min = sec % 3600 / 60;
        long s = sec % 60;
        // The smallest unit is dropped when a larger one exists: 3725 s prints 1h 2m, 125 s prints
        // 2m 5s, and 5 s prints 5s. Any total under one second prints 0s.
        String string = getString(R.string.stats_total_time_label, h > 0L ? h + "h " + min + "m" : min > 0L ? min + "m " + s + "s" : s + "s");
        ((TextView) binding.mainView).setText(string);
        // The package set is read again for each total. Every read uses the same key, so all
        // totals cover the same packages.
        Set<String> openPkgs = getSharedPreferences("pause_prefs", Context.MODE_PRIVATE).getStringSet("stat_packages", empty);
        int totalOpens = 0;
        for (Iterator iterator = (openPkgs != null ? CollectionsKt.toSet(openPkgs) : empty).iterator(); iterator.hasNext();) {
            String pkg = (String) iterator.next();
            // Opens sum the so_ counters and cancels below sum the sc_ counters; missing keys
            // count as 0.
            totalOpens += getSharedPreferences("pause_prefs", Context.MODE_PRIVATE).getInt("so_" + pkg, 0);
        }
        Set<String> cancelPkgs = getSharedPreferences("pause_prefs", Context.MODE_PRIVATE).getStringSet("stat_packages", empty);
        int totalCancels = 0;
        for (Iterator iterator = (cancelPkgs != null ? CollectionsKt.toSet(cancelPkgs) : empty).iterator(); iterator.hasNext();) {
            String pkg = (String) iterator.next();
            totalCancels += getSharedPreferences("pause_prefs", Context.MODE_PRIVATE).getInt("sc_" + pkg, 0);
        }
        String string2 = getString(R.string.stats_totals_label, Integer.valueOf(totalOpens), Integer.valueOf(totalCancels));
        ((TextView) binding.detailView).setText(string2);
        ViewGroup statsList = (LinearLayout) binding.extraView;
        // Clears the rows from the previous refresh; without this, each onResume would append
        // another copy of every row.
        statsList.removeAllViews();
        Set<String> storedPkgs = getSharedPreferences("pause_prefs", Context.MODE_PRIVATE).getStringSet("stat_packages", empty);
        Set pkgs = storedPkgs != null ? CollectionsKt.toSet(storedPkgs) : empty;
        // Presized to the package count. Each package becomes one AppStat holding its si_, so_ and
        // sc_ counters.
        ArrayList list = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(pkgs, 10));
        for (String it : (Set<String>) pkgs) {
            int interruptions = getSharedPreferences("pause_prefs", Context.MODE_PRIVATE).getInt("si_" + it, 0);
            int opens = getSharedPreferences("pause_prefs", Context.MODE_PRIVATE).getInt("so_" + it, 0);
            int cancels = getSharedPreferences("pause_prefs", Context.MODE_PRIVATE).getInt("sc_" + it, 0);
            list.add(new AppStat(it, interruptions, opens, cancels));
        }
        // Rows appear in the order given by AppStatComparator built with 3; sortedWith returns a
        // new list and leaves the unsorted one as it is.
        List stats = CollectionsKt.sortedWith(list, new AppStatComparator(3));
        if (stats.isEmpty()) {
            TextView tv = new TextView(this);
            tv.setText(getString(R.string.stats_empty));
            // This is the only child added when there are no stats.
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(16.0f);
            tv.setTextColor(getColor(R.color.stats_empty_text));
            // setPadding takes pixels, so the 64 top offset is not scaled to screen density, while
            // setTextSize above uses scaled units.
            tv.setPadding(0, 64, 0, 0);
            statsList.addView(tv);
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(this);
        for (AppStat stat : (List<AppStat>) stats) {
            // Inflated against statsList without attaching, so the row gets that parent's layout
            // params but must still be added by addView below.
            View item = inflater.inflate(R.layout.item_stat, statsList, false);
            int missingId = R.id.stat_app_name;
            TextView statAppName = (TextView) ViewFinder.findChildViewById(item, R.id.stat_app_name);
            if (statAppName != null) {
                missingId = R.id.stat_counts;
                TextView statCounts = (TextView) ViewFinder.findChildViewById(item, R.id.stat_counts);
                if (statCounts != null) {
                    missingId = R.id.stat_app_icon;
                    ImageView statAppIcon = (ImageView) ViewFinder.findChildViewById(item, R.id.stat_app_icon);
                    if (statAppIcon != null) {
                        LinearLayout row = (LinearLayout) item;
                        String name = stat.packageName;
                        try {
                            PackageManager pm = getPackageManager();
                            // Turns the package name into its visible label. If the package can't
                            // be resolved, for example after it is uninstalled, the exception is
                            // swallowed and the raw package name stays.
                            name = pm.getApplicationLabel(pm.getApplicationInfo(name, 0)).toString();
                        } catch (Exception e) {
                        }
                        statAppName.setText(name);
                        statCounts.setText(getString(R.string.stats_row_counts, Integer.valueOf(stat.interruptions), Integer.valueOf(stat.opens),
                                Integer.valueOf(stat.cancels)));
                        String pkg = stat.packageName;
                        Drawable icon = null;
                        try {
                            // A failed icon lookup leaves icon null, and setImageDrawable(null)
                            // shows no image for that row.
                            icon = getPackageManager().getApplicationIcon(pkg);
                        } catch (Exception e) {
                        }
                        statAppIcon.setImageDrawable(icon);
                        statsList.addView(row);
                        continue;
                    }
                }
            }
            // A row layout missing any of its three views aborts the whole refresh with the
            // missing ID; rows already added stay in the list.
            throw new NullPointerException("Missing required view with ID: ".concat(item.getResources().getResourceName(missingId)));
        }
    }
}

/*
 * Flips the blocked state of one app row when the row is clicked: it updates the entry, then the
 * switch, then the blocked_packages set in pause_prefs. The entry object is the same one held in
 * the adapter's list, so a later rebind shows the new state.
 */
package app.overlay;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.valvitor.pause.AppsActivity;

import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;

import java.util.LinkedHashSet;
import java.util.Set;

public final class ToggleListener implements View.OnClickListener {
    public final AppEntry entry;
    public final AppViewHolder holder;
    public final AppAdapter adapter;

    public ToggleListener(AppEntry entry, AppViewHolder holder, AppAdapter adapter) {
        this.entry = entry;
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override public final void onClick(View it) {
        boolean nowBlocked = !entry.blocked;
        entry.blocked = nowBlocked;

        holder.binding.appSwitch.setChecked(nowBlocked);

        // The adapter's activity reference must hold an AppsActivity in its screen field, or this
        // cast throws.
        AppsActivity ctx = (AppsActivity) adapter.activity.screen;

        SharedPreferences prefs = ctx.getSharedPreferences("pause_prefs", Context.MODE_PRIVATE);

        Set<String> blockedSet = prefs.getStringSet("blocked_packages", SetsKt.emptySet());
        // A missing or null set becomes empty; the values are copied into a new LinkedHashSet so
        // the set held by preferences is never changed and putStringSet receives a fresh instance.
        Set<String> blockedSet2 = blockedSet != null ? CollectionsKt.toSet(blockedSet) : SetsKt.emptySet();
        Set<String> result = new LinkedHashSet<>(blockedSet2);

        String pkg = entry.packageName;
        // add ignores a package already present and remove ignores one that is absent, so the
        // stored set never holds duplicates.
        if (nowBlocked) {
            result.add(pkg);
        } else {
            result.remove(pkg);
        }

        SharedPreferences prefs2 = ctx.getSharedPreferences("pause_prefs", Context.MODE_PRIVATE);

        prefs2.edit().putStringSet("blocked_packages", result).apply();
    }
}

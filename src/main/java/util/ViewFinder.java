/*
 * All preference access goes through getPrefs, so every reader and writer here and in PauseRules
 * works on the one private pause_prefs file. incrementStat reads first and then writes the counter
 * and the package set together in a single edit.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;

import kotlin.collections.SetsKt;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Helpers shared by the screens and the service: child view lookup, the "pause_prefs"
 * preferences, the per-package counters and clamping.
 */
public class ViewFinder {
    /**
     * Searches each direct child of rootView and its descendants, not rootView itself; null when
     * rootView is no ViewGroup or no child holds the id.
     */
    public static View findChildViewById(View rootView, int id) {
        if (!(rootView instanceof ViewGroup)) {
            return null;
        }
        ViewGroup group = (ViewGroup) rootView;
        // findViewById on a child also checks the child itself, so a direct child with the id is
        // returned before any view deeper under a later sibling.
        for (int i = 0; i < group.getChildCount(); i++) {
            View found = group.getChildAt(i).findViewById(id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("pause_prefs", Context.MODE_PRIVATE);
    }

    /**
     * Adds one to the counter under prefix plus the package name and lists the package in
     * "stat_packages", so the stats screen shows it.
     */
    public static void incrementStat(Context context, String prefix, String packageName) {
        SharedPreferences prefs = getPrefs(context);
        // The set from getStringSet must not be changed in place, so additions go to a copy.
        Set<String> statPackages = new LinkedHashSet<>(prefs.getStringSet("stat_packages", SetsKt.emptySet()));
        statPackages.add(packageName);
        String key = prefix.concat(packageName);
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read straight afterwards already sees the new count. For example, prefix si_ with
        // package p moves key si_p from 0 to 1.
        prefs.edit().putInt(key, prefs.getInt(key, 0) + 1).putStringSet("stat_packages", statPackages).apply();
    }

    public static int clamp(int value, int min, int max) {
        // Expects min <= max. For example, clamp(90, 3, 60) is 60 and clamp(1, 3, 60) is 3; if min
        // were above max, the result would always be min.
        return Math.max(min, Math.min(max, value));
    }
}

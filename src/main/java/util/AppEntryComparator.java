/*
 * Compares labels with String.CASE_INSENSITIVE_ORDER, so "apple" sorts before "Banana". Labels
 * that differ only in case compare equal and keep their order in a stable sort.
 */
package util;

import java.util.Comparator;

import app.overlay.AppEntry;

/**
 * Orders app entries by label, ignoring case (kind 2, the only one).
 */
public final class AppEntryComparator implements Comparator<AppEntry> {
    public AppEntryComparator(int kind) {
    }

    @Override
    public final int compare(AppEntry a, AppEntry b) {
        return String.CASE_INSENSITIVE_ORDER.compare(a.label, b.label);
    }
}

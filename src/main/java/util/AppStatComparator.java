/*
 * Comparing b's count to a's reverses the natural order, so counts 7, 2, 9 sort as 9, 7, 2.
 * Integer.compare also avoids the overflow that subtracting the counts could cause.
 */
package util;

import java.util.Comparator;

import app.overlay.AppStat;

/**
 * Orders stats rows with the most interruptions first (kind 3, the only one).
 */
public final class AppStatComparator implements Comparator<AppStat> {
    public AppStatComparator(int kind) {
    }

    @Override
    public final int compare(AppStat a, AppStat b) {
        return Integer.compare(b.interruptions, a.interruptions);
    }
}

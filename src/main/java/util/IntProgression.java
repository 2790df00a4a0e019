/*
 * Holds an arithmetic progression as first, last and step, and iterates it through Kotlin's
 * IntProgressionIterator. The constructor rejects a zero step and Int.MIN_VALUE, then moves last
 * to the final value the steps actually reach. Subclasses such as IntRange build equality and
 * formatting on these three fields alone.
 */
package util;

import java.util.Iterator;

import kotlin.ranges.IntProgressionIterator;

public abstract class IntProgression implements Iterable {
    public final int first;
    public final int last;
    public final int step;

    /**
     * Stores first as given and last as the last value the steps actually reach, so last may lie
     * short of end.
     */
    public IntProgression(int start, int end, int step) {
        if (step == 0) {
            throw new IllegalArgumentException("Step must be non-zero.");
        }
        // Negating Int.MIN_VALUE overflows to itself, and the negative branch below negates step.
        if (step == Integer.MIN_VALUE) {
            throw new IllegalArgumentException("Step must be greater than Int.MIN_VALUE to avoid overflow on negation.");
        }
        first = start;
        // Move the end back so that it is reachable from the start in whole steps.
        if (step > 0) {
            // When start >= end the end is kept as given, leaving an empty or single-value range.
            if (start < end) {
                // Java's % keeps the sign of the dividend, so -7 % 3 is -1. Adding step when the
                // result is negative turns it into the remainder 2, which lies in 0..step-1.
                int endMod = end % step;
                int endRem = endMod < 0 ? endMod + step : endMod;
                int startMod = start % step;
                // Example: start 0, end 10, step 3 gives diff 1, so last becomes 9.
                int diff = (endRem - (startMod < 0 ? startMod + step : startMod)) % step;
                end -= diff < 0 ? diff + step : diff;
            }
        } else {
            if (step >= 0) {
                throw new IllegalArgumentException("Step is zero.");
            }
            // When start is not above end, a negative step yields an empty or single-value
            // progression, so end is kept as given.
            if (start > end) {
                int negatedStep = -step;
                int startMod = start % negatedStep;
                int startRem = startMod < 0 ? startMod + negatedStep : startMod;
                int endMod = end % negatedStep;
                // Example: start 10, end 0, step -3 gives diff 1, so last becomes 1.
                int diff = (startRem - (endMod < 0 ? endMod + negatedStep : endMod)) % negatedStep;
                end += diff < 0 ? diff + negatedStep : diff;
            }
        }
        last = end;
        this.step = step;
    }

    @Override
    public final Iterator iterator() {
        // The iterator walks from first toward last by step and yields nothing when the
        // progression is empty in its own direction.
        return new IntProgressionIterator(first, last, step);
    }
}

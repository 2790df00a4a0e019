/*
 * Equality, hash and text use only first and last, never the step. EMPTY and every range whose
 * first exceeds its last compare equal and hash alike; for example, 3..1 equals 1..0.
 */
package util;

public final class IntRange extends IntProgression {
    /**
     * Shared empty range, since its first value exceeds its last.
     */
    public static final IntRange EMPTY = new IntRange(1, 0, 1);

    @Override
    public final boolean equals(Object o) {
        if (o instanceof IntRange) {
            // All empty ranges are equal whatever their bounds; the step is never compared.
            if (!isEmpty() || !((IntRange) o).isEmpty()) {
                IntProgression other = (IntRange) o;
                int otherFirst = other.first;
                if (this.first != otherFirst) {
                    return false;
                }
                int otherLast = other.last;
                if (this.last != otherLast) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Empty ranges share -1 to match equals; 2..5 hashes to 2*31+5 = 67.
        return isEmpty() ? -1 : first * 31 + last;
    }

    public final boolean isEmpty() {
        return first > last;
    }

    @Override
    public final String toString() {
        // Prints first and last joined by two dots, for example 2..5, and leaves out the step.
        return first + ".." + last;
    }

    /**
     * IntProgression has already moved last onto the steps, so new IntRange(0, 10, 3) prints 0..9.
     */
    public IntRange(int start, int end, int step) {
        super(start, end, step);
    }
}

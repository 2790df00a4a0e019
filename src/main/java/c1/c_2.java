package c1;

public final class c_2 extends a_2 {
    /**
     * Shared empty range, since its first value exceeds its last.
     */
    public static final c_2 d = new c_2(1, 0, 1);

    @Override
    public final boolean equals(Object o) {
        if (o instanceof c_2) {
            // All empty ranges are equal whatever their bounds; the step is never compared.
            if (!isEmpty() || !((c_2) o).isEmpty()) {
                a_2 other = (c_2) o;
                int otherFirst = other.a;
                if (this.a != otherFirst) {
                    return false;
                }
                int otherLast = other.b;
                if (this.b != otherLast) {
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
        return isEmpty() ? -1 : a * 31 + b;
    }

    public final boolean isEmpty() {
        return a > b;
    }

    @Override
    public final String toString() {
        return a + ".." + b;
    }

    public c_2(int start, int end, int step) {
        super(start, end, step);
    }
}

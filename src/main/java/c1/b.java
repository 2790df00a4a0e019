package c1;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Steps from first to last by step; a_2 has already moved last onto a reachable value.
 */
public final class b implements Iterator {
    private final int step;
    private final int last;
    private boolean hasNext;
    private int next;

    public b(int first, int last, int step) {
        this.step = step;
        this.last = last;
        hasNext = step > 0 ? first <= last : first >= last;
        next = hasNext ? first : last;
    }

    @Override
    public final boolean hasNext() {
        return hasNext;
    }

    @Override
    public final Object next() {
        int value = next;
        if (value == last) {
            if (!hasNext) {
                throw new NoSuchElementException();
            }
            hasNext = false;
        } else {
            next += step;
        }
        return value;
    }
}

/*
 * A kotlin.random.Random backed by ThreadLocalRandom, looked up again on every call, so each
 * thread that uses an instance draws from that thread's own generator.
 */
package util;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import kotlin.random.AbstractPlatformRandom;

public final class PlatformThreadLocalRandom extends AbstractPlatformRandom {
    @Override
    public final int nextInt(int from, int until) {
        // ThreadLocalRandom throws IllegalArgumentException unless from < until; until itself is
        // never returned.
        return ThreadLocalRandom.current().nextInt(from, until);
    }

    @Override
    public final Random getImpl() {
        return ThreadLocalRandom.current();
    }
}

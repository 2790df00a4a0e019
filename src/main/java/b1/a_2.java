package b1;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

public final class a_2 extends a1.a_2 {
    @Override
    public final int c(int from, int until) {
        // ThreadLocalRandom throws IllegalArgumentException unless from < until; until itself is
        // never returned.
        return ThreadLocalRandom.current().nextInt(from, until);
    }

    @Override
    public final Random d() {
        ThreadLocalRandom random = ThreadLocalRandom.current();
        return random;
    }
}

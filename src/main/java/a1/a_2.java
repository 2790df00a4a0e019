package a1;

import java.util.Random;

/**
 * Source of random whole numbers; c draws from "from" up to, not including, "until".
 */
public abstract class a_2 {
    public abstract int c(int from, int until);

    public abstract Random d();
}

package androidx.activity;

/**
 * Hands the apps screen (b) to its adapter.
 */
public final class n_2 {
    public final Object b;

    public n_2(Object b) {
        this.b = b;
    }
}

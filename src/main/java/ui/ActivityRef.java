/*
 * Wraps one reference typed only as Object, so every reader has to cast it back to the screen's
 * type.
 */
package ui;

/**
 * Hands the apps screen to its adapter.
 */
public final class ActivityRef {
    public final Object screen;

    public ActivityRef(Object screen) {
        this.screen = screen;
    }
}

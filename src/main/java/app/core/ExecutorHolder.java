/*
 * Lazily builds one shared ExecutorHolder, using double-checked locking on the class object and
 * the volatile instance field. The shared holder is built with kind 0, which nests a kind 1 holder
 * as its lock. Kind 1 creates a fixed pool of four threads from PoolThreadFactory.
 */
package app.core;

import util.ViewFinder;

import java.util.concurrent.Executors;

public final class ExecutorHolder extends ViewFinder {
    public static volatile ExecutorHolder instance;
    // kind 1 keeps a plain lock object here, the shared instance keeps a nested holder
    public final Object lock;

    public ExecutorHolder(int kind) {
        super();
        switch (kind) {
            case 1:
                this.lock = new Object();
                Executors.newFixedThreadPool(4, new PoolThreadFactory());
                return;
            default:
                this.lock = new ExecutorHolder(1);
                return;
        }
    }

    public static ExecutorHolder getInstance() {
        if (instance != null) {
            return instance;
        }

        synchronized (ExecutorHolder.class) {
            // Checked again under the lock, so threads that all saw null on the fast path still
            // build only one holder.
            if (instance == null) {
                instance = new ExecutorHolder(0);
            }
        }

        return instance;
    }
}

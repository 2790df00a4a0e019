/*
 * Each call wraps the runnable in a plain new Thread. As the Thread constructor does, that thread
 * takes its group, priority and daemon status from the thread that creates it.
 */
package app.core;

import java.util.concurrent.ThreadFactory;

/**
 * Makes the threads of ExecutorHolder's pool.
 */
public final class PoolThreadFactory implements ThreadFactory {
    @Override
    public final Thread newThread(Runnable runnable) {
        return new Thread(runnable);
    }
}

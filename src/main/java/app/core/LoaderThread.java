/*
 * Runs the Function0 given at construction on this new thread once the caller starts it, and
 * discards whatever value the task returns.
 */
package app.core;

import kotlin.jvm.functions.Function0;

/**
 * Runs a loading task off the main thread.
 */
public final class LoaderThread extends Thread {
    public final Function0 task;

    public LoaderThread(Function0 task) {
        this.task = task;
    }

    @Override
    public final void run() {
        task.invoke();
    }
}

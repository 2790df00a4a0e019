/*
 * Passes the stored package and retries minus one to onPauseAgain, with no check of the count
 * here. For example, one built with 3 calls onPauseAgain with 2, so each posted retry counts down
 * by one.
 */
package app.overlay;

import com.valvitor.pause.AppMonitorService;

/**
 * A pause-again retry: asks the service again with one retry fewer.
 */
public final class PauseAgainRetry implements Runnable {
    public final AppMonitorService service;
    public final String packageName;
    public final int retries;

    public PauseAgainRetry(AppMonitorService service, String packageName, int retries) {
        this.service = service;
        this.packageName = packageName;
        this.retries = retries;
    }

    @Override
    public final void run() {
        service.onPauseAgain(packageName, retries - 1);
    }
}

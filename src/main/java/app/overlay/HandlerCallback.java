/*
 * The two constructors set up two modes. One holds a Function0 and leaves packageName null; the
 * other holds a package and retry count and leaves action null. run picks the mode from action
 * alone.
 */
package app.overlay;

import com.valvitor.pause.AppMonitorService;

import kotlin.jvm.functions.Function0;

/**
 * Posted on the service's handler: either a queued foreground check (action) or the pause-again
 * callback for a package.
 */
public final class HandlerCallback implements Runnable {
    public final AppMonitorService service;
    public final Function0 action;
    public final int retries;
    public final String packageName;

    public HandlerCallback(AppMonitorService service, Function0 action) {
        this.service = service;
        this.action = action;
        this.retries = 0;
        this.packageName = null;
    }

    public HandlerCallback(AppMonitorService service, int retries, String packageName) {
        this.service = service;
        this.action = null;
        this.retries = retries;
        this.packageName = packageName;
    }

    @Override
    public final void run() {
        // A null action selects the retry form, so the first constructor needs a non-null action;
        // otherwise run would pass a null package to onPauseAgain.
        if (action == null) {
            service.onPauseAgain(packageName, retries);
            return;
        }
        // The queued check is running, so it is no longer pending and a new one may be queued.
        service.pendingCheck = null;
        action.invoke();
    }
}

/*
 * Deferred callback that reports back to AppMonitorService with one retry fewer than it was given.
 * Kind 0 calls the static recheckForeground; kind 1 and any other kind both call
 * handleForegroundChange.
 */
package app.overlay;

import com.valvitor.pause.AppMonitorService;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

/**
 * Deferred retry step. Each run passes retries - 1, so chained tasks count down by one per attempt.
 */
public final class ServiceTask extends Lambda implements Function0 {
    public final AppMonitorService service;
    /**
     * Passed on reduced by one, not used as a loop count here; what happens at zero is up to the
     * called method.
     */
    public final int retries;
    public final int kind;

    public ServiceTask(AppMonitorService service, int retries, int kind) {
        super(0);
        this.kind = kind;
        this.service = service;
        this.retries = retries;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0: {
                AppMonitorService self = this.service;
                // Example: a task built with retries 3 passes 2.
                int retriesLeft = this.retries - 1;
                AppMonitorService.recheckForeground(self, retriesLeft);
                return Unit.INSTANCE;
            }
            case 1: {
                AppMonitorService self = this.service;
                int retriesLeft = this.retries - 1;
                self.handleForegroundChange(retriesLeft);
                return Unit.INSTANCE;
            }
            default:
                AppMonitorService self = this.service;
                int retriesLeft = this.retries - 1;
                self.handleForegroundChange(retriesLeft);
                return Unit.INSTANCE;
        }
    }
}

/*
 * Bound to a single service. A screen-off broadcast cancels the service's pending check and clears
 * lastPackage; every other action delivered here queues a new check through scheduleCheck with a
 * kind-2 ServiceAction.
 */
package app.overlay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valvitor.pause.AppMonitorService;

/**
 * The service's screen receiver (kind 1, the only one). Screen off forgets the tracked app and
 * drops a queued check; screen on and unlock queue a foreground check, since checks are skipped
 * while the device is locked.
 */
public final class ScreenReceiver extends BroadcastReceiver {
    public final AppMonitorService service;

    public ScreenReceiver(int kind, AppMonitorService service) {
        this.service = service;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Keeping the constant on the left means a broadcast with a null action is taken as "not
        // screen off" and does not throw.
        if ("android.intent.action.SCREEN_OFF".equals(intent.getAction())) {
            service.cancelPendingCheck();
            // Reopening the app after the screen comes back counts as a new open.
            service.lastPackage = null;
            return;
        }
        // Every action other than screen off reaches this line, so which broadcasts queue a check
        // depends only on the filter the receiver is registered with.
        AppMonitorService.scheduleCheck(service, new ServiceAction(service, 2));
    }
}

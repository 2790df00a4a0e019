package app.overlay

import android.app.KeyguardManager
import android.content.Context
import com.valvitor.pause.AppMonitorService
import kotlin.jvm.internal.Lambda

// Deferred action on the monitor service; kind 0 yields the keyguard manager, the others re-run foreground checks.
class ServiceAction(val service: AppMonitorService, val kind: Int) : Lambda<Any>(0), () -> Any {
    override fun invoke(): Any {
        // Any kind other than 0 or 1 behaves like 2; every non-zero kind returns Unit, so only
        // kind 0 yields a usable value.
        when (kind) {
            0 -> {
                return service.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
            }
            1 -> { AppMonitorService.recheckForeground(service, service.backoffShift); return Unit }
            2 -> { service.handleForegroundChange(service.backoffShift); return Unit }
            else -> { service.handleForegroundChange(service.backoffShift); return Unit }
        }
    }
}

/*
 * Puts a service in the foreground with the data-sync type; both methods make the same
 * three-argument startForeground call and differ only in the minimum API they declare.
 */
package notifications

import android.app.Notification
import android.app.Service
import android.content.pm.ServiceInfo
import androidx.annotation.RequiresApi

/** Puts CheckoutService in the foreground with its notification (id 3000) and type. */
internal object ForegroundStarter {
    /**
     * Both methods use this one id, so a second start replaces the shown notification.
     */
    private const val NOTIFICATION_ID = 3000

    @RequiresApi(34)
    fun startForegroundApi34(service: Service, notification: Notification) =
        service.startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)

    @RequiresApi(29)
    fun startForegroundApi29(service: Service, notification: Notification) =
        service.startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
}

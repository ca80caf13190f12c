/*
 * Builds the ongoing notification and its high-importance channel; on API 26 and up, channel()
 * must be registered with the NotificationManager before a notification from create is posted.
 */
package notifications

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build

/** Notification of CheckoutService on the ac_checkout_service_channel_id channel. */
internal object NotificationBuilder {
    const val CHANNEL_ID = "ac_checkout_service_channel_id"

    /** The service's channel (importance high). */
    fun channel() = NotificationChannel(CHANNEL_ID, "Checkout", NotificationManager.IMPORTANCE_HIGH)

    /**
     * Falls back to a system download icon when the app's icon resource id is 0.
     */
    fun create(context: Context): Notification.Builder =
        (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) Notification.Builder(context, CHANNEL_ID) else @Suppress("DEPRECATION") Notification.Builder(context))
            .setContentTitle("Checkout")
            .setSmallIcon(context.applicationInfo.icon.takeIf { it != 0 } ?: android.R.drawable.stat_sys_download)
            .setOngoing(true)
}

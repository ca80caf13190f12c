/*
 * Shows or updates a notification by id: calling notify with an id already on screen replaces that
 * notification instead of adding one.
 */
package notifications

import android.app.Notification
import android.app.NotificationManager
import android.content.Context

/** Posts a notification through the system's NotificationManager. */
internal class NotificationPoster(private val context: Context) {
    fun post(id: Int, notification: Notification) {
        (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).notify(id, notification)
    }
}

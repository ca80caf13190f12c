/*
 * Tag 0 posts a type 1 ConnectionTask for the still-referenced callback and reports status 110000.
 * Other tags repost as tag 0 on the main thread.
 */
package ignite.session

import app.config.ConnectionTask
import updater.AppUpdaterUtils

import io.sentry.config.MainThread

/**
 * Type 0 notifies the connection callback; any other type posts a type 0 task.
 */
class ConnectionLambda(val connection: IgniteConnection, val type: Int) : (() -> Unit) {
    override fun invoke() {
        when(type) {
            0 -> {
                // If the callback was garbage collected, nothing is posted or reported.
                this.connection.connectionCallback.get()?.let {
                    MainThread.post(ConnectionTask(it, 1))

                    AppUpdaterUtils.reportStatus(it.context, 110000, null)
                }
            }
            else -> MainThread.post(ConnectionLambda(this.connection, 0))
        }
    }
}

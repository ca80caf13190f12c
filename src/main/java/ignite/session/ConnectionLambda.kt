package ignite.session

import app.config.ConnectionTask
import updater.AppUpdaterUtils

import io.sentry.config.a_2

/**
 * Type 0 notifies the connection callback; any other type posts a type 0 task.
 */
class ConnectionLambda(val connection: IgniteConnection, val type: Int) : (() -> Unit) {
    override fun invoke() {
        when(type) {
            0 -> {
                // The callback is held weakly; if it is gone, nothing is posted or reported.
                this.connection.connectionCallback.get()?.let {
                    a_2.h(ConnectionTask(it, 1))

                    AppUpdaterUtils.reportStatus(it.context, 110000, null)
                }
            }
            else -> a_2.h(ConnectionLambda(this.connection, 0))
        }
    }
}

package ignite.session

import android.content.Context
import com.welsavel.ignite.cl.aidl.client.models.Session
import com.welsavel.ignite.cl.aidl.client.models.error.Error
import updater.AppUpdaterUtils

/**
 * Told the outcome of an authorisation: stores the new session on [connection] and runs
 * [performOnSuccess], or reports the failure and runs [performOnError]. (The type-0 case of
 * ConnectionCallbacks, whose other cases belong to a work database.)
 */
class ConnectionAuthCallback(
    private val connection: IgniteConnection,
    private val performOnSuccess: () -> Unit,
    private val performOnError: (Error) -> Unit,
) {
    fun onSessionUpdated(session: Session) {
        val context: Context? = connection.context.get()
        val logger = connection.logger
        logger?.F(
            "[Ignite Svc Cxn API] session for " + context?.packageName + " was updated: " + session
        )

        // Stored before the success callback runs, so the callback sees isConnected as true.
        connection.session = session

        // The context is held weakly; the status report is skipped once it is gone.
        if (context != null) {
            AppUpdaterUtils.reportStatus(context, 110003, null)
        }

        performOnSuccess()
    }

    fun onAuthorisationFailed(error: Error) {
        val context: Context? = connection.context.get()
        val logger = connection.logger

        logger?.F(
            "[Ignite Svc Cxn API] authorisation for " + context?.packageName + " with client id: " + connection.clientId + " failed"
        )

        if (context != null) {
            AppUpdaterUtils.reportStatus(context, 110004, error.message)
        }

        performOnError(error)
    }
}

/*
 * Adapts connection events into two caller-supplied lambdas. The constructor stores the connection
 * and a success and an error action. A session update stores the new session on the connection,
 * reports a status code and runs the success action. An authorisation failure reports a status
 * code with the error message and runs the error action.
 */
package ignite.session

import android.content.Context


import com.welsavel.ignite.cl.aidl.client.models.Session
import com.welsavel.ignite.cl.aidl.client.models.error.Error


import updater.AppUpdaterUtils



/**
 * Shared base for several kinds of callbacks; [type] tells which constructor
 * built the instance and so what [first], [second] and [third] hold.
 */
abstract class ConnectionCallbacks {
    /**
     * Set to 0 by the only constructor; the casts below assume that layout.
     */
    private val type: Int
    private val third: Any?
    private val first: Any?
    private val second: Any?

    constructor(
        connection: IgniteConnection?,
        performOnSuccess: () -> Unit,
        performOnError: (Error) -> Unit,
    ) {
        this.type = 0
        this.third = connection
        this.first = performOnSuccess
        this.second = performOnError
    }

    /**
     * Assigning the session makes the connection's `isConnected` true. If the weakly held context
     * has been collected, the status report is skipped but the success action still runs.
     */
    open fun onSessionUpdated(newSession: Session) {
        val connection = this.third as IgniteConnection
        val context: Context? = connection.context.get()
        val logger = connection.logger
        logger?.debug(
            "[Ignite Svc Cxn API] session for " + context?.packageName + " was updated: " + newSession
        )

        connection.session = newSession

        if (context != null) {
            AppUpdaterUtils.reportStatus(context, 110003 , null)
        }

        (this.first as () -> Unit).invoke()
    }

    /**
     * The session is left unchanged here, and the error's message travels with the 110004 status.
     */
    open fun onAuthorisationFailed(error: Error) {
        val connection = this.third as IgniteConnection
        val context: Context? = connection.context.get()
        val logger = connection.logger

        logger?.debug(
            "[Ignite Svc Cxn API] authorisation for " + context?.packageName + " with client id: " + connection.clientId + " failed"
        )

        if (context != null) {
            AppUpdaterUtils.reportStatus(context, 110004, error.message)
        }

        (this.second as (Error) -> Unit).invoke(error)
    }
}

package app.ignite.response

import ignite.service.ResultCallback
import ignite.session.ConnectionAuthCallback

/**
 * Takes the session reply of a connect call: onError carries an error, onDebug the session.
 */
abstract class BaseResponseHandler : ResultCallback(), AuthCallbackReceiver {
    abstract fun handleError(json: String?)

    abstract fun handleSession(json: String?)

    override fun onError(data: String?) = handleError(data)

    override fun onDebug(data: String?) = handleSession(data)
}

/**
 * A handler that reports a session change to a [ConnectionAuthCallback].
 */
interface AuthCallbackReceiver {
    fun setConnectionAuthCallback(authCallback: ConnectionAuthCallback?)
}

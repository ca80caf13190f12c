package app.ignite.response

import app.core.CommandCompleteListener
import app.json.JsonMapper
import app.receiver.RawResponseCallback
import app.session.commands.CommandStatus
import com.welsavel.ignite.cl.aidl.client.models.Session
import com.welsavel.ignite.cl.aidl.client.models.error.Error
import com.welsavel.ignite.cl.aidl.internal.models.Data
import ignite.session.ConnectionAuthCallback

/**
 * Builds Error and Session objects from the session reply JSON with JsonMapper.
 */
class JsonResponseHandler(
    private val commandCompleteListener: CommandCompleteListener?,
    private val rawCallback: RawResponseCallback?
): BaseResponseHandler() {

    private var connectionAuthCallback: ConnectionAuthCallback? = null

    /**
     * A null json does nothing: no callback, no raw response, no status.
     */
    override fun handleError(json: String?) {
        if (json != null) {
            // The raw response and ERROR status run after the auth callback is told. With no
            // callback set, only those two run.
            connectionAuthCallback?.let { callback ->
                val data = Data.fromJson(json)
                // A reply that can't be read as an Error throws JSONException, and the raw
                // callback and ERROR status are then skipped.
                val error = JsonMapper.fromJson(data.jsonData, Error::class)
                error.taskId = data.taskId
                callback.onAuthorisationFailed(error = error)
            }
            rawCallback?.onRawResponse(rawResponse = json)
            commandCompleteListener?.onStatus(status = CommandStatus.ERROR)
        }
    }

    override fun handleSession(json: String?) {
        // A null json throws NullPointerException here, unlike handleError.
        val data = Data.fromJson(json!!)
        // A reply that can't be read as a Session throws JSONException, and no status is sent.
        val session = JsonMapper.fromJson(data.jsonData, Session::class)
        connectionAuthCallback?.onSessionUpdated(session = session)
        commandCompleteListener?.onStatus(status = CommandStatus.PERFORM_NEXT)
    }

    /**
     * Passing null turns off the authorisation branch of handleError.
     */
    override fun setConnectionAuthCallback(authCallback: ConnectionAuthCallback?) {
        this.connectionAuthCallback = authCallback
    }
}

/*
 * Turns installer callback messages into results for a response callback. Each message is a JSON
 * envelope read by Data.fromJson. Its jsonData payload is read by JsonMapper: AIDLInstallationError
 * for failures and Application for successful launches. Failures go to handleError, while successes become a
 * PerformActionResponse passed to finishWithResponse together with the command-complete listener.
 * Info and verbose messages are forwarded unchanged to the task-info delivery helpers.
 */
package app.ignite.response

import app.core.CommandCompleteListener
import app.json.JsonMapper
import app.session.commands.CommandStatus
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.Application
import com.welsavel.ignite.cl.aidl.client.models.PerformActionResponse
import com.welsavel.ignite.cl.aidl.client.models.error.Error
import com.welsavel.ignite.cl.aidl.internal.models.AIDLInstallationError
import com.welsavel.ignite.cl.aidl.internal.models.Data
import ignite.log.IgniteLogger
import ignite.util.MainThread
import org.json.JSONException

/**
 * The base class is built with fullDelivery set to true. logger and responseCallback may be null:
 * every log call is skipped when logger is null, and a null responseCallback is passed on as is.
 */
class ActionResponseHandler(
    val logger: IgniteLogger?,
    val commandCompleteListener: CommandCompleteListener,
    val responseCallback: IResponseCallback<*, *, *>?
) : TaskInstallerBase(true) {

    /**
     * Builds an AIDLInstallationError from the failure message, stamps it with the task id from
     * the envelope and hands it to handleError. A missing required key or malformed JSON throws
     * from inside the mapping, before handleError is reached.
     */
    override fun onError(message: String?) {
        logger?.E("Installation failed for with error: $message", 3)
        // A null message is only logged, and no error is built or delivered for it.
        message ?: return
        val data = Data.fromJson(message)
        val jsonData = data.jsonData
        // jsonData is a second JSON document inside the envelope and is parsed on its own.
        val response: Error? = JsonMapper.fromJson(jsonData, AIDLInstallationError::class)
        if (response != null) {
            (response as AIDLInstallationError).taskId = data.taskId
            // The task id from the envelope, not from jsonData, is written onto the error before
            // it goes to handleError, along with the two actions built from this handler.
            handleError(
                response,
                {
                    // ERROR status first, then the deferred notification.
                    commandCompleteListener.updateStatus(CommandStatus.ERROR)
                    MainThread.post(InstallationErrorNotifier2(response, this))
                },
                { commandCompleteListener.onStatus(CommandStatus.PERFORM_NEXT) }
            )
        } else {
            throw JSONException("Unable to parse json")
        }
    }

    /**
     * Only logs the raw message and forwards it; parsing and delivery happen in
     * deliverTaskInfoDeferred.
     */
    override fun onInfo(message: String?) {
        logger?.E("Installation started for $message", 3)
        deliverTaskInfoDeferred(
            message,
            responseCallback
        )
    }

    /**
     * Reads an Application with JsonMapper, as onError reads the error, then
     * completes the command with a PerformActionResponse. A null message is logged and otherwise
     * ignored.
     */
    override fun onDebug(message: String?) {
        logger?.E("Launch successful for $message", 3)
        message?.let {
            val data = Data.fromJson(it)
            val jsonData = data.jsonData
            val response: Application? = JsonMapper.fromJson(jsonData, Application::class)
            if (response != null) {
                // The envelope's taskId must be non-null here, or the !! throws
                // NullPointerException. partnerMetadata also comes from the envelope and is passed
                // by position as the third argument.
                finishWithResponse(
                    PerformActionResponse(
                        taskID = data.taskId!!,
                        application = response as Application,
                        data.partnerMetadata
                    ),
                    responseCallback,
                    commandCompleteListener,
                )
            } else {
                // Thrown when no Application could be constructed, so this path delivers nothing
                // to responseCallback or commandCompleteListener.
                throw JSONException("Unable to parse json")
            }
        }
    }


    /**
     * Forwards the raw message without logging, and uses deliverTaskInfo where onInfo uses
     * deliverTaskInfoDeferred.
     */
    override fun onVerbose(message: String?) {
        deliverTaskInfo(
            message,
            responseCallback
        )
    }

}

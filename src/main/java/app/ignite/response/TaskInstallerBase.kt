/*
 * Turns JSON strings arriving on a result callback into typed error and task-info objects and
 * forwards them toward a response callback. Each deliver method builds its object with JsonMapper.
 * Errors then pass through handleError, which chooses one of two actions using a flag fixed per
 * instance, while final responses are posted to the main thread and task info is logged. Null
 * input is ignored, and an object that cannot be built raises JSONException.
 */
package app.ignite.response

import android.util.Log
import app.core.CommandCompleteListener
import app.json.JsonMapper
import app.session.commands.CommandStatus
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.Response
import com.welsavel.ignite.cl.aidl.client.models.TaskInfo
import com.welsavel.ignite.cl.aidl.client.models.error.Error
import com.welsavel.ignite.cl.aidl.internal.models.Data
import ignite.service.ResultCallback
import ignite.util.MainThread
import org.json.JSONException

/**
 * handledErrorsEnabled is set once at construction and is the only state an instance holds;
 * handleError reads it to decide whether code 14 may take the separate handled path.
 */
@Suppress("UNCHECKED_CAST")
abstract class TaskInstallerBase(
    private val handledErrorsEnabled: Boolean
) : ResultCallback() {

    /**
     * The warning, info, debug and verbose notifications have empty bodies, so messages at these
     * levels are dropped here and never reach any listener or response callback.
     */
    override fun onWarning(message: String?) {
    }

    override fun onInfo(message: String?) {
    }

    override fun onDebug(message: String?) {
    }

    override fun onVerbose(message: String?) {
    }

    /**
     * Runs exactly one of the two actions. handledAction runs only when the flag is on and the
     * error code is 14, and every other case runs usualAction. For example, flag on with code 7
     * runs usualAction, and flag off with code 14 also runs usualAction.
     */
    fun handleError(
        error: Error,
        usualAction: () -> Unit,
        handledAction: () -> Unit,
    ) {
        if (handledErrorsEnabled) {
            if (error.code == 14) {
                handledAction()
            } else {
                usualAction()
            }
        } else {
            usualAction()
        }
    }

    /**
     * Parses an error payload, attaches its task id and routes it through handleError.
     * Data.fromJson unwraps the outer JSON, and the error fields are read from its jsonData string
     * rather than from data itself. A null data returns at once, so neither the response callback
     * nor the listener is told anything.
     */
    fun deliverError(
        data: String?,
        commandCompleteListener: CommandCompleteListener,
        callback: IResponseCallback<*, *, *>?
    ) {
        if (data == null) {
            return
        }

        val installData = Data.fromJson(data)

        // The error fields are read from the inner data object.
        val error: Error? = JsonMapper.fromJson(installData.jsonData, Error::class)

        // The task id comes from the outer Data wrapper and overwrites whatever the inner error
        // JSON supplied.
        error?.taskId = installData.taskId

        error?.apply {
            // The usual path posts this error to the response callback, and the handled path tells
            // the listener to go on (re-authorise, then retry);
            // handleError runs only one of them.
            handleError(
                this,
                { MainThread.post { (callback as IResponseCallback<Any?, Error, Any?>?)?.onError(this) } },
                { commandCompleteListener.onStatus(CommandStatus.PERFORM_NEXT) },
            )
        } ?: throw JSONException("Unable to parse json")
    }

    companion object {

        /**
         * The listener is set to FINISH before the response is posted to the main thread, so the
         * status change always comes before the callback runs.
         */
        fun finishWithResponse(
            response: Response,
            callback: IResponseCallback<*, *, *>?,
            commandCompleteListener: CommandCompleteListener
        ) {
            commandCompleteListener.onStatus(CommandStatus.FINISH)
            MainThread.post { (callback as IResponseCallback<Any?, Any?, Any?>?)?.onSuccess(response) }
        }

        /**
         * Builds a TaskInfo straight from data, with no Data wrapper as in deliverError, using the
         * same JsonMapper reading, and logs it as scheduled.
         * A null data returns silently, and any reader failure ends in
         * JSONException.
         */
        fun deliverTaskInfo(data: String?, callback: IResponseCallback<*, *, *>?) {
            if (data == null) {
                return
            }

            JsonMapper.fromJson(data, TaskInfo::class).let { taskInfo ->
                Log.d("[Ignite Svc Cxn API]", "Task scheduled: $taskInfo")
            } ?: throw JSONException("Unable to parse json")
        }

        /**
         * Matches deliverTaskInfo except that the task is logged as started.
         */
        fun deliverTaskInfoDeferred(data: String?, callback: IResponseCallback<*, *, *>?) {
            if (data == null) {
                return
            }

            JsonMapper.fromJson(data, TaskInfo::class).let { taskInfo ->
                Log.d("[Ignite Svc Cxn API]", "Task started: $taskInfo")
            } ?: throw JSONException("Unable to parse json")
        }
    }
}

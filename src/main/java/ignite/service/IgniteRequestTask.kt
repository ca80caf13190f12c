package ignite.service

import android.content.Context
import android.os.Bundle
import android.util.Log
import app.config.ServiceConnectionClient
import app.core.CommandQueue
import app.ignite.response.ConnectionAuthCommand
import app.receiver.RawCallbackAdapter
import app.session.commands.ApiCommand
import app.session.commands.CallbackOptionsParams
import app.session.commands.CallbackParams
import app.session.commands.DataOptionsParams
import app.session.commands.DataParams
import app.session.commands.DataRetryParams
import app.session.commands.PackageParams
import app.session.commands.ReAuthErrorCommand
import app.session.commands.TaskCallbackParams
import app.session.commands.TaskParams
import app.ignite.request.RequestParams
import callbacks.CallbackHelper
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.error.Error
import com.welsavel.ignite.cl.aidl.client.models.error.InstallationError
import ignite.install.ApplicationInput
import ignite.session.ConnectionAuthCallback
import ignite.session.ConnectionLambda
import ignite.session.IgniteConnection
import ignite.session.RequestContext
import ignite.util.MainThread
import org.json.JSONArray
import org.json.JSONObject

/**
 * The client's request tasks (the Ignite cases of the dispatch lambdas): each queues the request,
 * a re-authorisation and the request again, so an expired session (error 14) is renewed once and
 * the request retried. [kind] picks the task; [receiver], [argument] and [extra] are its inputs.
 */
class IgniteRequestTask(
    private val kind: Int,
    private val receiver: Any?,
    private val argument: Any?,
    private val extra: Any? = null,
) : () -> Any? {

    override fun invoke(): Any? = when (kind) {
        1 -> {
            val connection = receiver as IgniteConnection
            val logger = connection.logger
            logger?.F("[Ignite Svc Cxn API] authorising with api key")
            val extras = Bundle()
            val resources = connection.context.get()?.resources
            // Without a live context, the flow type sent is 0.
            val flowType = resources?.getInteger(2131361792) ?: 0
            extras.putInt("sdkFlowTypeKey", flowType)
            extras.putString("com.welsavel.ignite.service.extras.SDK_VERSION_NAME", "4.1.7")
            // Null instead of Unit when no service is bound, so callers can tell no connect call
            // was made.
            connection.applicationContext?.let { service ->
                service.connect(connection.apiKey, argument as String?, extras, extra as IResultCallback)
                Unit
            }
        }
        2 -> {
            val requestContext = receiver as RequestContext
            val logger = requestContext.logger
            val params = argument as CancelRequest
            val extras = params.extras
            logger?.F("cancel(${params.id}, $extras)")
            RequestContext.putSdkVersion(extras)
            val expirationId = extra as String
            val service = requestContext.applicationContext
            val connection = requestContext.connection
            CommandQueue().apply {
                add(ApiCommand(TaskParams(expirationId, true, extras), service, logger, connection, 0))
                add(ApiCommand(connection, ReAuthErrorCommand()))
                add(ApiCommand(TaskParams(expirationId, false, extras), service, logger, connection, 0))
            }.execute()
        }
        3 -> {
            val requestContext = receiver as RequestContext
            val logger = requestContext.logger
            val request = argument as TaskInfoRequest
            val referenceId = request.taskId
            logger?.F("[Ignite Svc Cxn API] getTaskInfo($referenceId)")
            val extras = request.extras
            RequestContext.putSdkVersion(extras)
            val callback = request.callback
            val service = requestContext.applicationContext
            val connection = requestContext.connection
            CommandQueue().apply {
                add(ApiCommand(TaskCallbackParams(referenceId, callback, extras, true), service, logger, connection, 5))
                add(ApiCommand(connection, ReAuthErrorCommand(RawCallbackAdapter(callback))))
                add(ApiCommand(TaskCallbackParams(referenceId, callback, extras, false), service, logger, connection, 5))
            }.execute()
        }
        5 -> {
            val requestContext = receiver as RequestContext
            val logger = requestContext.logger
            val request = argument as DetailsRequest
            val callback = request.callback
            logger?.F("[Ignite Svc Cxn API] getApplicationDetails(${request.data}, $callback)")
            val metadata = request.metadata
            RequestContext.putSdkVersion(metadata)
            val application = ApplicationInput.parse(request.data, metadata, extra as Context?)
            if (application == null) {
                invalidInput(requestContext, request.data, metadata, callback, "getApplicationDetails()")
            } else {
                val appJson = ApplicationInput.toRequestJson(application)
                val service = requestContext.applicationContext
                val connection = requestContext.connection
                CommandQueue().apply {
                    add(ApiCommand(DataParams(appJson, callback, metadata, request.action, true), service, logger, connection, 1))
                    add(ApiCommand(connection, ReAuthErrorCommand(RawCallbackAdapter(callback))))
                    add(ApiCommand(DataParams(appJson, callback, metadata, request.action, false), service, logger, connection, 1))
                }.execute()
            }
            Unit
        }
        6 -> {
            val requestContext = receiver as RequestContext
            val logger = requestContext.logger
            val request = argument as InstallRequest
            val callback = request.callback
            logger?.F("[Ignite Svc Cxn API] install(${request.data}, $callback)")
            val metadata = request.metadata
            RequestContext.putSdkVersion(metadata)
            val items = JSONArray()
            var valid = true
            for (data in request.data) {
                val application = ApplicationInput.parse(data, metadata, extra as Context?)
                if (application == null) {
                    invalidInput(requestContext, data, metadata, callback, "install()", installation = true)
                    valid = false
                    break
                }
                items.put(JSONObject(ApplicationInput.toRequestJson(application)))
            }
            if (valid) {
                val json = items.toString()
                val service = requestContext.applicationContext
                val connection = requestContext.connection
                CommandQueue().apply {
                    add(ApiCommand(DataRetryParams(json, callback, metadata, request.action, true), service, logger, connection, 6))
                    add(ApiCommand(connection, ReAuthErrorCommand(RawCallbackAdapter(callback))))
                    add(ApiCommand(DataRetryParams(json, callback, metadata, request.action, false), service, logger, connection, 6))
                }.execute()
            }
            Unit
        }
        // Callbacks are notified in list order, and each receives the same message.
        12 -> (receiver as ServiceConnectionClient).callbacks.toList().forEach { callback ->
            callback.onDisconnected(argument as String?)
        }
        13 -> {
            val errorMsg = (argument as Error).message
            // Defers case 12 with the error's message, so every registered callback later gets
            // onDisconnected with that text.
            MainThread.post { IgniteRequestTask(12, receiver, errorMsg).invoke() }
        }
        17 -> {
            val self = receiver as RequestContext
            val logger = self.logger
            val request = argument as ApplicationsRequest
            val callback = request.callback
            logger?.F("[Ignite Svc Cxn API] getApplications($callback)")
            val arguments = request.arguments
            val options = request.options
            val chain = CommandQueue()
            // The request runs twice, with the re-authorisation between the two runs.
            chain.add(ApiCommand(CallbackParams(callback, arguments, options, true), self.appContext, logger, self.connection, 2))
            chain.add(ApiCommand(self.connection, ReAuthErrorCommand(RawCallbackAdapter(callback))))
            chain.add(ApiCommand(CallbackParams(callback, arguments, options, false), self.appContext, logger, self.connection, 2))
            chain.execute()
        }
        18 -> {
            val self = receiver as RequestContext
            val logger = self.logger
            val request = argument as RequestParams
            val callback = request.callback
            logger?.F("[Ignite Svc Cxn API] getProperty($callback)")
            val arguments = request.metadata
            val propertyName = request.data
            val chain = CommandQueue()
            chain.add(ApiCommand(DataOptionsParams(propertyName, callback, arguments, request.action, true), self.appContext, logger, self.connection, 4))
            chain.add(ApiCommand(self.connection, ReAuthErrorCommand(RawCallbackAdapter(callback))))
            chain.add(ApiCommand(DataOptionsParams(propertyName, callback, arguments, request.action, false), self.appContext, logger, self.connection, 4))
            chain.execute()
        }
        21 -> {
            val self = receiver as RequestContext
            val logger = self.logger
            val request = argument as InventoryRequest
            val callback = request.callback
            logger?.F("[Ignite Svc Cxn API] getInventory($callback)")
            val arguments = request.arguments
            val options = request.options
            val chain = CommandQueue()
            chain.add(ApiCommand(CallbackOptionsParams(callback, arguments, options, true), self.appContext, logger, self.connection, 3))
            chain.add(ApiCommand(self.connection, ReAuthErrorCommand(RawCallbackAdapter(callback))))
            chain.add(ApiCommand(CallbackOptionsParams(callback, arguments, options, false), self.appContext, logger, self.connection, 3))
            chain.execute()
        }
        22 -> {
            val self = receiver as RequestContext
            val logger = self.logger
            val request = argument as PerformActionRequest
            val callback = request.callback
            logger?.F("[Ignite Svc Cxn API] performAction($callback)")
            val chain = CommandQueue()
            // Both perform-action runs use identical parameters, since there is no run flag.
            chain.add(ApiCommand(PackageParams(request.target, request.action, request.arguments, callback), self.appContext, logger, self.connection, 7))
            chain.add(ApiCommand(self.connection, ReAuthErrorCommand(RawCallbackAdapter(callback))))
            chain.add(ApiCommand(PackageParams(request.target, request.action, request.arguments, callback), self.appContext, logger, self.connection, 7))
            chain.execute()
        }
        else -> throw IllegalArgumentException("No request task $kind")
    }

    @Suppress("UNCHECKED_CAST")
    private fun invalidInput(context: RequestContext, data: String, metadata: Bundle, callback: IResponseCallback<*, *, *>?, method: String, installation: Boolean = false) {
        val message = "Input Data is not valid: $data"
        // An install callback takes InstallationError, the others Error.
        val error = if (installation) {
            InstallationError(24, message, null, metadata.getString("partnerMetadata"))
        } else {
            Error(24, message, null, metadata.getString("partnerMetadata"))
        }
        Log.e("[Ignite Services SDK]", message)
        (callback as IResponseCallback<Any?, Error, Any?>?)?.onError(error)
        context.logger?.E("$method $message", 1)
    }

    companion object {
        /**
         * The reply handler of the first authorisation: a session tells the connection callbacks
         * onConnected, an error tells them onDisconnected.
         */
        fun connectCallback(client: ServiceConnectionClient): IResultCallback {
            val connection = client.session
            val authCallback = ConnectionAuthCallback(
                connection,
                ConnectionLambda(connection, 0),
            ) { error -> IgniteRequestTask(13, client, error).invoke() }
            return CallbackHelper.wrap(ConnectionAuthCommand(authCallback), client.logger)
        }
    }
}

package ignite.service

import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.os.Bundle
import android.os.RemoteException
import android.util.Log
import app.config.ConnectionTask
import app.config.ServiceConnectionClient
import app.core.TypeArgumentResolver
import app.ignite.request.RequestParams
import app.json.JsonMapper
import com.welsavel.ignite.cl.aidl.IIgniteService
import com.welsavel.ignite.cl.aidl.client.callbacks.IConnectionCallback
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.common.RequestConfig
import com.welsavel.ignite.cl.aidl.client.models.AppDetailsResponse
import com.welsavel.ignite.cl.aidl.client.models.AppListResponse
import com.welsavel.ignite.cl.aidl.client.models.AppsPackagesResponse
import com.welsavel.ignite.cl.aidl.client.models.InstallationProgress
import com.welsavel.ignite.cl.aidl.client.models.InstallationResponse
import com.welsavel.ignite.cl.aidl.client.models.PerformActionResponse
import com.welsavel.ignite.cl.aidl.client.models.Progress
import com.welsavel.ignite.cl.aidl.client.models.PropertiesResponse
import com.welsavel.ignite.cl.aidl.client.models.TaskInfoResponse
import com.welsavel.ignite.cl.aidl.client.models.Version
import com.welsavel.ignite.cl.aidl.client.models.error.Error
import com.welsavel.ignite.cl.aidl.client.models.error.InstallationError
import com.welsavel.ignite.cl.aidl.exceptions.IgniteServiceSdkException
import com.welsavel.ignite.cl.aidl.internal.models.Data
import ignite.util.ServicePackages
import org.json.JSONException

/**
 * Interface for accessing the Ignite Service API
 * @param connection ServiceConnectionClient used for communication with Ignite Service
 */
class IgniteServiceClient(val connection: ServiceConnectionClient) : IIgniteService {

    /**
     * Sends an install request with the serialized [RequestConfig]
     * @param data Install data
     * @param config [RequestConfig]
     */
    @Throws(JSONException::class)
    override fun install(data: Array<String>, config: RequestConfig) {
        val callbackBundle = Bundle()
        val json = JsonMapper.toJson(config)
        
        // The config travels as a JSON string under "requestConfig". Bundle.putString replaces any
        // earlier value under that key.
        callbackBundle.putString("requestConfig", json.toString())

        // The whole array becomes the request data, in its original order. An empty array is sent
        // as an empty list.
        connection.sendRequest(data.toList(), callbackBundle = callbackBundle)
    }

    /**
     * Sends an install request with the serialized [RequestConfig]
     * @param callback [IResponseCallback]
     * @param data Install data
     * @param config [RequestConfig]
     */
    @Throws(JSONException::class)
    override fun install(
        callback: IResponseCallback<InstallationResponse, InstallationError, InstallationProgress>?,
        data: Array<String>,
        config: RequestConfig
    ) {
        val callbackBundle = Bundle()

        val json = JsonMapper.toJson(config)

        callbackBundle.putString("requestConfig", json.toString())

        // A null callback is passed through unchanged; this class does not check it.
        connection.sendRequest(data.toList(), callback, callbackBundle)
    }

    /**
     * Sends an install request with the serialized [RequestConfig]
     * @param callback [IResponseCallback]
     * @param metadata [Bundle] that also receives the serialized config
     * @param data Install data
     * @param config [RequestConfig]
     */
    @Throws(JSONException::class)
    override fun install(
        callback: IResponseCallback<InstallationResponse, InstallationError, InstallationProgress>?,
        metadata: Bundle,
        data: Array<String>,
        config: RequestConfig
    ) {
        val json = JsonMapper.toJson(config)

        // The caller's metadata Bundle is changed in place. After this call it holds
        // "requestConfig", replacing whatever the caller stored under that key.
        metadata.putString("requestConfig", json.toString())

        connection.sendRequest(data.toList(), callback, metadata)
    }

    /**
     * Sends an install request with the serialized [RequestConfig]
     * @param callback [IResponseCallback]
     * @param metadata [Bundle] that also receives the serialized config
     * @param action [Bundle]
     * @param data Install data
     * @param config [RequestConfig]
     */
    @Throws(JSONException::class)
    override fun install(
        callback: IResponseCallback<InstallationResponse, InstallationError, InstallationProgress>?,
        metadata: Bundle,
        action: Bundle,
        data: Array<String>,
        config: RequestConfig
    ) {
        val json = JsonMapper.toJson(config)

        // Same in-place write into the caller's metadata as the other metadata overloads. The
        // action Bundle is passed on without being changed here.
        metadata.putString("requestConfig", json.toString())

        connection.sendRequest(data.toList(), callback, metadata, action)
    }

    /**
     * Sends an install request with the serialized [RequestConfig]
     * @param data Install data
     * @param config [RequestConfig]
     */
    @Throws(JSONException::class)
    override fun install(data: String, config: RequestConfig) {
        val callbackBundle = Bundle()

        val json = JsonMapper.toJson(config)

        callbackBundle.putString("requestConfig", json.toString())

        // A single install string is sent as a one-element list, so the connection sees the same
        // shape as the array overloads.
        connection.sendRequest(listOf(data), callbackBundle = callbackBundle)
    }

    /**
     * Sends an install request with the serialized [RequestConfig]
     * @param data Install data
     * @param callback [IResponseCallback]
     * @param config [RequestConfig]
     */
    @Throws(JSONException::class)
    override fun install(data: String, callback: IResponseCallback<InstallationResponse, InstallationError, InstallationProgress>?, config: RequestConfig) {
        val callbackBundle = Bundle()

        val json = JsonMapper.toJson(config)

        callbackBundle.putString("requestConfig", json.toString())

        connection.sendRequest(listOf(data), callback, callbackBundle)
    }

    /**
     * Sends an install request with the serialized [RequestConfig]
     * @param data Install data
     * @param callback [IResponseCallback]
     * @param metadata [Bundle] that also receives the serialized config
     * @param config [RequestConfig]
     */
    @Throws(JSONException::class)
    override fun install(
        data: String,
        callback: IResponseCallback<InstallationResponse, InstallationError, InstallationProgress>?,
        metadata: Bundle,
        config: RequestConfig
    ) {
        val json = JsonMapper.toJson(config)

        metadata.putString("requestConfig", json.toString())

        connection.sendRequest(listOf(data), callback, metadata)
    }

    /**
     * Sends an install request with the serialized [RequestConfig]
     * @param data Install data
     * @param callback [IResponseCallback]
     * @param metadata [Bundle] that also receives the serialized config
     * @param action [Bundle]
     * @param config [RequestConfig]
     */
    @Throws(JSONException::class)
    override fun install(
        data: String,
        callback: IResponseCallback<InstallationResponse, InstallationError, InstallationProgress>?,
        metadata: Bundle,
        action: Bundle,
        config: RequestConfig
    ) {
        val json = JsonMapper.toJson(config)

        metadata.putString("requestConfig", json.toString())

        connection.sendRequest(listOf(data), callback, metadata, action)
    }

    /**
     * Get applications
     * @param callback [IResponseCallback]
     */
    override fun getApplications(callback: IResponseCallback<AppListResponse, Error, Progress>?) {
        // Both extra Bundles are created fresh and empty, so each call gets bundles that no other
        // caller shares.
        connection.getApplications(
            callback,
            callbackBundle = Bundle(),
            bundle = Bundle()
        )
    }

    /**
     * Get applications
     * @param callback [IResponseCallback]
     * @param metadata Bundle [Bundle]
     */
    override fun getApplications(
        callback: IResponseCallback<AppListResponse, Error, Progress>?,
        metadata: Bundle
    ) {
        // Only the action Bundle is created here. The caller's metadata is passed on as given.
        connection.getApplications(
            callback,
            metadata,
            bundle = Bundle()
        )
    }

    /**
     * Get applications
     * @param callback [IResponseCallback]
     * @param metadata Bundle [Bundle]
     * @param action [Bundle]
     */
    override fun getApplications(
        callback: IResponseCallback<AppListResponse, Error, Progress>?,
        metadata: Bundle,
        action: Bundle
    ) {
        connection.getApplications(
            callback,
            metadata,
            action
        )
    }

    /**
     * Get application details
     * @param data String
     * @param callback [IResponseCallback]
     */
    override fun getApplicationDetails(
        data: String,
        callback: IResponseCallback<AppDetailsResponse, Error, Progress>?
    ) {
        // Fresh empty Bundles stand in for metadata and action, as in the single-argument
        // getApplications.
        connection.getApplicationDetails(
            data,
            callback,
            callbackBundle = Bundle(),
            bundle = Bundle()
        )
    }

    /**
     * Get application details
     * @param data String
     * @param callback [IResponseCallback]
     * @param metadata Bundle [Bundle]
     */
    override fun getApplicationDetails(
        data: String,
        callback: IResponseCallback<AppDetailsResponse, Error, Progress>?,
        metadata: Bundle
    ) {
        connection.getApplicationDetails(
            data,
            callback,
            metadata,
            bundle = Bundle()
        )
    }

    /**
     * Get application details
     * @param data String
     * @param callback [IResponseCallback]
     * @param metadata Bundle [Bundle]
     * @param action [Bundle]
     */
    override fun getApplicationDetails(
        data: String,
        callback: IResponseCallback<AppDetailsResponse, Error, Progress>?,
        metadata: Bundle,
        action: Bundle
    ) {
        connection.getApplicationDetails(
            data,
            callback,
            metadata,
            action
        )
    }

    /**
     * Returns null when the session is absent or disconnected, and also when no reply comes back.
     * It throws IgniteServiceSdkException when the payload reads as an error instead of a Version.
     * It throws JSONException when the payload is neither.
     */
    @Throws(IgniteServiceSdkException::class, JSONException::class)
    override fun version(): Version? {
        // A missing session counts as disconnected. That case is logged and then answered with
        // null, not an exception.
        val isConnected = connection.session?.isConnected ?: false
        if (!isConnected) {
            Log.e("[Ignite Services SDK]", "Ignite Service is not connected")
        }

        return if (isConnected) {
            // The task's result is cast to String?, so a non-string result would throw
            // ClassCastException here. A null result skips parsing and returns null.
            val result = TypeArgumentResolver.runSafely(null, null, ConnectionTask(connection, 2)) as String?
            if (result != null) {
                // This parse sits outside the try below, so its failures propagate as they are and
                // never reach the error path.
                val data = Data.fromJson(result)
                // The payload is read as a Version; on failure it is read as an error
                try {
                    JsonMapper.fromJson(data.jsonData, Version::class)
                } catch (exception: Exception) {
                    // The same jsonData is parsed again. If it is not valid JSON, this
                    // JSONException escapes version() directly, because the catch only wraps the
                    // try above.
                    val error = JsonMapper.fromJson(data.jsonData, Error::class)

                    // The catch never returns a value; it always ends in a throw. Example: code 1
                    // with message "Requested method not available in this version" gives "1 -
                    // Requested method not available in this version".
                    throw IgniteServiceSdkException("${error.code} - ${error.message}")
                }
            } else {
                null
            }
        } else {
            null
        }
    }

    /**
     * Cancel Task
     * @param taskId Id of the task
     * @param metadata Bundle [Bundle]
     */
    override fun cancelTask(taskId: String, metadata: Bundle) {
        val endpoint = connection.cancelTaskEndpoint
        val request = CancelRequest(taskId, metadata)
        val connected = endpoint.session?.isConnected ?: false
        // When the preconditions fail, nothing is sent and the caller gets no result from this
        // method.
        if (endpoint.checkPreconditions(connected, metadata, taskId = taskId, methodName = "cancelTask():") && taskId != null) {
            TypeArgumentResolver.runSafely(Unit, endpoint.logger, IgniteRequestTask(2, endpoint, request, taskId))
        }
    }

    /**
     * Get Task Info
     * @param taskId Id of the task
     * @param callback [IResponseCallback]
     * @param metadata Bundle [Bundle]
     */
    override fun getTaskInfo(
        taskId: String,
        callback: IResponseCallback<TaskInfoResponse, Error, Progress>?,
        metadata: Bundle
    ) {
        val endpoint = connection.taskInfoEndpoint
        val request = TaskInfoRequest(taskId, callback, metadata)
        val connected = endpoint.session?.isConnected ?: false
        // The callback is part of the preconditions check as well as the request, so the check
        // receives the same callback the request carries.
        if (endpoint.checkPreconditions(connected, metadata, callback, taskId, "getTaskInfo():") && taskId != null) {
            TypeArgumentResolver.runSafely(Unit, endpoint.logger, IgniteRequestTask(3, endpoint, request))
        }
    }


    /**
     * Get Inventory
     * @param callback [IResponseCallback]
     * @param metadata Bundle [Bundle]
     * @param action Bundle [Bundle]
     */
    override fun getInventory(
        callback: IResponseCallback<AppsPackagesResponse, Error, Progress>?,
        metadata: Bundle,
        action: Bundle
    ) {
        val endpoint = connection.inventoryEndpoint
        val request = InventoryRequest(callback, metadata, action)
        val connected = endpoint.session?.isConnected ?: false
        // The early return leaves the request unsent when the preconditions fail. Any reporting is
        // left to checkPreconditions.
        if (!endpoint.checkPreconditions(connected, metadata, callback, methodName = "getInventory():")) {
            return
        }
        TypeArgumentResolver.runSafely(Unit, endpoint.logger, IgniteRequestTask(21, endpoint, request))
    }

    /**
     * Get Property
     * @param data Requested property
     * @param metadata Bundle [Bundle]
     * @param action Bundle [Bundle]
     * @param callback [IResponseCallback]
     */
    override fun getProperty(
        data: String,
        metadata: Bundle,
        action: Bundle,
        callback: IResponseCallback<PropertiesResponse, Error, Progress>?
    ) {
        val endpoint = connection.propertyEndpoint
        val request = RequestParams(data, metadata, action, callback)
        val service = endpoint.service
        val logger = endpoint.logger
        val session = endpoint.session
        // With neither a service nor a session, the method reports error code 1 through the
        // callback and never reaches the endpoint. With a null callback, only the log line
        // remains.
        if (service == null && session == null) {
            logger?.E("DefaultPropertyEndpoint: Requested method not available in this version", 2)
            callback?.onError(
                Error(
                    1,
                    "Requested method not available in this version",
                    null,
                    null
                )
            )
        } else if (endpoint.checkPreconditions(
                session != null && session.isConnected,
                metadata,
                callback,
                methodName = "getProperties():"
            )
        ) {
            // The request is dispatched only after the preconditions pass. runSafely gets Unit and
            // the endpoint logger.
            TypeArgumentResolver.runSafely(Unit, logger, IgniteRequestTask(18, endpoint, request))
        }
    }

    override fun performAction(packageName: String, actionType: String, metadata: Bundle, callback: IResponseCallback<PerformActionResponse, Error, Progress>?) {
        val endpoint = connection.performActionEndpoint
        val request = PerformActionRequest(packageName, actionType, metadata, callback)
        val service = endpoint.service
        val logger = endpoint.logger
        val session = endpoint.session
        // Same availability rule as getProperty: error code 1 goes to the callback when both
        // service and session are null.
        if (service == null && session == null) {
            logger?.E("DefaultPerformActionEndpoint: Requested method not available in this version", 2)
            callback?.onError(
                Error(
                    1,
                    "Requested method not available in this version",
                    null,
                    null
                )
            )
        } else {
            val connected = session?.isConnected ?: false
            val versionBundle = Bundle()
            versionBundle.putString("com.welsavel.ignite.service.extras.SDK_VERSION_NAME", "4.1.7")
            // The preconditions are checked against a fresh empty Bundle. The caller's metadata
            // reaches the endpoint only inside the request built above.
            if (endpoint.checkPreconditions(connected, Bundle(), callback, methodName = "performAction():")) {
                TypeArgumentResolver.runSafely(Unit, logger, IgniteRequestTask(22, endpoint, request))
            }
        }
    }

    /**
     * Check if the client is connected to the service
     * @return Boolean true if connected|false not
     */
    override fun isConnected(): Boolean {
        // A null session reads as not connected, not as an error.
        return connection.session?.isConnected ?: false
    }

    override fun log(message: String) {
        val context: Context = connection.context
        // With a null package result, the message is dropped without any log line.
        val currentAppPackage: String? = ServicePackages.servicePackage(context)

        // The log is only forwarded when both packages share a signature
        if (currentAppPackage != null) {
            try {
                // If the signatures of either package cannot be read, the method returns and the
                // message is not forwarded.
                val currentAppSignatures: Array<Signature> = ServicePackages.signatures(context, context.packageName) ?: return
                val callingAppSignatures: Array<Signature> = ServicePackages.signatures(context, currentAppPackage) ?: return

                // At least one signature must appear in both arrays; otherwise the message is
                // dropped. Order and count of signatures do not matter.
                if (!currentAppSignatures.any { sig -> callingAppSignatures.any { sig == it } }) {
                    return
                }
            } catch (exception: PackageManager.NameNotFoundException) {
                // An unknown package is treated like a signature mismatch: the message is silently
                // dropped.
                return
            }

            try {
                // A missing logger means nothing is sent. A RemoteException is logged locally and
                // not rethrown, so log() never fails the caller over transport.
                connection.logger?.E(message, 1)
            } catch (excpetion: RemoteException) {
                Log.e("[Ignite Svc Cxn API]", "Failed to send log to Ignite", excpetion)
            }
        }
    }

    /**
     * Disconnect from service
     * @param callback [IConnectionCallback]
     */
    override fun disconnect(callback: IConnectionCallback?) {
        // The callback may be null here, unlike connect, which requires one.
        connection.disconnect(callback)
    }

    /**
     * Establish connection to service
     * @param callback [IConnectionCallback]
     */
    override fun connect(callback: IConnectionCallback) {
        connection.connect(callback)
    }
}

package ignite.install

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.util.Log
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.Application
import com.welsavel.ignite.cl.aidl.client.models.error.InstallationError
import com.google.firebase.crashlytics.internal.common.IgniteLogger
import app.session.commands.ApiCommand
import app.session.commands.ApiCommandQueue
import app.session.commands.DataRetryParams
import app.session.commands.ReAuthErrorCommand
import app.core.CommandQueue
import com.talsano.surveys.R
import io.sentry.hints.ApplicationRequests
import app.receiver.InstallType
import app.receiver.RawResponseCallback
import app.receiver.SdkReceiverBase
import ignite.service.ApplicationContext
import ignite.session.IgniteConnection

/**
 * Validates install requests, turns failures into InstallationError callbacks and starts command
 * queues against installService, which may be null.
 */
open class InstallController(applicationContext: ApplicationContext? = null, logger: IgniteLogger? = null, val installService: IgniteConnection? = null): ProgressCallbackHolder(applicationContext, logger) {
    /**
     * Injects resource based configuration into the metadata bundle.
     *
     * Reads `attributionRequired` from boolean resources and `sdkFlowTypeKey`
     * from integer resources.
     *
     * @param context The app context (nullable; no resource values are applied if null)
     * @param metadata The [Bundle] to augment with resource values
     * @return The same [Bundle] with resource values applied
     */
    open fun applyResourceMetadata(context: Context?, metadata: Bundle): Bundle {
        // The SDK version is written even when context is null.
        SdkReceiverBase.putSdkVersion(metadata)
        // With a null context or null resources, the bundle keeps only the SDK version added
        // above.
        context?.resources?.let {
            metadata.putBoolean("attributionRequired", it.getBoolean(R.bool.attributionRequired))
            metadata.putInt("sdkFlowTypeKey", it.getInteger(R.integer.sdkFlowTypeKey))
        }
        return metadata
    }

    /**
     * Constructs an [InstallationError] from a status code, message, and metadata.
     *
     * Populates the error with available context such as the application's
     * identifiers, the initial file URI from metadata, and partner metadata.
     *
     * @param status The numeric status code
     * @param message The error message describing the failure
     * @param metadata The metadata [Bundle] that provides additional error context
     * @param application The [Application] with available identifiers (may be null)
     * @param errorData Additional error data for client-side reporting; null if no extra data is available
     * @return A fully populated [InstallationError] instance
     */
    open fun buildInstallationError(status: Int, message: String, metadata: Bundle, application: Application?, errorData: InstallationError.ErrorData?): InstallationError {
        val applicationId = application?.applicationId
        val uri = metadata.getString("initialFileUri")
        // Falls back to the metadata key when the application is null or has no package name.
        val packageName = application?.packageName ?: metadata.getString("application_to_install_package_name")

        // An Application is attached only if at least one of the three values is known. With none
        // known, the error carries a null application.
        val iglApplication = if(applicationId != null || uri != null || packageName != null) {
            Application(applicationId, uri, packageName)
        } else {
            null
        }

        return InstallationError(
            code = status,
            message = message,
            partnerMetaData = metadata.getString("partnerMetadata"),
            application = iglApplication,
            errorData = errorData,
        )
    }

    /**
     * Enqueues an install command, a re-auth error check and a second install command
     * as one queue onto the command runner and starts it.
     *
     * @param applicationRequestData The [com.welsavel.ignite.cl.aidl.client.models.ApplicationRequestData]
     *   serialized to a JSON string
     * @param callback A response callback used to deliver the install result
     * @param metadata The metadata bundle
     * @param action The action blob to be executed or passed through
     * @param reAuthErrorAdapter The [RawResponseCallback] handed to the [ReAuthErrorCommand]
     */
    fun enqueueInstall(
        applicationRequestData: String,
        callback: IResponseCallback<Any?, Any?, Any?>?,
        metadata: Bundle,
        action: Bundle,
        reAuthErrorAdapter: RawResponseCallback
    ) {
        val runner = CommandQueue()
        val queue = ApiCommandQueue(applicationContext, logger)
            .addCommand(
                ApiCommand(
                    DataRetryParams(applicationRequestData, callback, metadata, action, true),
                    applicationContext, logger, installService, 6
                )
            ).addCommand(
                ApiCommand(
                    installService,
                    ReAuthErrorCommand(reAuthErrorAdapter),
                )
            ).addCommand(
                ApiCommand(
                    DataRetryParams(applicationRequestData, callback, metadata, action, false),
                    applicationContext, logger, installService, 6
                )
            )
        // Each call builds its own runner, so installMultiple starts one independent runner per
        // valid package.
        runner.addApiCommand(queue)
        runner.execute()
    }

    /**
     * Processes a multi-item install request by iterating over each params.data entry,
     * building a separate installation payload for each, and enqueuing them individually
     * onto the command queue.
     *
     * @param data Strings, each representing a different package to install.
     * @param metadata The metadata bundle shared across all items. Each item receives
     *   a [Bundle.deepCopy] to ensure independent mutation.
     * @param params The [Params] of the install request
     * @param isConnected Connection status of the installService
     * @param hasInvalidMetadata Invalid metadata bundle
     */
    open fun installMultiple(data: List<String>, metadata: Bundle, params: Params, isConnected: Boolean, hasInvalidMetadata: Boolean) {
        // Every item is validated before any is enqueued. Failed items drop out after their error
        // reaches the callback, so one callback can get both errors and results. For example, with
        // three packages where the second is invalid, the callback gets one onError and two
        // installs are enqueued.
        data.mapNotNull { packageName ->
            val uniqueMetadata = if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // deepCopy also copies nested bundles, so an item that changes its metadata does
                // not affect the others.
                metadata.deepCopy()
            } else {
                // Below API 26 the copy constructor is shallow, so nested bundles stay shared
                // between items.
                Bundle(metadata)
            }

            // Build the application from the package identifier
            val installationDetails = ApplicationRequests.applicationFrom(
                packageName,
                uniqueMetadata,
                params.context,
                InstallType.DEFAULT,
            )

            // if we cannot validate the data, the queue continues to attempt the next items
            if(!validateInstall(isConnected, hasInvalidMetadata, installationDetails, uniqueMetadata, packageName, params.callback)) {
                null
            } else {
                // Convert the object to a JSON string to pass around
                val applicationRequestData = ApplicationRequests.requestJson(installationDetails!!)
                // Each payload stays paired with its own metadata copy, which is later passed to
                // enqueueInstall.
                applicationRequestData to uniqueMetadata
            }
        }.forEach { (applicationRequestData, uniqueMetadata) ->
            // Pass the JSON string into the response handler
            val responseHandler = InstallationResponseHandler(
                applicationRequestData,
                params.callback,
                metadata,
            )

            enqueueInstall(applicationRequestData, params.callback, uniqueMetadata, params.action, responseHandler)
        }
    }

    /**
     * Validates an install request before it progresses into the command queue.
     *
     * Returns `true` if the install is valid and can proceed, or `false` after
     * delivering a [InstallationError] to the client's [com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback]
     * if validation fails.
     *
     * @param isConnected Whether the Ignite service is currently connected
     * @param hasInvalidMetadata Whether the metadata bundle fails validation
     * @param application The [Application] built from the input package data
     * @param metadata The metadata payload
     * @param appIdentifier The identifier of the app to be installed
     * @param callback An [IResponseCallback]
     * @return `true` if the install request is valid and can be processed
     */
    fun validateInstall(isConnected: Boolean, hasInvalidMetadata: Boolean, application: Application?, metadata: Bundle, appIdentifier: String, callback: IResponseCallback<Any?, Any?, Any?>?): Boolean {
        // Checks run in this order and only the first failure is reported. A null application
        // together with a disconnected service yields status 24, not 25.
        val (errorMessage, error) = when {
            application == null -> {
                val errorMessage = "Input Data is not valid: $appIdentifier"
                // Only this error carries ErrorData, which holds the identifier that could not be
                // resolved.
                errorMessage to buildInstallationError(24, errorMessage, metadata, application, InstallationError.ErrorData(appIdentifier))
            }
            hasInvalidMetadata -> {
                val errorMessage = "Metadata is not valid"
                errorMessage to buildInstallationError(23, errorMessage, metadata, application, null)
            }
            !isConnected -> {
                val errorMessage = "Ignite Service is not connected"
                errorMessage to buildInstallationError(25, errorMessage, metadata, application, null)
            }
            else -> {
                // Validation passed. The check below treats this pair as success.
                null to null
            }
        }

        if(errorMessage != null && error != null) {
            Log.e("[Ignite Services SDK]", errorMessage)
            // With a null callback, the failure is only logged.
            callback?.onError(error)
            logger?.log("install(): $errorMessage", 1)
            return false
        } else {
            return true
        }
    }
}

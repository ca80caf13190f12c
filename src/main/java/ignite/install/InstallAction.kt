package ignite.install

import io.sentry.hints.ApplicationRequests
import kotlin.jvm.internal.Lambda
import app.receiver.InstallType

/**
 * Handles the follow through on install calls from the [InstallController]
 *
 * @property owner The [InstallController] that validates and enqueues the install
 * @property params [Params] provided from the calling function to this class to pass the necessary params needed
 *  for building the package to install
 * @property isConnected Whether the Ignite service is connected, the
 *  [InstallController.validateInstall] uses this to return an error if Ignite Services is not connected
 * @property hasInvalidMetadata Whether the metadata bundle is invalid, the [InstallController.validateInstall] uses
 *  this to return an error
 */
internal class InstallAction(
    private val owner: InstallController,
    private val params: Params,
    private val isConnected: Boolean,
    private val hasInvalidMetadata: Boolean,
) : Lambda<Unit>(0), () -> Unit {
    /**
     * Runs the whole install request when invoked; any validation failure goes to params.callback
     * and stops here.
     */
    override fun invoke() {
        owner.logger?.debug("install(${params.data}, ${params.callback})")
        // The shown applyResourceMetadata returns the bundle it is given, so this is
        // params.metadata with the SDK version and resource values added.
        val metadata = owner.applyResourceMetadata(params.context, params.metadata)

        // Only more than one entry goes to installMultiple. An empty data list falls through to
        // first(), which throws NoSuchElementException.
        if (params.data.size > 1) {
            owner.installMultiple(params.data, metadata, params, isConnected, hasInvalidMetadata)
        } else {
            // Handle single
            val packageName = params.data.first()

            // Build the application from the package identifier
            val installationDetails = ApplicationRequests.applicationFrom(
                packageName,
                metadata,
                params.context,
                InstallType.DEFAULT,
            )

            // Validates the request; on failure the callback receives the error
            if (owner.validateInstall(isConnected, hasInvalidMetadata, installationDetails, metadata, packageName, params.callback)) {
                // validateInstall returns false for a null application, so installationDetails is
                // non-null here.
                val applicationRequestData = ApplicationRequests.requestJson(installationDetails!!)

                // Pass the JSON string into the response handler
                val responseHandler = InstallationResponseHandler(
                    applicationRequestData,
                    params.callback,
                    metadata,
                )

                // Enqueues the install commands
                owner.enqueueInstall(applicationRequestData, params.callback, metadata, params.action, responseHandler)
            }
        }
    }
}

/*
 * Turns one installation error received from the service into client InstallationError objects and
 * reports them to the adapter's current callback when invoked.
 */
package app.ignite.response

import com.welsavel.ignite.cl.aidl.client.models.error.InstallationError
import com.welsavel.ignite.cl.aidl.internal.models.AIDLInstallationError
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback

@Suppress("UNCHECKED_CAST")
internal class InstallationErrorNotifier(
    private val installationError: AIDLInstallationError,
    private val owner: InstallCallbackAdapter
) : () -> Unit {

    override fun invoke() {
        val applicationsList = installationError.applicationsList
        // With a list, one error per application is sent, all sharing code, message, task id and
        // metadata; an empty list sends nothing, and a null callback receives nothing.
        if (applicationsList != null) {
            applicationsList.forEach {
                val error = InstallationError(
                    code = installationError.code,
                    message = installationError.message,
                    taskId = installationError.taskId,
                    partnerMetaData = installationError.partnerMetaData,
                    application = it)
                (owner.callback as IResponseCallback<Any?, InstallationError, Any?>?)?.onError(error)
            }
        } else {
            (owner.callback as IResponseCallback<Any?, InstallationError, Any?>?)?.onError(installationError.toInstallationError())
        }

    }
}

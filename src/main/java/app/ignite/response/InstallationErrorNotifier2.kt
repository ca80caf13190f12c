/*
 * Delivers an AIDLInstallationError to the callback held by an ActionResponseHandler when it is
 * invoked as a function. A non-null applicationsList yields one onError per application, so an
 * empty list sends nothing; a null list sends one converted error instead. A null callback makes
 * each call a no-op.
 */
package app.ignite.response

import com.welsavel.ignite.cl.aidl.client.models.error.InstallationError
import com.welsavel.ignite.cl.aidl.internal.models.AIDLInstallationError
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback

@Suppress("UNCHECKED_CAST")
class InstallationErrorNotifier2(val error: AIDLInstallationError,
                                 val callbackHolder: ActionResponseHandler) : () -> Unit {
    override fun invoke() {
        error.let { err ->
            err.applicationsList?.let { appList ->
                appList.forEach { app ->
                    (callbackHolder.responseCallback as IResponseCallback<Any?, InstallationError, Any?>?)?.onError(
                        InstallationError(err.code, err.message, err.taskId, err.partnerMetaData, app)
                    )
                }
            } ?: run {
                (callbackHolder.responseCallback as IResponseCallback<Any?, InstallationError, Any?>?)?.onError(err.toInstallationError())
            }
        }
    }
}

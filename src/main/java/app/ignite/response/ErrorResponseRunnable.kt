package app.ignite.response

import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.error.Error
import io.sentry.config.MainThread

/**
 * The usual path of a reply error: posts [error] to [callback] on the main thread.
 */
class ErrorResponseRunnable(
    private val callback: IResponseCallback<Any?, Any?, Any?>?,
    private val error: Error,
    private val kind: Int
) : () -> Unit {
    override fun invoke() {
        MainThread.post { callback?.onError(error) }
    }
}

package ignite.session

import android.os.Bundle
import android.util.Log
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.error.Error
import com.welsavel.ignite.cl.aidl.client.models.error.InstallationError
import ignite.log.IgniteLogger
import ignite.service.ApplicationContext

/**
 * What a request endpoint works with: the bound service, the logger and the connection holding
 * the session. (The request part of SdkReceiverBase, whose other cases belong to menus and
 * receivers.)
 */
open class RequestContext(
    var applicationContext: ApplicationContext?,
    var logger: IgniteLogger?,
    open val connection: IgniteConnection?,
) {
    val appContext: ApplicationContext? get() = applicationContext
    val service: ApplicationContext? get() = applicationContext
    val session: IgniteConnection? get() = connection

    /**
     * False, with error 23 (more than 5 metadata keys) or 25 (not connected) sent to the callback
     * and logged, when the request can't be sent.
     */
    @Suppress("UNCHECKED_CAST")
    fun checkPreconditions(
        isServiceConnected: Boolean,
        metadataBundle: Bundle,
        iResponseCallback: IResponseCallback<*, *, *>? = null,
        taskId: String? = null,
        methodName: String,
        installation: Boolean = false
    ): Boolean {
        val error3 = if (metadataBundle.size() > 5) {
            Pair<String, Error>(
                first = "Metadata is not valid",
                second = Error(
                    23,
                    "Metadata is not valid",
                    taskId,
                    metadataBundle.getString("partnerMetadata")
                )
            )
        } else if (isServiceConnected) {
            Pair<String?, Error?>(first = null, second = null)
        } else {
            Pair<String?, Error?>(
                first = "Ignite Service is not connected",
                second = Error(
                    25,
                    "Ignite Service is not connected",
                    taskId,
                    metadataBundle.getString("partnerMetadata")
                )
            )
        }

        val first = error3.first
        // An install callback takes InstallationError, the others Error.
        val second = error3.second?.let {
            if (installation) InstallationError(it.code, it.message, it.taskId, it.partnerMetaData) else it
        }
        return if (first != null && second != null) {
            Log.e("[Ignite Services SDK]", first)
            (iResponseCallback as IResponseCallback<Any?, Error, Any?>?)?.onError(second)
            logger?.E("$methodName $first", 1)
            false
        } else {
            true
        }
    }

    companion object {
        @JvmStatic
        fun putSdkVersion(bundle: Bundle) {
            bundle.putString("com.welsavel.ignite.service.extras.SDK_VERSION_NAME", "4.1.7")
        }
    }
}

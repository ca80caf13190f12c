/*
 * Holds the service, logger and connection an endpoint needs; checkPreconditions widens the
 * callback's type and passes every argument on to validateMetadata unchanged.
 */
package ignite.session

import android.os.Bundle
import app.receiver.SdkReceiverBase
import com.google.firebase.crashlytics.internal.common.IgniteLogger
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import ignite.service.ApplicationContext

/**
 * A request endpoint: the bound service, the logger and the connection holding the session.
 */
open class RequestContext(
    applicationContext: ApplicationContext?,
    logger: IgniteLogger?,
    open val connection: IgniteConnection?,
) : SdkReceiverBase(applicationContext, logger) {
    /**
     * appContext and service both return the same applicationContext; like session below, they are
     * read-through getters, not stored fields.
     */
    val appContext: ApplicationContext? get() = applicationContext
    val service: ApplicationContext? get() = applicationContext
    /**
     * Because connection is open, session returns a subclass's override.
     */
    val session: IgniteConnection? get() = connection

    /** [validateMetadata] under the endpoints' names. */
    @Suppress("UNCHECKED_CAST")
    fun checkPreconditions(
        isServiceConnected: Boolean,
        metadataBundle: Bundle,
        iResponseCallback: IResponseCallback<*, *, *>? = null,
        taskId: String? = null,
        methodName: String
    ): Boolean = validateMetadata(
        isServiceConnected, metadataBundle, iResponseCallback as IResponseCallback<Any?, Any?, Any?>?, taskId, methodName
    )
}

/*
 * Base for SDK receivers that keep an untyped context or service in receiver and a logger in host,
 * with typed views over both. validateMetadata gates a request: it first rejects bundles with more
 * than five entries, then a disconnected service, and on rejection logs, calls the callback's
 * onError and returns false. The companion writes a fixed SDK version into bundles.
 */
package app.receiver

import android.content.Context
import android.os.Bundle
import android.util.Log
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.error.Error
import com.google.firebase.crashlytics.internal.common.IgniteLogger
import app.config.Api
import ignite.service.ApplicationContext

abstract class SdkReceiverBase {

    // Holds the logger.
    var host: Any? = null

    // Holds the context or the bound service.
    var receiver: Any? = null

    /** The bound service, held in [receiver]. */
    var applicationContext: ApplicationContext?
        get() = receiver as? ApplicationContext
        set(value) {
            // Writing here replaces any Context stored by the first constructor, since both share
            // receiver.
            receiver = value
        }

    /**
     * Null whenever receiver holds only a plain Context.
     */
    val api: Api? get() = applicationContext

    /** The logger, held in [host]. */
    val logger: IgniteLogger? get() = host as IgniteLogger?

    /** False unless the subclass holds a session. */
    open val isConnected: Boolean get() = false

    /**
     * Leaves host null, so logger is null until host is set.
     */
    constructor(context: Context) {
        this.receiver = context
    }

    constructor(applicationContext: ApplicationContext?, logger: IgniteLogger?) {
        this.receiver = applicationContext
        this.host = logger
    }

    fun validateMetadata(
        isServiceConnected: Boolean,
        metadataBundle: Bundle,
        iResponseCallback: IResponseCallback<Any?, Any?, Any?>? = null,
        clientId: String? = null,
        loggerDebugMessage: String
    ): Boolean {
        // The size check wins, so a six-entry bundle fails with code 23 even when connected.
        val error3 = if (metadataBundle.size() > 5) {
            Pair<String, Error>(
                first = "Metadata is not valid",
                second = Error(
                    23,
                    "Metadata is not valid",
                    clientId,
                    metadataBundle.getString("partnerMetadata")
                )
            )
        } else if (isServiceConnected) {
            // Both parts null mean success below.
            Pair<String?, Error?>(first = null, second = null)
        } else {
            Pair<String?, Error?>(
                first ="Ignite Service is not connected",
                second = Error(
                    25,
                    "Ignite Service is not connected",
                    clientId,
                    metadataBundle.getString("partnerMetadata")
                )
            )
        }

        val first = error3.first
        val second = error3.second
        // The logger gets the caller's prefix and level 1.
        return if (first != null && second != null) {
            Log.e("[Ignite Services SDK]", first)
            iResponseCallback?.onError(second)
            val host = host as IgniteLogger?
            if (host != null) {
                host.log("$loggerDebugMessage $first", 1)
            }
            false
        } else {
            true
        }
    }

    companion object {
        @JvmStatic
        fun putSdkVersion(bundle: Bundle) {
            // Overwrites any existing value under this key in the caller's bundle.
            bundle.putString("com.welsavel.ignite.service.extras.SDK_VERSION_NAME", "4.1.7")
        }

    }
}

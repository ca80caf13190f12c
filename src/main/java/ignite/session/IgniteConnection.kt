package ignite.session

import app.config.Api
import app.receiver.SdkReceiverBase
import app.config.ServiceConnectionClient

import android.content.Context

import com.welsavel.ignite.cl.aidl.client.models.Session
import com.google.firebase.crashlytics.internal.common.IgniteLogger

import java.lang.ref.WeakReference

/**
 * Models a connection between a host application and the Ignite app.
 */
class IgniteConnection(
    _logger: IgniteLogger?,
    host: Api?,
    val context: WeakReference<Context>,
    val connectionCallback: WeakReference<ServiceConnectionClient>,
    val clientId : String?,
    val clientSecret: String
) : SdkReceiverBase(host, _logger){
    /** The key sent with the secret when authorising. */
    val apiKey: String? get() = clientId

    /**
     * A session for this connection.
     */
    var session: Session? = null

    /**
     * True once a session is stored, for example by onSessionUpdated. Setting the session back to
     * null makes it false.
     */
    override val isConnected: Boolean
        get() = session != null
}

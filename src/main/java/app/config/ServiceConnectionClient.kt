/*
 * Binds the Ignite service that IgniteHelpers finds among system apps, passes the binder to the
 * session, the logger and AppUpdaterUtils, then runs the first authorisation, whose reply reaches
 * the registered connection callbacks. connect must come before any request. Each endpoint and
 * install call reads session.applicationContext and session.isConnected when it is made, so a call
 * made before the bind completes passes a null service and the current connected flag on to its
 * task. disconnect and a lost service both clear the binder and the session.
 */
package app.config

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import com.welsavel.ignite.cl.aidl.client.callbacks.IConnectionCallback
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.google.firebase.crashlytics.internal.common.IgniteLogger
import ignite.service.ApplicationContext
import ignite.service.ApplicationsRequest
import ignite.service.IResultCallback
import ignite.session.ConnectionAuthCallback
import ignite.session.ConnectionLambda
import ignite.session.IgniteConnection
import ignite.session.RequestContext
import android.support.v4.media.session.IgniteHelpers
import app.core.TypeArgumentResolver
import app.dispatch2.CaseDispatchLambda
import app.ignite.response.ConnectionAuthCommand
import app.ignite.response.InstallTaskLambda
import callbacks.CallbackHelper
import ignite.install.InstallAction
import ignite.install.InstallController
import ignite.services.request.Params
import ignite.services.request.ServiceCallTask
import ignite.services.request.ServiceRequest
import updater.AppUpdaterUtils
import java.lang.ref.WeakReference

/**
 * Binds the Ignite service, authorises with the client id and secret, and hands each request to
 * its endpoint. The connection callbacks hear onConnected once a session is stored and
 * onDisconnected when the binding or the authorisation fails.
 */
@Suppress("UNCHECKED_CAST")
class ServiceConnectionClient(context: Context, clientId: String, clientSecret: String) {
    /**
     * Falls back to the given context only when applicationContext is null; the binding and the
     * session's weak reference use this one.
     */
    val context: Context = context.applicationContext ?: context
    val logger = IgniteLogger()
    /**
     * Holds every caller of connect, without duplicates; ConnectionTask kind 1 notifies a copy of
     * this list, so a callback may remove itself while being notified.
     */
    val callbacks = ArrayList<IConnectionCallback>()
    val session = IgniteConnection(logger, null, WeakReference(this.context), WeakReference(this), clientId, clientSecret)
    /**
     * Set by a successful bindService and cleared by disconnect; while it is true, another connect
     * only registers its callback and does not bind again.
     */
    private var bound = false

    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            val service = ApplicationContext.Stub.asInterface(binder)
            // The binder must be stored before authorising, because the authorisation task and
            // every endpoint read it from the session.
            setService(service)
            logger.debug("[Ignite Svc Cxn API] bound to $name")
            TypeArgumentResolver.runSafely(Unit, logger) {
                // The first authorisation, using the client secret and connectCallback's reply
                // handler; that reply decides whether the callbacks hear onConnected or
                // onDisconnected.
                InstallTaskLambda(session, session.clientSecret, connectCallback(), 1).invoke()
            }
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            setService(null)
            // The binder is dropped from all three holders and the session is cleared before the
            // disconnect message is dispatched.
            session.session = null
            CaseDispatchLambda(12, this@ServiceConnectionClient, "Ignite Service disconnected").invoke()
        }
    }

    private fun setService(service: ApplicationContext?) {
        session.applicationContext = service
        logger.service = service
        AppUpdaterUtils.service = service
    }

    /**
     * Each getter below builds a new RequestContext around the binder present at that moment, so
     * an endpoint taken before connecting keeps a null service.
     */
    private fun endpoint() = RequestContext(session.applicationContext, logger, session)

    val cancelTaskEndpoint: RequestContext get() = endpoint()
    val taskInfoEndpoint: RequestContext get() = endpoint()
    val inventoryEndpoint: RequestContext get() = endpoint()
    val propertyEndpoint: RequestContext get() = endpoint()
    val performActionEndpoint: RequestContext get() = endpoint()

    /** Binds the service (once) and authorises; [callback] hears the outcome. */
    fun connect(callback: IConnectionCallback) {
        if (!callbacks.contains(callback)) callbacks.add(callback)
        // Already authorised: the callback is posted onConnected and nothing is bound.
        if (session.isConnected) {
            io.sentry.config.MainThread.post { callback.onConnected() }
            return
        }
        // A bind is pending: the callback is only registered and hears the outcome along with the
        // others.
        if (bound) return
        val packageName = IgniteHelpers.servicePackage(context)
        val className = IgniteHelpers.serviceClass(context)
        // Both names come from the first system service that answers the bind action; if there is
        // none, the callback hears "not installed".
        if (packageName == null || className == null) {
            io.sentry.config.MainThread.post { callback.onDisconnected("Ignite Service is not installed") }
            return
        }
        val intent = Intent(IgniteHelpers.ACTION_BIND).setClassName(packageName, className)
        // If bindService returns false, bound stays false, so a later connect tries again.
        bound = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
        if (!bound) {
            io.sentry.config.MainThread.post { callback.onDisconnected("Ignite Service can't be bound") }
        }
    }

    /** Unbinds and forgets the session; [callback] hears onDisconnected. */
    fun disconnect(callback: IConnectionCallback?) {
        // Unbinding only when bound avoids the IllegalArgumentException that unbindService throws
        // for a connection that is not registered.
        if (bound) {
            context.unbindService(serviceConnection)
            bound = false
        }
        setService(null)
        session.session = null
        // Only the given callback is removed and told; the others stay registered and hear
        // nothing.
        callback?.let { callbacks.remove(it) }
        callback?.onDisconnected("Disconnected")
    }

    /**
     * The reply handler of the first authorisation: a session tells the connection callbacks
     * onConnected, an error tells them onDisconnected.
     */
    private fun connectCallback(): IResultCallback {
        val authCallback = ConnectionAuthCallback(
            session,
            ConnectionLambda(session, 0),
        ) { error -> CaseDispatchLambda(13, this, error).invoke() }
        return CallbackHelper.wrap(ConnectionAuthCommand(authCallback), logger)
    }

    /** Installs [data] (package names, ids or file:// APK paths), each item on its own. */
    fun sendRequest(
        data: List<String>,
        callback: IResponseCallback<*, *, *>? = null,
        callbackBundle: Bundle = Bundle(),
        action: Bundle = Bundle()
    ) {
        val controller = InstallController(session.applicationContext, logger, session)
        val params = ignite.install.Params(callback as IResponseCallback<Any?, Any?, Any?>?, callbackBundle, action, context, data)
        // The last argument is true when callbackBundle holds more than five entries; for example,
        // six keys give true.
        TypeArgumentResolver.runSafely(Unit, logger, InstallAction(controller, params, session.isConnected, callbackBundle.size() > 5))
    }

    fun getApplications(callback: IResponseCallback<*, *, *>?, callbackBundle: Bundle, bundle: Bundle) {
        val endpoint = endpoint()
        // The request is dispatched only when checkPreconditions accepts the connected flag, the
        // bundle and the callback; otherwise nothing is sent.
        if (endpoint.checkPreconditions(session.isConnected, callbackBundle, callback, methodName = "getApplications():")) {
            TypeArgumentResolver.runSafely(Unit, logger, CaseDispatchLambda(17, endpoint, ApplicationsRequest(callback, callbackBundle, bundle)))
        }
    }

    fun getApplicationDetails(data: String, callback: IResponseCallback<*, *, *>?, callbackBundle: Bundle, bundle: Bundle) {
        val request = ServiceRequest(session.applicationContext, logger, session)
        val params = Params(data, callback as IResponseCallback<Any?, Any?, Any?>?, callbackBundle, bundle, context)
        // No precondition check is made here; the connected flag goes to ServiceCallTask as it is.
        TypeArgumentResolver.runSafely(Unit, logger, ServiceCallTask(request, params, session.isConnected))
    }
}

package app.config

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import com.welsavel.ignite.cl.aidl.client.callbacks.IConnectionCallback
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import ignite.log.IgniteLogger
import ignite.service.ApplicationContext
import ignite.service.ApplicationsRequest
import ignite.service.DetailsRequest
import ignite.service.IgniteRequestTask
import ignite.service.InstallRequest
import ignite.session.IgniteConnection
import ignite.session.RequestContext
import ignite.util.MainThread
import ignite.util.ServicePackages
import app.core.TypeArgumentResolver
import updater.AppUpdaterUtils
import java.lang.ref.WeakReference

/**
 * Binds the Ignite service, authorises with the client id and secret, and hands each request to
 * its endpoint. The connection callbacks hear onConnected once a session is stored and
 * onDisconnected when the binding or the authorisation fails.
 */
class ServiceConnectionClient(context: Context, clientId: String, clientSecret: String) {
    val context: Context = context.applicationContext ?: context
    val logger = IgniteLogger()
    val callbacks = ArrayList<IConnectionCallback>()
    val session = IgniteConnection(logger, null, WeakReference(this.context), WeakReference(this), clientId, clientSecret)
    private var bound = false

    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            val service = ApplicationContext.Stub.asInterface(binder)
            setService(service)
            logger.F("[Ignite Svc Cxn API] bound to $name")
            TypeArgumentResolver.runSafely(Unit, logger) {
                IgniteRequestTask(1, session, session.clientSecret, IgniteRequestTask.connectCallback(this@ServiceConnectionClient)).invoke()
            }
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            setService(null)
            session.session = null
            IgniteRequestTask(12, this@ServiceConnectionClient, "Ignite Service disconnected").invoke()
        }
    }

    private fun setService(service: ApplicationContext?) {
        session.applicationContext = service
        logger.service = service
        AppUpdaterUtils.service = service
    }

    private fun endpoint() = RequestContext(session.applicationContext, logger, session)

    val cancelTaskEndpoint: RequestContext get() = endpoint()
    val taskInfoEndpoint: RequestContext get() = endpoint()
    val inventoryEndpoint: RequestContext get() = endpoint()
    val propertyEndpoint: RequestContext get() = endpoint()
    val performActionEndpoint: RequestContext get() = endpoint()

    /** Binds the service (once) and authorises; [callback] hears the outcome. */
    fun connect(callback: IConnectionCallback) {
        if (!callbacks.contains(callback)) callbacks.add(callback)
        if (session.isConnected) {
            MainThread.post { callback.onConnected() }
            return
        }
        if (bound) return
        val packageName = ServicePackages.servicePackage(context)
        val className = ServicePackages.serviceClass(context)
        if (packageName == null || className == null) {
            MainThread.post { callback.onDisconnected("Ignite Service is not installed") }
            return
        }
        val intent = Intent(ServicePackages.ACTION_BIND).setClassName(packageName, className)
        bound = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
        if (!bound) {
            MainThread.post { callback.onDisconnected("Ignite Service can't be bound") }
        }
    }

    /** Unbinds and forgets the session; [callback] hears onDisconnected. */
    fun disconnect(callback: IConnectionCallback?) {
        if (bound) {
            context.unbindService(serviceConnection)
            bound = false
        }
        setService(null)
        session.session = null
        callback?.let { callbacks.remove(it) }
        callback?.onDisconnected("Disconnected")
    }

    /** Installs [data] (package names, ids or file:// APK paths). */
    fun sendRequest(
        data: List<String>,
        callback: IResponseCallback<*, *, *>? = null,
        callbackBundle: Bundle = Bundle(),
        action: Bundle = Bundle()
    ) {
        val endpoint = endpoint()
        if (endpoint.checkPreconditions(session.isConnected, callbackBundle, callback, methodName = "install():", installation = true)) {
            TypeArgumentResolver.runSafely(Unit, logger, IgniteRequestTask(6, endpoint, InstallRequest(data, callback, callbackBundle, action), context))
        }
    }

    fun getApplications(callback: IResponseCallback<*, *, *>?, callbackBundle: Bundle, bundle: Bundle) {
        val endpoint = endpoint()
        if (endpoint.checkPreconditions(session.isConnected, callbackBundle, callback, methodName = "getApplications():")) {
            TypeArgumentResolver.runSafely(Unit, logger, IgniteRequestTask(17, endpoint, ApplicationsRequest(callback, callbackBundle, bundle)))
        }
    }

    fun getApplicationDetails(data: String, callback: IResponseCallback<*, *, *>?, callbackBundle: Bundle, bundle: Bundle) {
        val endpoint = endpoint()
        if (endpoint.checkPreconditions(session.isConnected, callbackBundle, callback, methodName = "getApplicationDetails():")) {
            TypeArgumentResolver.runSafely(Unit, logger, IgniteRequestTask(5, endpoint, DetailsRequest(data, callback, callbackBundle, bundle), context))
        }
    }
}

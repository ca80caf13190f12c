/*
 * Routes callbacks from many library listener interfaces through one class that holds only a
 * target object and an integer kind, both fixed at construction and never changed. Each interface
 * method casts target to the type it needs and forwards the call; methods with several cases first
 * switch on kind, while single-case methods ignore it. A kind that matches no explicit case falls
 * through to that method's else branch, so pairing a kind with the wrong target type fails with a
 * ClassCastException at the cast. No state is shared between calls beyond the two immutable
 * fields.
 */
package app.dispatch3

import activity.ActivityResultHandler
import analytics.AnalyticsInterop
import android.location.LocationManager
import android.os.Bundle
import android.util.Log
import androidx.activity.result.ActivityResult
import androidx.appcompat.widget.x1_2
import app.database.sync.ExecutorOwner
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.applovin.impl.j5
import com.applovin.impl.sdk.d_2
import com.applovin.shadow.okhttp3.Call
import com.applovin.shadow.okhttp3.EventListener
import com.applovin.shadow.okhttp3.internal.Util
import com.appsflyer.internal.connectors.GoogleConnector
import com.facebook.GraphResponse
import com.facebook.gamingservices.ContextChooseDialog
import com.facebook.gamingservices.ContextCreateDialog
import com.facebook.gamingservices.ContextSwitchDialog
import com.facebook.gamingservices.cloudgaming.DaemonRequest
import com.facebook.internal.ImageRequest
import com.facebook.internal.ImageResponse
import com.facebook.login.FBLoginSSOLauncher
import com.facebook.login.LoginClient
import com.facebook.login.LoginFragment
import com.facebook.login.widget.ProfilePictureView
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import com.google.firebase.crashlytics.CrashlyticsRegistrar
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.crashlytics.internal.CrashlyticsNativeComponent
import com.google.firebase.crashlytics.ndk.CrashlyticsNdkRegistrar
import com.google.firebase.inject.Provider
import com.google.firebase.installations.FirebaseInstallationsApi
import com.google.firebase.messaging.FirebaseMessaging
import components.ProvidedComponent
import config.ConfigInterop
import crashlytics.Logger
import crashlytics.NativeComponentProxy
import credentials.SuccessCallback
import deferred.ProviderHandler
import factories.ComponentFactory
import holders.ComponentHolder
import holders.ProviderHolder
import io.appmetrica.analytics.coreapi.internal.backport.FunctionWithThrowable
import io.appmetrica.analytics.location.impl.u_2
import mapping.ValueMapper
import rpc.RegistrationRpc
import sessions.SessionEvent
import sessions.SessionEventSender
import sessions.SessionEventType
import sessions.SessionEvents
import transforms.PayloadTransform
import java.io.File
import java.io.IOException
import java.util.concurrent.Callable
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.atomic.AtomicReference

// One callback object for many listener types; [kind] selects what each method does with [target].
class MultiCallback(
    val target: Any?,
    val kind: Int,
) : EventListener.Factory, ProviderHandler, OnSuccessListener<Any?>, ComponentFactory,
    Continuation<Any?, Any?>, FunctionWithThrowable<Any?, Any?>, okhttp3.EventListener.Factory,
    ActivityResultHandler, d_2.b_2, PurchasesResponseListener, DaemonRequest.Callback, ValueMapper,
    LoginClient.OnCompletedListener, ImageRequest.Callback, PayloadTransform {

    /**
     * Stores the executor as target with kind 12; among all the methods, only handle has a
     * dedicated case for 12.
     */
    constructor(executor: ScheduledThreadPoolExecutor, owner: ExecutorOwner) : this(executor, 12)

    /**
     * Ignores kind and forwards the event together with the target.
     */
    override fun a(event: d_2.a_2) {
        com.applovin.impl.sdk.e_2.d(target as com.applovin.impl.sdk.e_2, event)
    }

    /**
     * Only kinds 1 and 10 have their own cases; every other kind takes the else branch.
     */
    override fun apply(o: Any?): Any? {
        when (kind) {
            1 -> {
                val event = o as SessionEvent
                // Used only as a type check: a target of the wrong type throws before any encoding
                // happens.
                target as SessionEventSender
                val encoded = SessionEvents.encoder.encode(event)
                Log.d("FirebaseSessions", "Session Event Type: ${SessionEventType.SESSION_START.name}")
                // Returns the encoded string's bytes in UTF-8, not the event object.
                return encoded.toByteArray(Charsets.UTF_8)
            }

            10 -> return u_2.a(target as u_2, o as LocationManager)
            else -> return com.applovin.impl.sdk.ad.b_2.r(target as com.applovin.impl.sdk.ad.e_2, o as j5)
        }
    }

    /**
     * Kind 24 builds the Crashlytics instance; every other kind delegates to the NDK registrar.
     */
    override fun create(container: x1_2): Any? {
        when (kind) {
            24 -> {
                val registrar = target as CrashlyticsRegistrar
                // Wall-clock milliseconds, measured around the init call only.
                val startMillis = System.currentTimeMillis()
                // The three ExecutorService arguments are taken from the registrar's a, b and c
                // fields in that order, so reordering them changes which executor fills each
                // parameter.
                val crashlytics = FirebaseCrashlytics.init(
                    container.a(FirebaseApp::class.java) as FirebaseApp,
                    container.a(FirebaseInstallationsApi::class.java) as FirebaseInstallationsApi,
                    container.h(CrashlyticsNativeComponent::class.java),
                    container.h(AnalyticsInterop::class.java),
                    container.h(ConfigInterop::class.java),
                    container.d(registrar.a) as ExecutorService,
                    container.d(registrar.b) as ExecutorService,
                    container.d(registrar.c) as ExecutorService
                )
                val elapsed = System.currentTimeMillis() - startMillis
                // The check is strict, so 17 ms is reported and exactly 16 ms is not.
                if (elapsed > 16L) {
                    val message = com.yandex.div.evaluable.function.a_2.i(
                        elapsed,
                        "Initializing Crashlytics blocked main for ",
                        " ms"
                    )
                    // Level 3 is Log.DEBUG, so the message is built but only written when debug
                    // logging is enabled for this tag.
                    if (Log.isLoggable("FirebaseCrashlytics", 3)) {
                        Log.d("FirebaseCrashlytics", message, null)
                    }
                }
                // The instance is returned whether or not the slow-init message was logged.
                return crashlytics
            }

            else -> return CrashlyticsNdkRegistrar.a(target as CrashlyticsNdkRegistrar, container)
        }
    }

    override fun handle(provider: Provider<*>) {
        when (kind) {
            7 -> {
                val proxy = target as NativeComponentProxy
                if (Log.isLoggable("FirebaseCrashlytics", 3)) {
                    Log.d("FirebaseCrashlytics", "Crashlytics native component now available.", null)
                }
                // A provided value that is not a CrashlyticsNativeComponent throws here, before
                // the proxy is updated.
                val component = provider.get() as CrashlyticsNativeComponent
                proxy.componentRef.set(component)
            }

            11 -> {
                val holder = target as ProviderHolder
                if (provider.get() != null) {
                    throw ClassCastException()
                }
                (holder.reference as AtomicReference<Any?>).set(null)
            }

            // The provided value can never have the expected type here.
            12 -> {
                // A null provided value fails at the !! with a NullPointerException; a non-null
                // value reaches the ClassCastException below.
                provider.get()!!.javaClass
                throw ClassCastException()
            }

            else -> {
                val holder = target as ComponentHolder
                // The nullable cast lets a null provided value through, which clears the holder's
                // reference instead of throwing.
                val component = provider.get() as ProvidedComponent?
                (holder.reference as AtomicReference<Any?>).set(component)
            }
        }
    }

    /**
     * Ignores kind; the listener comes from Util.a applied to the target and the call.
     */
    override fun create(call: Call): EventListener {
        return Util.a(target as EventListener, call)
    }

    override fun create(call: okhttp3.Call): okhttp3.EventListener {
        // The same target instance is returned for every call, so one listener receives the events
        // of all calls.
        return target as okhttp3.EventListener
    }

    override fun onActivityResult(o: Any?) {
        FBLoginSSOLauncher.a(target as FBLoginSSOLauncher, o as ActivityResult)
    }

    /**
     * Kinds 18 and 19 pick the choose and create dialogs; any other kind goes to the switch
     * dialog.
     */
    override fun onCompleted(response: GraphResponse) {
        when (kind) {
            18 -> ContextChooseDialog.a(target as ContextChooseDialog, response)
            19 -> ContextCreateDialog.a(target as ContextCreateDialog, response)
            else -> ContextSwitchDialog.a(target as ContextSwitchDialog, response)
        }
    }

    /**
     * Ignores kind and passes both the billing result and the purchase list through unchanged.
     */
    override fun onQueryPurchasesResponse(result: BillingResult, list: MutableList<Purchase>) {
        GoogleConnector.a(target as GoogleConnector, result, list)
    }

    override fun onSuccess(o: Any?) {
        when (kind) {
            // These four kinds share one path and hand the raw success value to the callback.
            3, 4, 5, 6 -> {
                val callback = target as SuccessCallback
                callback.invoke(o)
            }

            else -> {
                val messaging = target as FirebaseMessaging
                val topics = o as com.google.firebase.messaging.u_2
                // Both conditions must hold; otherwise the success value is ignored.
                if (messaging.f.e() && topics.h.a() != null) {
                    // The flag is read while holding the topics object's monitor, and f(0L) runs
                    // only when it is false.
                    val syncing = synchronized(topics) { topics.g }
                    if (!syncing) {
                        topics.f(0L)
                    }
                }
            }
        }
    }

    override fun then(task: Task<Any?>): Any? {
        when (kind) {
            8 -> {
                (target as Runnable).run()
                // Returns an already-completed task with a null result, so the chain continues
                // once the runnable has finished.
                return Tasks.forResult(null)
            }

            // The callable's result must itself be a Task, or the cast throws.
            9 -> return (target as Callable<*>).call() as Task<*>

            25 -> {
                target as x1_2
                val enqueued: Boolean
                if (task.isSuccessful) {
                    val report = task.result as com.google.firebase.crashlytics.internal.common.a_2
                    val logger = Logger.instance
                    logger.debug("Crashlytics report successfully enqueued to DataTransport: " + report.b)
                    val file: File = report.c
                    // A failed delete only logs a warning and does not change the returned true.
                    if (file.delete()) {
                        logger.debug("Deleted report file: " + file.path)
                    } else {
                        logger.warn("Crashlytics could not delete report file: " + file.path, null)
                    }
                    enqueued = true
                } else {
                    Log.w(
                        "FirebaseCrashlytics",
                        "Crashlytics report could not be enqueued to DataTransport",
                        task.exception
                    )
                    // A failed task yields false and logs its exception instead of rethrowing it.
                    enqueued = false
                }
                return enqueued
            }

            26 -> {
                (target as CountDownLatch).countDown()
                return null
            }

            else -> {
                target as RegistrationRpc
                // getResult rethrows an IOException failure as is, and a null Bundle becomes
                // SERVICE_NOT_AVAILABLE.
                val result = task.getResult(IOException::class.java) as Bundle?
                    ?: throw IOException("SERVICE_NOT_AVAILABLE")
                // Keys are checked in order: registration_id, then unregistered, then error; the
                // first non-null string among the first two is returned.
                var value = result.getString("registration_id")
                if (value == null) {
                    value = result.getString("unregistered")
                    if (value == null) {
                        val error = result.getString("error")
                        // For example, error "RST" throws INSTANCE_ID_RESET, any other non-null
                        // error is thrown as its own message, and no error at all logs a warning
                        // and throws SERVICE_NOT_AVAILABLE.
                        if ("RST" == error) {
                            throw IOException("INSTANCE_ID_RESET")
                        }
                        if (error != null) {
                            throw IOException(error)
                        }
                        // The new Throwable only supplies a stack trace for the log entry; it is
                        // never thrown.
                        Log.w("FirebaseMessaging", "Unexpected response: $result", Throwable())
                        throw IOException("SERVICE_NOT_AVAILABLE")
                    }
                }
                return value
            }
        }
    }

    /**
     * Ignores kind and passes the image response to the target view.
     */
    override fun onCompleted(response: ImageResponse) {
        ProfilePictureView.a(target as ProfilePictureView, response)
    }

    /**
     * Ignores kind and passes the login result to the target fragment.
     */
    override fun onCompleted(result: LoginClient.Result) {
        LoginFragment.g(target as LoginFragment, result)
    }
}

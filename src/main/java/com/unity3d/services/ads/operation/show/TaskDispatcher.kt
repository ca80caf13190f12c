/*
 * Packs a task selector and two arguments into one Runnable, so the work can be queued and later
 * run on whatever thread executes it. When run, the selector picks a branch that casts both stored
 * objects to the types that branch expects and passes them on. A selector paired with objects of
 * other types therefore fails with a ClassCastException only at run time, not at construction.
 * Most branches are single forwarding calls. The longer ones stream a gzip-compressed envelope
 * over a connection, copy breadcrumb, trace and user data into NativeScope, or pass fixed JSON
 * file names to g_2. No state is kept between runs.
 */
package com.unity3d.services.ads.operation.show

import envelope.Envelope

import bidding.BidToken

import android.view.Choreographer

import androidx.activity.ComponentActivity

import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.database.DataSnapshot
import com.unity3d.ads.IUnityAdsInitializationListener
import com.unity3d.ads.InitializationListener
import com.unity3d.ads.UnityAds
import com.unity3d.services.core.properties.SdkProperties
import com.vungle.ads.BidTokenCallback
import com.vungle.ads.internal.VungleInternal
import com.vungle.ads.internal.load.BaseAdLoader
import com.vungle.ads.internal.load.`BaseAdLoader$assetDownloadListener$1`
import com.vungle.ads.internal.load.DefaultAdLoader
import com.vungle.ads.internal.load.`DefaultAdLoader$fetchAdMetadata$1`
import com.vungle.ads.internal.model.AdAsset
import com.vungle.ads.internal.platform.AndroidPlatform
import com.vungle.ads.internal.session.UnclosedAdDetector
import com.yandex.div.core.expression.variables.DivVariableController

import navigation.OnBackDispatcher

import platform.PlatformEvent

import io.appmetrica.analytics.impl.Db
import io.appmetrica.analytics.impl.L0_2
import io.appmetrica.analytics.impl.V
import io.appmetrica.analytics.impl.cd
import io.appmetrica.analytics.impl.hg
import io.appmetrica.analytics.impl.ig
import io.appmetrica.analytics.impl.sg
import io.appmetrica.analytics.plugins.PluginErrorDetails
import io.sentry.A1_2
import io.sentry.Breadcrumb
import io.sentry.D2_2
import io.sentry.I2_2
import io.sentry.ILogger
import io.sentry.SentryLevel
import io.sentry.SpotlightIntegration
import io.sentry.android.core.AnrIntegration
import io.sentry.android.core.SentryAndroidOptions
import io.sentry.android.core.SystemEventsBreadcrumbsIntegration
import io.sentry.android.core.internal.util.l_2
import io.sentry.android.ndk.d_2
import io.sentry.c0_2
import io.sentry.cache.g_2
import io.sentry.ndk.NativeScope
import io.sentry.protocol.SentryId
import io.sentry.protocol.User
import io.sentry.s_2
import io.sentry.util.h_2

import dates.Dates

import java.util.Locale
import java.util.zip.GZIPOutputStream

/** Runs one of several deferred tasks, chosen by [option], on the two objects it was given. */
public class TaskDispatcher(val option: Int, val state: Any?, val adId: Any?) : Runnable {
    override fun run() {
        // Each branch relies on option and on the runtime types of state and adId agreeing. Any
        // value outside 0 to 28, such as 29 or -1, falls to the else branch, which treats adId as
        // a nullable User.
        when (option) {

            0 -> ShowOperationState.b(this.state as ShowOperationState, this.adId as String)
            1 -> ShowOperationState.d(state as ShowOperationState, this.adId as UnityAds.UnityAdsShowCompletionState)
            2 -> SdkProperties.c(this.state as InitializationListener, this.adId as String)
            3 -> SdkProperties.b(this.state as IUnityAdsInitializationListener, this.adId as String)
            4 -> VungleInternal.a(this.state as BidTokenCallback, this.adId as BidToken)
            5 -> `BaseAdLoader$assetDownloadListener$1`.b((state as BaseAdLoader), this.adId as AdAsset)
            6 -> `DefaultAdLoader$fetchAdMetadata$1`.a((state as DefaultAdLoader), this.adId as Throwable)
            7 -> AndroidPlatform.a((state as AndroidPlatform), this.adId as PlatformEvent)
            8 -> UnclosedAdDetector.a((state as UnclosedAdDetector), this.adId as String)
            9 -> DivVariableController.b((state as DivVariableController), this.adId as Array<String>)
            10 -> (state as TaskCompletionSource<DataSnapshot>).trySetResult(adId as DataSnapshot)
            11 -> ComponentActivity.`_access$addObserverForBackInvoker`((state as ComponentActivity), (adId as OnBackDispatcher))
            12 -> Db.a(state as Db, adId as V)
            13 -> L0_2.a((state as L0_2), adId as PluginErrorDetails)
            14 -> cd.a(state as cd, adId as ArrayList<*>)
            15 -> hg.a(state as ig, adId as sg)
            16 -> ig.b(state as sg, adId as Throwable)
            17 -> (state as s_2).e(adId as D2_2)
            18 -> {
                // The timeout is read from the options when the task runs, not when it was queued,
                // so a change made to shutdownTimeoutMillis in between is picked up.
                val shutdownTimeoutMillis = (state as A1_2).options.shutdownTimeoutMillis
                (adId as c0_2).j(shutdownTimeoutMillis)
            }
            19 -> {
                val envelope = adId as Envelope
                val integration = state as SpotlightIntegration
                // There are two layers of handlers. Failures while building the connection, or a
                // missing options object, reach the outer catch. Failures while writing reach the
                // inner one.
                try {
                    // If integration.b is null, the IllegalArgumentException is caught by the
                    // outer handler and only logged, so nothing is sent.
                    val options = integration.b
                        ?: throw IllegalArgumentException("SentryOptions are required to send envelopes.")
                    // A configured spotlightConnectionUrl takes precedence. Only when it is null
                    // does h_2.a choose between the two fixed local stream addresses.
                    val connection = SpotlightIntegration.m(
                        if (options.spotlightConnectionUrl != null) integration.b.spotlightConnectionUrl
                        else if (h_2.a) "http://10.0.2.2:8969/stream"
                        else "http://localhost:8969/stream"
                    )
                    try {
                        // The nested use blocks close the GZIPOutputStream first. This writes the
                        // compressed trailer before the connection's output stream itself is
                        // closed.
                        connection.outputStream.use { outputStream ->
                            GZIPOutputStream(outputStream).use { stream ->
                                integration.b.serializer.b(envelope, stream)
                            }
                        }
                    } catch (throwable: Throwable) {
                        integration.c.c(SentryLevel.ERROR, "An exception occurred while submitting the envelope to the Sentry server.", throwable)
                    } finally {
                        // The response code is logged and the connection closed whether or not sending worked.
                        integration.c.e(SentryLevel.DEBUG, "Envelope sent to spotlight: %d", connection.responseCode)
                        SpotlightIntegration.c(connection)
                    }
                } catch (exception: Exception) {
                    // Exceptions thrown inside the finally block also end up here, for example
                    // when reading responseCode fails, and are logged the same way.
                    integration.c.c(SentryLevel.ERROR, "An exception occurred while creating the connection to spotlight.", exception)
                }
            }
            20 -> {
                val options = this.adId as SentryAndroidOptions
                val integration = state as AnrIntegration
                // The check of integration.c and the call to c(options) run inside the use block.
                // The resource returned by integration.d.a() is therefore closed afterwards, even
                // if c(options) throws.
                integration.d.a().use {
                    if (!integration.c) {
                        integration.c(options)
                    }
                }
            }
            21 -> (state as SystemEventsBreadcrumbsIntegration).c(adId as SentryAndroidOptions)
            22 -> {
                val frameTracker = state as l_2
                try {
                    // Choreographer.getInstance throws on a thread without a Looper. In that case
                    // k keeps its previous value and the error is reported through the ILogger
                    // passed as adId.
                    frameTracker.k = Choreographer.getInstance()
                } catch (e: Throwable) {
                    (adId as ILogger).c(
                        SentryLevel.ERROR,
                        "Error retrieving Choreographer instance. Slow and frozen frames will not be reported.",
                        e
                    )
                }
            }
            23 -> {
                val spanContext = adId as I2_2
                // Both identifiers are turned into strings because the native call takes text.
                val traceId = spanContext.b.toString()
                val spanId = spanContext.c.toString()
                NativeScope.nativeSetTrace(traceId, spanId)
            }
            24 -> {
                val ndkScopeObserver = state as d_2
                val options = ndkScopeObserver.a
                val breadcrumb = adId as Breadcrumb
                val level: SentryLevel? = breadcrumb.level
                var data: String? = null
                // The level name is lowercased with Locale.ROOT, so ERROR always becomes "error"
                // whatever the device locale. A null level sends null to the native call.
                val levelName: String? = if (level != null) breadcrumb.level.name.lowercase(Locale.ROOT) else null
                val timestamp: String? = Dates.formatTimestamp(breadcrumb.timestamp)
                try {
                    val breadcrumbData = breadcrumb.data
                    // An empty data map is skipped and leaves data null. A serialization failure
                    // is logged and also leaves data null. In both cases the breadcrumb still
                    // reaches native code, just without its data.
                    if (!breadcrumbData.isEmpty()) {
                        data = options.serializer.d(breadcrumbData)
                    }
                } catch (e: Throwable) {
                    options.logger.a(SentryLevel.ERROR, e, "Breadcrumb data is not serializable.")
                }
                NativeScope.nativeAddBreadcrumb(
                    levelName, breadcrumb.message, breadcrumb.category, breadcrumb.type, timestamp, data
                )
            }
            25 -> {
                // A null user removes the user from the native scope. Otherwise only id, email,
                // ipAddress and username are copied across.
                val user: User? = adId as User?
                if (user == null) {
                    NativeScope.nativeRemoveUser()
                } else {
                    NativeScope.nativeSetUser(user.id, user.email, user.ipAddress, user.username)
                }
            }
            // The SentryId is passed to j together with the file name "replay.json".
            26 -> (state as g_2).j(adId as SentryId, "replay.json")
            27 -> {
                val task = this.adId as Runnable
                val cacheStore = this.state as g_2
                try {
                    // Any Throwable from the queued task is caught and logged, so it never
                    // propagates out of run() to the thread executing this Runnable.
                    task.run()
                } catch (e: Throwable) {
                    cacheStore.a.logger.c(SentryLevel.ERROR, "Serialization task failed", e)
                }
            }
            28 -> {
                // A null trace id sends only the file name "transaction.json" to h. A non-null id
                // goes to j together with that same name.
                val traceId = adId as String?
                if (traceId == null) {
                    (state as g_2).h("transaction.json")
                } else {
                    (state as g_2).j(traceId, "transaction.json")
                }
            }
            else -> {
                // This branch follows the same pattern as option 28 but uses "user.json": h for a
                // null user, j for a present one.
                val user = this.adId as User?
                if (user == null) {
                    (state as g_2).h("user.json")
                } else {
                    (state as g_2).j(user, "user.json")
                }
            }
        }
     }
}

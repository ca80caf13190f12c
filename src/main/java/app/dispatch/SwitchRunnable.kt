package app.dispatch

import com.welsavel.ignite.cl.aidl.jobs.AppUpdateCheck
import android.app.job.JobParameters
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.os.StrictMode
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import androidx.constraintlayout.motion.widget.ViewTransition
import androidx.work.impl.workers.ConstraintTrackingWorker
import app.auth.IdTokenEvent
import app.callbacks.CallbackHelper
import app.compat.VersionCompat
import app.core.WorkRequest
import app.database.sync.SyncTarget
import app.events.EventKey
import app.events.EventPayload
import app.fonts.FontHolder
import app.foreground.ForegroundRequest
import app.listeners.ListenerOwner
import app.metrics.MetricsSdk
import app.metrics.RequestFactory
import app.metrics.priority.Priority
import app.metrics.sender.MetricsSender
import app.packages.PackageFlags
import app.payments.async.AsyncPaymentHandler
import app.providers.ProviderHolder
import app.providers.ProviderList
import app.tasks.TaskRunnable
import app.threads.FutureImpl
import app.threads.ThreadConfig
import app.util2.PaymentResult
import app.work.WorkRunner
import app.work.WorkScheduler
import app.work.future.CancelledState
import app.work.future.WorkFuture
import com.applovin.adview.AppLovinFullscreenActivity
import com.applovin.impl.adview.a_2
import com.applovin.impl.p2_2
import com.applovin.impl.sdk.nativeAd.AppLovinNativeAdImpl
import com.applovin.impl.sdk.nativeAd.b_2
import com.applovin.impl.sdk.utils.ImageViewUtils
import com.applovin.sdk.AppLovinAd
import com.welsavel.ignite.cl.aidl.IgniteServiceSdk
import com.welsavel.ignite.cl.aidl.jobs.AppUpdaterJobService
import com.facebook.appevents.aam.MetadataViewObserver
import com.google.common.util.concurrent.ListenableFuture
import com.google.firebase.inject.Provider
import com.talsano.surveys.presentation.cta.CallToActionUtil
import com.unity3d.services.store.core.api.Store
import com.vungle.ads.internal.persistence.FilePreferences
import constraints.controllers.ConstraintController
import io.appmetrica.analytics.billing.impl.j_2
import io.appmetrica.analytics.billinginterface.internal.ProductInfo
import io.appmetrica.analytics.idsync.impl.n_2
import io.appmetrica.analytics.idsync.internal.model.RequestConfig
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.URL
import java.util.Collections
import java.util.concurrent.Callable
import java.util.concurrent.CountDownLatch
import javax.net.ssl.HttpsURLConnection
import org.json.JSONObject
import webview.ProxyTarget

/**
 * Runs one of several actions chosen by index, with outer and inner as its two arguments. Each
 * case casts them to its own types, so a mismatched pair fails with ClassCastException only when
 * run() executes, not at construction.
 */
class SwitchRunnable(
    val index: Int,
    val outer: Any?,
    val inner: Any?,
) : Runnable {

    override fun run() {
        // Any index not listed below, including negatives, falls through to the last branch.
        when (index) {
            0 -> { val holder = outer as ActivityHolder
                (inner as TaskRunnable).run()
                val activity = holder.activity
                        // The task runs first, then 0, 0 turns off both the enter and exit
                        // transition animations.
                        activity.overridePendingTransition(0, 0)
            }
            1 -> { (outer as FontHolder).applyTypeface(inner as Typeface) }
            2 -> { Store.a(outer as Int?, inner as String?) }
            3 -> { val unit = Unit
                (outer as AsyncPaymentHandler).handleResult(inner as PaymentResult, unit) }
            4 -> { FilePreferences.a(outer as FilePreferences, inner as HashMap<String, Any>) }
            5 -> { (outer as WorkScheduler).enqueue(inner as WorkRequest, false) }
            6 -> { val runner = outer as WorkRunner
                val future = inner as WorkFuture
                // Cancellation only propagates: inner is cancelled when the runner's future is
                // already cancelled, otherwise nothing happens.
                if (runner.future.value is CancelledState) {
                    future.cancel(true)
                }
            }
            // The auto-update job's check (its own class now).
            7 -> { AppUpdateCheck(outer as AppUpdaterJobService, inner as JobParameters?).run() }
            8 -> { MetadataViewObserver.a(outer as View, inner as MetadataViewObserver) }
            9 -> { val holder = outer as ProviderHolder
                val provider = inner as Provider<*>
                // provide() is one-shot. A second call finds delegate already replaced and throws.
                if (holder.delegate !== ProviderHolder.EMPTY) {
                    throw IllegalStateException("provide() can be called only once.")
                }
                // The handler is swapped out and the delegate set under the holder's lock, but the
                // handler is invoked after the lock is released.
                val handler = synchronized(holder) {
                    val previous = holder.handler
                    holder.handler = null
                    holder.delegate = provider
                    previous
                }
                handler.handle(provider)
            }
            10 -> { val list = outer as ProviderList
                val provider = inner as Provider<*>
                // Until resolved is set, providers are queued. After that, each provider is
                // resolved at once with get() and added under the same lock.
                synchronized(list) {
                    if (list.resolved == null) {
                        list.pendingProviders.add(provider)
                    } else {
                        list.resolved.add(provider.get())
                    }
                }
            }
            11 -> { ((outer as Map.Entry<*, *>).key as EventKey).onEvent(inner as EventPayload?) }
            12 -> { val config = outer as ThreadConfig
                // The priority and any non-null StrictMode policy stay on the current thread after
                // the inner runnable returns.
                android.os.Process.setThreadPriority(config.priority)
                val policy = config.threadPolicy
                if (policy != null) {
                    StrictMode.setThreadPolicy(policy)
                }
                (inner as Runnable).run()
            }
            13 -> { val callable = outer as Callable<*>
                val future = (inner as ProxyTarget).target as FutureImpl
                // Any Exception from call() completes the future exceptionally instead of
                // propagating. Errors are not caught.
                try {
                    future.set(callable.call())
                } catch (e: Exception) {
                    future.setException(e)
                }
            }
            14 -> { val owner = inner as ListenerOwner
                for (item in outer as List<*>) {
                    val controller = item as ConstraintController
                    // The owner's state is read again for each controller, and the callback is
                    // notified with that same value.
                    val value = owner.currentState
                    controller.currentValue = value
                    controller.updateCallback(controller.callback, value)
                }
            }
            15 -> { val request = outer as ForegroundRequest
                val future = inner as WorkFuture
                // The foreground-info future is forwarded only if the request's future is not
                // already cancelled. Otherwise inner is cancelled.
                if (request.future.value !is CancelledState) {
                    future.setFuture(request.worker.getForegroundInfoAsync())
                } else {
                    future.cancel(true)
                }
            }
            16 -> { j_2.a(outer as j_2, inner as ProductInfo?) }
            17 -> { n_2.a(outer as n_2, inner as RequestConfig?) }
            18 -> { val worker = outer as ConstraintTrackingWorker
                val innerFuture = inner as ListenableFuture<*>
                // Under worker.c's lock: when worker.d is set, e is completed directly with a new
                // androidx.work.n_2 instead of chaining the inner future.
                synchronized(worker.c) {
                    if (worker.d) {
                        worker.e.set(androidx.work.n_2())
                    } else {
                        worker.e.setFuture(innerFuture)
                    }
                }
            }
            19 -> { val sender = outer as MetricsSender
                // Any Exception from building or uploading is discarded, so countDown() below
                // still runs and the waiting thread is released.
                try {
                    val holder = sender.config
                    val priority = Priority.HIGHEST
                    val request = (holder.value as RequestFactory).withPriority(priority)
                    // The request is rebuilt with HIGHEST priority before upload.
                    MetricsSdk.getInstance().uploader.upload(request, 1)
                } catch (e: Exception) {
                }
                (inner as CountDownLatch).countDown()
            }
            20 -> { CallToActionUtil.a(outer as Context?, inner as Intent?) }
            21 -> { ViewTransition.a(outer as ViewTransition?, inner as Array<View>?) }
            22 -> { val tokenEvent = inner as IdTokenEvent
                val token = tokenEvent.token
                val syncTarget = outer as SyncTarget
                // Type 0 handles the auth token. Every other type handles the app check token.
                when(syncTarget.type) {
                    0 -> {
                        val repo = syncTarget.repo
                        repo.j.b("Auth token changed, triggering auth token refresh", null)
                        val connection = repo.c
                        connection.logger.debug("Auth token refreshed.", null, *emptyArray<Any>())
                        // The token is stored before the connection check, so it is kept even
                        // while disconnected.
                        connection.authToken = token
                        if (connection.isConnected()) {
                            // A null token sends "unauth". The asserts depend on the null that was
                            // just assigned above.
                            if (token != null) {
                                connection.sendAuthToken(false)
                            } else {
                                CallbackHelper.hardAssert(connection.isConnected(), "Must be connected to send unauth.")
                                CallbackHelper.hardAssert(connection.authToken == null, "Auth token must not be set.")
                                connection.sendAction("unauth", false, Collections.emptyMap(), null)
                            }
                        }
                    }  // end of case 0, for the `syncTarget.type`

                    else -> {
                        val repo = syncTarget.repo
                        repo.j.b("App check token changed, triggering app check token refresh", null)
                        val connection = repo.c
                        connection.logger.debug("App check token refreshed.", null, *emptyArray<Any>())
                        // As in case 0, the token is stored first, and a null token sends
                        // "unappcheck" while connected.
                        connection.appCheckToken = token
                        if (connection.isConnected()) {
                            if (token != null) {
                                connection.sendAppCheckToken(false)
                            } else {
                                CallbackHelper.hardAssert(connection.isConnected(), "Must be connected to send unauth.")
                                CallbackHelper.hardAssert(connection.appCheckToken == null, "App check token must not be set.")
                                connection.sendAction("unappcheck", false, Collections.emptyMap(), null)
                            }
                        }
                    }
                }
            }
            23 -> { AppLovinFullscreenActivity.e(outer as AppLovinFullscreenActivity?, inner as Long?) }
            24 -> { AppLovinFullscreenActivity.f(outer as AppLovinFullscreenActivity?, inner as p2_2?) }
            25 -> { a_2.a(outer as a_2?, inner as MotionEvent?) }
            26 -> { a_2.s(outer as a_2?, inner as WebView?) }
            27 -> { a_2.o(outer as a_2?, inner as AppLovinAd?) }
            28 -> { b_2.e(outer as b_2?, inner as AppLovinNativeAdImpl?) }
            else -> { ImageViewUtils.b(outer as ImageView?, inner as Bitmap?)  }
        }
    }
}

/*
 * Runs one deferred action chosen by an integer code, casting the four untyped slots to the types
 * that action needs. Codes 0 to 3 forward the slots to other methods. Code 4 encodes an event with
 * a backend looked up by name, hands it to a background executor and reports the outcome to a
 * callback. Code 5 launches a connection, first transferring a splash image when the params allow
 * it. Any other code launches through a strategy. A slot whose type does not match its code fails
 * with a ClassCastException when run.
 */
package app.dispatch4

import app.callback.CtsServiceCallback
import app.connection.CtsConnection
import app.connection.SplashCompletion
import app.dispatch.ImageTaskExecutor
import app.dispatch.SplashParams
import app.dispatch.SplashParamsImpl
import app.dispatch.TransportRunnable
import app.encoding.PayloadEncoder
import app.event.EventPayload
import app.event.TransportEvent
import app.executor.BackgroundExecutor
import app.launch.LaunchCallback
import app.launch.LaunchStrategy
import app.progress.ProgressCallbackHolder
import app.scheduling.EventScheduler

import android.text.TextUtils
import android.util.Log
import android.widget.ImageView

import androidx.appcompat.widget.x1_2

import com.ironsource.mediationsdk.ads.nativead.AdapterNativeAdData
import com.ironsource.mediationsdk.ads.nativead.LevelPlayNativeAd
import com.ironsource.mediationsdk.adunit.adapter.internal.nativead.AdapterNativeAdViewBinder
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.yandex.div.core.images.DivImageDownloadCallback

import kotlin.jvm.internal.I_2

import yads.ah0
import yads.gl1
import yads.jl1
import yads.kl1
import yads.pk1

/**
 * Runs one of several deferred actions, selected by [type], on the stored objects.
 */
class DispatchTask(
    @JvmField
    val inst: Any?,
    @JvmField
    val ob1: Any?,
    @JvmField
    val ob2: Any?,
    @JvmField
    val ob3: Any?,
    @JvmField
    val type: Int,
) : Runnable {
    override fun run() {
        // Each branch casts inst and ob1 to ob3 in its own way, so the code given at construction
        // decides how the slots must be filled. Any value outside 0 to 5 reaches the final branch.
        when(type) {
            0 -> LevelPlayNativeAd.b(inst as LevelPlayNativeAd,ob1 as AdapterNativeAdData,ob2 as AdapterNativeAdViewBinder,ob3 as AdInfo)
            1 -> ah0.a(inst as I_2,ob1 as ah0,ob2 as String,ob3 as DivImageDownloadCallback)
            2 -> ah0.a(inst as I_2,ob1 as ah0,ob2 as String,ob3 as ImageView)
            3 -> (inst as jl1).a(ob1 as kl1,ob2 as gl1,ob3 as pk1)
            4 -> {
                val transportEvent = ob1 as TransportEvent
                val backendName = transportEvent.backendName
                val callback = ob2 as CtsServiceCallback
                val event = ob3 as EventPayload
                // This cast throws if inst is not an EventScheduler. It also lets the rest of the
                // branch use inst as one.
                inst as EventScheduler
                EventScheduler.logger.let { logger ->
                    try {
                        val backend = inst.backends.get(backendName)
                        // An unregistered backend name is reported to the callback as an
                        // IllegalArgumentException, and the branch returns without scheduling
                        // anything.
                        backend ?: let {
                            val message = "Transport backend '$backendName' is not registered"
                            logger.warning(message)
                            callback.onResult(IllegalArgumentException(message))
                            return
                        }
                        // Encoding happens before the executor is involved, so a failing encoder
                        // reaches the catch below and nothing is queued.
                        val encoded = (backend as PayloadEncoder).encode(event)
                        (inst.executorHolder as BackgroundExecutor).execute(TransportRunnable(inst, transportEvent, encoded, 15))
                        // Success is reported only after execute has accepted the runnable. A
                        // failure in the lookup, the encoding or execute is passed to the callback
                        // by the catch instead.
                        callback.onResult(null)
                    } catch (e: Exception) {
                        logger.warning("Error scheduling event " + e.message)
                        callback.onResult(e)
                    }
                }
            }
            5 -> {
                val connection = inst as CtsConnection
                // A missing session throws IllegalStateException with this message before any
                // other slot is read.
                val session = checkNotNull(connection.session) { "mSession is null in launchWhenSessionEstablished" }
                val progress = ob1 as ProgressCallbackHolder
                val params = ob2 as SplashParams?
                val tracker = ob3 as LaunchCallback?
                params ?: let {
                    connection.launch(progress, tracker)
                    return
                }
                val completion = SplashCompletion(connection, progress, tracker, 0)
                (params as SplashParamsImpl).let {
                    // Without splash support or an image, the completion runs at once and no
                    // transfer is started.
                    if (!it.splashSupported || it.splashImage == null) {
                        completion.run()
                        return
                    } else if (TextUtils.isEmpty(it.fileProviderAuthority)) {
                        Log.w("SplashScreenStrategy", "FileProvider authority not specified, can't transfer splash image.")
                        completion.run()
                        return
                    }

                    val splashImage = it.splashImage
                    val providerPackage = it.providerPackage
                    val activity = it.activity

                    val authority = it.fileProviderAuthority
                    val transferTask = x1_2(activity, splashImage, authority, session, providerPackage)
                    // The transfer task is stored on the params and given its runnable before it
                    // is started. Those are then in place when execution begins.
                    it.transferTask = transferTask
                    transferTask.g = TransportRunnable(it, progress, completion, 0)
                    (transferTask.h as ImageTaskExecutor).execute(*arrayOfNulls<Void?>(0))
                }
            }
            else -> {
                // Fallback for every other code: the strategy launches with the connection's
                // context and provider package.
                val connection = inst as CtsConnection
                val context = connection.context
                val actions = ob1 as LaunchStrategy
                val progress = ob2 as ProgressCallbackHolder
                val tracker = ob3 as LaunchCallback?
                actions.launch(context, progress, connection.providerPackage, tracker)
            }
        }
    }
}

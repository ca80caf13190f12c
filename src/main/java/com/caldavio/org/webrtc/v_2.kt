/*
 * Packs one deferred call into a Runnable. The constructor stores up to three arguments and an
 * integer selector. run() uses the selector to pick which static helper gets those arguments,
 * casting each argument to the type that helper takes. The object holds no other state, so whoever
 * posts it to a thread or executor decides when and where the call runs. Because the arguments are
 * stored as Any?, a mismatch between selector and argument types shows up only when run()
 * executes, as a failed cast on that thread.
 */
package com.caldavio.org.webrtc

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import com.facebook.appevents.iap.InAppPurchaseAutoLogger
import com.facebook.appevents.iap.InAppPurchaseUtils
import com.facebook.bolts.CancellationToken
import com.facebook.bolts.Task
import com.facebook.bolts.TaskCompletionSource
import com.facebook.login.CustomTabLoginMethodHandler
import com.facebook.login.LoginClient
import com.facebook.login.NativeAppLoginMethodHandler
import com.google.firebase.crashlytics.internal.common.CrashlyticsCore
import com.google.firebase.messaging.g_2
import com.ironsource.B2_2
import com.ironsource.Be
import com.ironsource.Ce
import com.ironsource.J9
import com.ironsource.N9
import com.ironsource.S1_2
import com.ironsource.V8
import com.ironsource.W2_2
import com.ironsource.Xa
import com.ironsource.a3_2
import com.ironsource.c9
import com.ironsource.cc
import com.ironsource.f8_2
import com.ironsource.g5
import com.ironsource.h2_2
import com.ironsource.mediationsdk.ads.nativead.AdapterNativeAdData
import com.ironsource.mediationsdk.adunit.adapter.internal.nativead.AdapterNativeAdViewBinder
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener
import com.ironsource.ne
import com.ironsource.pe
import com.ironsource.tb
import com.ironsource.te
import com.ironsource.za
import com.n2i.android.ads.AdRequest
import com.n2i.unity.ads.UnityAppOpenAd
import com.onesignal.core.internal.application.impl.ApplicationService
import com.unity3d.ads.IUnityAdsLoadListener
import com.unity3d.ads.IUnityAdsShowListener
import com.unity3d.ads.UnityAds
import com.unity3d.ironsourceads.InitListener
import com.unity3d.ironsourceads.InitRequest
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.LevelPlayInitListener
import com.unity3d.mediation.LevelPlayInitRequest
import com.unity3d.mediation.rewarded.LevelPlayReward
import java.util.concurrent.Callable
import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.I_2

/**
 * The three argument slots are positional, and their meaning depends on the selector. For selector
 * 6, first is the intent handler, second the Intent and third the completion source. For selector
 * 15, first is an Activity and third a String.
 */
class v_2(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val selector: Int,
) : Runnable {

    /**
     * Each call runs exactly one branch, so calling run() twice repeats the same call with the
     * same arguments.
     */
    override fun run() {
        // Selectors 0 through 28 each map to a fixed target. Any other value, including negatives
        // and 29 or above, falls into the final else branch.
        when (selector) {
            0 -> {
                // No argument is checked before its cast. For example, a null third argument for
                // selector 0 makes the cast to the non-null VideoFrame throw before the target is
                // reached.
                VideoFileRenderer.a(
                    first as VideoFileRenderer,
                    second as VideoFrame.I420Buffer,
                    third as VideoFrame,
                )
            }

            1 -> {
                InAppPurchaseAutoLogger.a(
                    first as I_2,
                    second as InAppPurchaseUtils.BillingClientVersion,
                    third as Context,
                )
            }

            2 -> {
                Task.a(
                    first as CancellationToken,
                    second as TaskCompletionSource<*>,
                    third as Callable<*>,
                )
            }

            3 -> {
                CustomTabLoginMethodHandler.a(
                    first as CustomTabLoginMethodHandler,
                    second as LoginClient.Request,
                    third as Bundle,
                )
            }

            4 -> {
                NativeAppLoginMethodHandler.a(
                    first as NativeAppLoginMethodHandler,
                    second as LoginClient.Request,
                    third as Bundle,
                )
            }

            5 -> {
                CrashlyticsCore.i(
                    first as CrashlyticsCore,
                    second as Throwable,
                    third as Map<*, *>,
                )
            }

            6 -> {
                val callback = first as g_2
                val intent = second as Intent
                // The suppression is needed because the generic type argument of the completion
                // source cannot be checked at runtime.
                @Suppress("UNCHECKED_CAST")
                val taskCompletionSource =
                    third as com.google.android.gms.tasks.TaskCompletionSource<Any?>
                // The try/finally resolves the completion source with null whether or not
                // handleIntent succeeds, so anything waiting on its task is released. An exception
                // from handleIntent still propagates out of run() after the result is set.
                try {
                    callback.handleIntent(intent)
                } finally {
                    taskCompletionSource.setResult(null)
                }
            }

            7 -> {
                B2_2.Q(
                    first as B2_2,
                    second as View,
                    third as FrameLayout.LayoutParams,
                )
            }

            8 -> {
                Be.d.b(
                    first as Be,
                    second as Context,
                    third as ne,
                )
            }

            9 -> {
                Be.d.c(
                    first as Be,
                    second as pe,
                    third as c9,
                )
            }

            10 -> {
                Ce.a.c(
                    first as te,
                    second as pe,
                    third as c9,
                )
            }

            11 -> {
                N9.b(
                    first as pe,
                    second as InitListener,
                    third as pe,
                )
            }

            12 -> {
                N9.c(
                    first as InitRequest,
                    second as Context,
                    third as InitListener,
                )
            }

            13 -> {
                S1_2.c.b(
                    first as S1_2,
                    second as String,
                    third as S1_2.d_2,
                )
            }

            14 -> {
                W2_2.a.i(
                    first as W2_2,
                    second as View,
                    third as View,
                )
            }

            15 -> {
                Xa.s(
                    first as Activity,
                    second as Xa,
                    third as String,
                )
            }

            16 -> {
                Xa.e(
                    first as Xa,
                    second as LevelPlayReward,
                    third as LevelPlayAdInfo,
                )
            }

            17 -> {
                Xa.g(
                    first as Xa,
                    second as LevelPlayAdError,
                    third as LevelPlayAdInfo,
                )
            }

            18 -> {
                a3_2.c(
                    first as a3_2,
                    second as J9,
                    third as f8_2,
                )
            }

            19 -> {
                cc.Q(
                    first as cc,
                    second as AdapterNativeAdData,
                    third as AdapterNativeAdViewBinder,
                )
            }

            20 -> {
                h2_2.b(
                    first as h2_2,
                    second as ImpressionDataListener,
                    third as V8,
                )
            }

            21 -> {
                // The class is written fully qualified because it shares the simple name v_2 with
                // this class, so importing it would clash.
                com.ironsource.sdk.controller.v_2.a(
                    first as com.ironsource.sdk.controller.v_2,
                    second as Context,
                    third as CountDownLatch,
                )
            }

            22 -> {
                tb.d(
                    first as Context,
                    second as LevelPlayInitRequest,
                    third as LevelPlayInitListener,
                )
            }

            23 -> {
                tb.e(
                    first as pe,
                    second as LevelPlayInitListener,
                    third as pe,
                )
            }

            24 -> {
                tb.a.b(
                    first as LevelPlayInitListener,
                    second as g5,
                    third as pe,
                )
            }

            25 -> {
                za.k(
                    first as LevelPlayAdInfo,
                    second as LevelPlayAdError,
                    third as za,
                )
            }

            26 -> {
                UnityAppOpenAd.a(
                    first as UnityAppOpenAd,
                    second as String,
                    third as AdRequest,
                )
            }

            // Two of the three slots take an ApplicationService here, and the branch passes both
            // through unchanged.
            27 -> {
                ApplicationService.a(
                    first as ApplicationService,
                    second as Runnable,
                    third as ApplicationService,
                )
            }

            28 -> {
                UnityAds.a(
                    first as IUnityAdsShowListener,
                    second as String,
                    third as Throwable,
                )
            }

            else -> {
                // This branch catches selector 29 and every unmapped value. A wrong selector
                // therefore does not fail on its own; it reaches this call, with the arguments
                // cast to a load listener, a String and a Throwable.
                UnityAds.c(
                    first as IUnityAdsLoadListener,
                    second as String,
                    third as Throwable,
                )
            }
        }
    }
}

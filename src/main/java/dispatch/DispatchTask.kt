/*
 * Runs one deferred call per instance, picked by an integer tag, on five untyped stored slots. A
 * caller builds the task with the arguments and the tag, then hands it to whatever executes
 * Runnables. `run` casts the slots to the types the chosen branch needs and calls it. Most tags
 * forward to one static helper. Tag 5 relays between futures, and any tag outside 0 to 8 builds a
 * view hierarchy and passes it back through an atomic reference and a latch.
 */
package dispatch

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.webkit.WebView
import android.widget.FrameLayout

import androidx.lifecycle.p_2

import com.applovin.impl.H_2
import com.applovin.impl.a3_2
import com.applovin.impl.e3_2
import com.applovin.impl.f1_2
import com.applovin.impl.i6_2
import com.applovin.impl.mediation.MediationServiceImpl
import com.applovin.impl.p2_2
import com.applovin.mediation.MaxAdFormat
import com.applovin.sdk.AppLovinAd
import com.facebook.internal.security.OidcSecurityUtil
import com.google.common.util.concurrent.E_2
import com.google.common.util.concurrent.F_2
import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.a0_2
import com.google.common.util.concurrent.c0_2
import com.ironsource.Be
import com.ironsource.g5
import com.ironsource.ne
import com.ironsource.tb.a
import com.ironsource.te
import com.ironsource.ve
import com.unity3d.mediation.LevelPlayInitListener
import com.unity3d.mediation.LevelPlayInitRequest
import com.vungle.ads.internal.ui.VungleWebClient
import com.vungle.ads.internal.ui.view.WebViewAPI

import io.sentry.ILogger
import io.sentry.SentryLevel
import io.sentry.android.core.ViewHierarchyEventProcessor
import io.sentry.protocol.ViewHierarchy
import io.sentry.protocol.ViewHierarchyNode

import java.net.URL
import java.util.ArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicReference
import java.util.concurrent.locks.Condition
import java.util.concurrent.locks.ReentrantLock

import kotlin.jvm.internal.I_2

import webview.CommandPayload

/**
 * Runs one of several deferred calls, chosen by [type], on the stored arguments.
 */
class DispatchTask(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val fourth: Any?,
    val fifth: Any?,
    val type: Int,
) :
    Runnable {
    /**
     * A call whose second argument is a String resolves to this overload, which moves that
     * argument into `third`. For example, `DispatchTask(x, "id", y, a, b, 2)` stores `second = y`
     * and `third = "id"`. Tags 2 and 8 read `third` as String, so the argument order a caller uses
     * must match the slot the branch reads.
     */
    constructor(
        first: Any?,
        third: String?,
        second: Any?,
        fourth: Any?,
        fifth: Any?,
        type: Int,
    ) : this(first, second, third, fourth, fifth, type)

    /**
     * Each branch assumes the slots hold exactly the types it casts to. A mismatch between tag and
     * arguments throws ClassCastException here, not at construction.
     */
    override fun run() {
        when (this.type) {
            // Passes a lock and its condition along with the URL, so the callee can presumably
            // signal a waiting thread.
            0 -> OidcSecurityUtil.a(
                this.first as URL,
                this.second as I_2,
                this.third as String,
                this.fourth as ReentrantLock,
                this.fifth as Condition
            )

            1 -> f1_2.a(
                this.first as f1_2,
                this.second as View,
                this.third as FrameLayout,
                this.fourth as ViewTreeObserver,
                this.fifth as H_2
            )

            // The String comes from `third` but is passed before `second`, matching the reordering
            // constructor.
            2 -> i6_2.f(
                this.first as i6_2,
                this.third as String,
                this.second as a3_2,
                this.fourth as Activity,
                this.fifth as MaxAdFormat
            )

            3 -> MediationServiceImpl.h(
                this.first as MediationServiceImpl,
                this.second as e3_2,
                this.third as MutableMap<String, String>,
                this.fourth as MutableMap<String?, Any?>,
                this.fifth as Activity
            )

            4 -> p2_2.a(
                this.first as p2_2,
                this.second as p_2,
                this.third as AppLovinAd,
                this.fourth as ViewGroup,
                this.fifth as Activity
            )

            // `first` is a future being watched, `second` an output that adopts `third` once
            // `first` is done, and `fourth` a future whose cancellation should propagate.
            5 -> {
                val c0 = this.first as c0_2
                if (c0.isDone) {
                    (this.second as a0_2).setFuture(this.third as ListenableFuture<*>)
                } else if ((this.fourth as ListenableFuture<*>).isCancelled()) {
                    F_2.f
                    // The compare-and-set moves the state from NOT_RUN to CANCELLED only once. If
                    // the state has already left NOT_RUN, `first` is not cancelled here.
                    if ((this.fifth as F_2).compareAndSet(
                            E_2.NOT_RUN,
                            E_2.CANCELLED
                        )
                    ) {
                        c0.cancel(false)
                    }
                }
            }

            6 -> Be.g(
                this.first as Be,
                this.second as te,
                this.third as Context,
                this.fourth as ve,
                this.fifth as Context
            )

            7 -> a.c(
                this.first as ne,
                this.second as LevelPlayInitRequest,
                this.third as Context,
                this.fourth as g5,
                this.fifth as LevelPlayInitListener
            )

            8 -> VungleWebClient.e(
                this.first as WebViewAPI.MraidDelegate,
                this.third as String,
                this.second as CommandPayload,
                this.fourth as VungleWebClient,
                this.fifth as WebView
            )

            else -> {
                // Fallback for every tag other than 0 to 8. The slots hold a result holder, the
                // root view, a list passed to the traversal, a latch and an ILogger.
                val atomicReference = this.first as AtomicReference<ViewHierarchy>
                val view = this.second as View
                val unmodifiableList = this.third as List<*>
                val countDownLatch = this.fourth as CountDownLatch
                try {
                    // The node list has capacity 1 because the hierarchy gets a single root node
                    // built from `view`. The later call fills in its subtree.
                    val nodes = ArrayList<ViewHierarchyNode>(1)
                    val viewHierarchy = ViewHierarchy("android_view_system", nodes)
                    val viewHierarchyNode = ViewHierarchyEventProcessor.b(view)
                    nodes.add(viewHierarchyNode)
                    ViewHierarchyEventProcessor.a(
                        view,
                        viewHierarchyNode,
                        unmodifiableList
                    )
                    // The result is stored before the latch is released, so a thread returning
                    // from `await` reads the finished hierarchy.
                    atomicReference.set(viewHierarchy)
                    countDownLatch.countDown()
                } catch (th: Throwable) {
                    (this.fifth as ILogger).c(
                        SentryLevel.ERROR,
                        "Failed to process view hierarchy.",
                        th
                    )
                }
            }
        }
    }
}

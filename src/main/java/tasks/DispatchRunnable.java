/*
 * Defers a fixed set of calls into ad, analytics, billing and crash-reporting libraries by packing
 * up to four arguments and an opcode into one object, then unpacking them in run(). The typed
 * constructors fix the opcode themselves (0, 4, 13, 20, 29), while the two generic ones take it
 * from the caller. In every case run() casts each slot to the type its branch expects, so the
 * slots a constructor fills must match the branch for that opcode. Most branches forward straight
 * to one static method; opcodes 1, 27 and 28 do their work inline: writing session data to files,
 * replacing a window callback, and drawing a view for a screenshot.
 */
package tasks;

import metadata.CtsConnection;

import callbacks.InitializationCallback;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import androidx.appcompat.widget.x1_2;

import com.applovin.adview.AppLovinAdView;
import com.applovin.adview.AppLovinAdViewDisplayErrorCode;
import com.applovin.adview.AppLovinAdViewEventListener;
import com.applovin.adview.AppLovinFullscreenAdViewObserver;
import com.applovin.impl.f2_2;
import com.applovin.impl.g1_2;
import com.applovin.impl.g2_2;
import com.applovin.impl.i_2;
import com.applovin.impl.j_2;
import com.applovin.impl.m0;
import com.applovin.impl.mediation.ads.MaxFullscreenAdImpl;
import com.applovin.impl.p2_2;
import com.applovin.impl.s1_2;
import com.applovin.impl.sdk.EventServiceImpl;
import com.applovin.impl.sdk.d_2;
import com.applovin.impl.sdk.l_2;
import com.applovin.impl.sdk.nativeAd.AppLovinNativeAdImpl;
import com.applovin.impl.sdk.utils.ImageViewUtils;
import com.applovin.impl.v2_2;
import com.applovin.sdk.AppLovinAd;
import com.appsflyer.internal.AFd1zSDK;
import com.appsflyer.internal.AFj1rSDK;
import com.facebook.appevents.iap.InAppPurchaseBillingClientWrapperV2V4;
import com.facebook.appevents.iap.InAppPurchaseBillingClientWrapperV5V7;
import com.facebook.appevents.iap.InAppPurchaseUtils;
import com.facebook.appevents.suggestedevents.ViewOnClickListener;
import com.google.android.ump.FormError;
import com.google.firebase.crashlytics.internal.common.CommonUtils;
import com.ironsource.Ba;
import com.ironsource.L2_2;
import com.ironsource.adapters.ironsource.nativeAd.IronSourceNativeAdAdapter;
import com.ironsource.f3_2;
import com.ironsource.mediationsdk.ads.nativead.interfaces.NativeAdSmashListener;
import com.talsano.surveys.AnswerDetails;
import com.talsano.surveys.EventManager;
import com.vungle.ads.internal.VungleInitializer;
import com.vungle.ads.internal.downloader.AssetDownloadListener;
import com.vungle.ads.internal.downloader.DownloadRequest;
import com.vungle.ads.internal.load.BaseAdLoader;
import com.vungle.ads.internal.load.BaseAdLoader$assetDownloadListener$1;
import com.yandex.div.histogram.DivParsingHistogramReporterImpl;
import com.yandex.div.state.DivStateCacheImpl;

import io.appmetrica.analytics.impl.F0_2;
import io.appmetrica.analytics.impl.L0_2;
import io.appmetrica.analytics.plugins.PluginErrorDetails;
import io.sentry.ILogger;
import io.sentry.SentryLevel;
import io.sentry.android.core.D_2;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicMarkableReference;

import org.json.JSONObject;

// Runs one of several deferred calls, chosen by opcode.
public final class DispatchRunnable implements Runnable {
    /**
     * Selects the branch in run(); it is final and set once in the constructor, so an instance
     * always performs the same call however often it runs.
     */
    public final int opcode;
    /**
     * The four slots are positional storage only: their names do not follow the parameter order of
     * the calls, and each branch decides which slot feeds which parameter and what type it is cast
     * to.
     */
    public final Object firstArg;
    public final Object secondArg;
    public final Object thirdArg;
    public final Object fourthArg;

    /**
     * Opcode 4: the slots are read back in the same order they are given here, firstArg through
     * fourthArg.
     */
    public DispatchRunnable(g2_2 firstArg, String secondArg, f2_2 thirdArg, JSONObject fourthArg) {
        this.opcode = 4;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
        this.thirdArg = thirdArg;
        this.fourthArg = fourthArg;
    }

    /**
     * Opcode 29 has no case label of its own, so run() reaches the adapter call through the
     * default branch, whose casts match this constructor's slot layout.
     */
    public DispatchRunnable(IronSourceNativeAdAdapter firstArg, JSONObject fourthArg, NativeAdSmashListener thirdArg, String secondArg) {
        this.opcode = 29;
        this.firstArg = firstArg;
        this.fourthArg = fourthArg;
        this.thirdArg = thirdArg;
        this.secondArg = secondArg;
    }

    /**
     * Opcode 20: the VungleInitializer goes into fourthArg, which run() passes as the first
     * parameter of the initializer call, ahead of the context, string and callback.
     */
    public DispatchRunnable(VungleInitializer fourthArg, Context firstArg, String secondArg, InitializationCallback thirdArg) {
        this.opcode = 20;
        this.fourthArg = fourthArg;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
        this.thirdArg = thirdArg;
    }

    /**
     * Generic form for opcodes without a typed constructor. The caller must place objects in the
     * slots whose casts in run() they satisfy, e.g. opcode 28 needs a View in fourthArg, a Canvas
     * in secondArg, an ILogger in firstArg and a CountDownLatch in thirdArg.
     */
    public DispatchRunnable(Object fourthArg, Object secondArg, Object firstArg, Object thirdArg, int opcode) {
        this.opcode = opcode;
        this.fourthArg = fourthArg;
        this.secondArg = secondArg;
        this.firstArg = firstArg;
        this.thirdArg = thirdArg;
    }

    /**
     * Like the generic form above but typed for calls whose first and second slots carry strings,
     * as the branches for opcodes 19, 24 and 25 expect.
     */
    public DispatchRunnable(Object fourthArg, Object thirdArg, String secondArg, String firstArg, int opcode) {
        this.opcode = opcode;
        this.fourthArg = fourthArg;
        this.thirdArg = thirdArg;
        this.secondArg = secondArg;
        this.firstArg = firstArg;
    }

    /**
     * Opcode 13: the ImageView and Uri are forwarded to ImageViewUtils.c together with the string
     * and the l_2 value, which travels in fourthArg.
     */
    public DispatchRunnable(String secondArg, l_2 fourthArg, ImageView firstArg, Uri thirdArg) {
        this.opcode = 13;
        this.secondArg = secondArg;
        this.fourthArg = fourthArg;
        this.firstArg = firstArg;
        this.thirdArg = thirdArg;
    }

    /**
     * Opcode 0: the JSONObject travels in fourthArg and becomes the first parameter of the
     * click-listener call in run().
     */
    public DispatchRunnable(JSONObject fourthArg, String secondArg, ViewOnClickListener thirdArg, String firstArg) {
        this.opcode = 0;
        this.fourthArg = fourthArg;
        this.secondArg = secondArg;
        this.thirdArg = thirdArg;
        this.firstArg = firstArg;
    }

    @Override
    public void run() {
        // Case labels appear out of numeric order and default sits before case 9; Java matches
        // labels by value, so their position has no effect on which branch runs.
        switch (this.opcode) {
            case 3:
                // Opcodes 3 and 2 call two different g1_2 methods with the same slot layout; they
                // differ in what the second slot must hold, an ad-view object here and a native ad
                // for opcode 2.
                g1_2.d((g1_2) this.fourthArg,
                        (com.applovin.impl.adview.a_2) this.secondArg,
                        (Activity) this.firstArg,
                        (Uri) this.thirdArg);
                break;
            case 0:
                ViewOnClickListener.a((JSONObject) this.fourthArg,
                        (String) this.secondArg,
                        (ViewOnClickListener) this.thirdArg,
                        (String) this.firstArg);
                break;
            case 1:
                // Opcode 1 expects fourthArg to expose a marked reference h holding the user id
                // and a field b holding the CtsConnection used for every write below; secondArg is
                // the session id all writes are keyed by.
                x1_2 ads = (x1_2) this.fourthArg;
                String providedCorrelation = (String) ((AtomicMarkableReference) ads.h).getReference();
                String session = (String) this.secondArg;
                CtsConnection store = (CtsConnection) ads.b;
                // The user id is written only when the reference holds one; with a null reference
                // nothing is written for it.
                if (providedCorrelation != null) {
                    store.writeUserId(session, (String) ((AtomicMarkableReference) ads.h).getReference());
                }

                // Custom keys and rollout state are each skipped when their collection is empty,
                // so an empty map or list produces no write for that part.
                Map keys = (Map) this.firstArg;
                if (!keys.isEmpty()) {
                    store.writeKeys(session, keys, false);
                }

                List assignments = (List) this.thirdArg;
                if (!assignments.isEmpty()) {
                    // Rollout state goes into its own session file named rollouts-state, separate
                    // from the user id and keys written through the store methods above.
                    File dest = store.fileStore.getSessionFile(session, "rollouts-state");
                    if (assignments.isEmpty()) {
                        CtsConnection.deleteEmptyFile(dest, "Rollout state is empty for session: " + session);
                        break;
                    }
                    // The writer stays null until the stream is opened, so the finally block sees
                    // null when opening never happened.
                    BufferedWriter out = null;
                    try {
                        // Any exception, whether from serializing the list or from opening and
                        // writing the file, is logged and the file is passed to safeDelete.
                        String body = CtsConnection.serializeRollouts(assignments);
                        out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(dest), CtsConnection.CHARSET));
                        out.write(body);
                        // Flushing pushes the buffered text down to the file stream before the
                        // finally block closes it.
                        out.flush();
                    } catch (Exception e) {
                        Log.w("FirebaseCrashlytics", "Error serializing rollouts state.", e);
                        CtsConnection.safeDelete(dest);
                    } finally {
                        CommonUtils.closeOrLog(out, "Failed to close rollouts state file.");
                    }
                }
                break;
            case 2:
                g1_2.c((g1_2) this.fourthArg,
                        (AppLovinNativeAdImpl) this.secondArg,
                        (Activity) this.firstArg,
                        (Uri) this.thirdArg);
                break;
            case 4:
                g2_2.a((g2_2) this.firstArg,
                        (String) this.secondArg,
                        (f2_2) this.thirdArg,
                        (JSONObject) this.fourthArg);
                break;
            case 5:
                j_2.a((j_2) this.fourthArg,
                        (j_2.b_2) this.thirdArg,
                        (String) this.secondArg,
                        (String) this.firstArg);
                break;
            case 27:
                Window window = (Window) this.fourthArg;
                // peekDecorView returns null while the window has no decor view yet; in that case
                // neither the callback is replaced nor the helper called.
                View decor = window.peekDecorView();
                if (decor != null) {
                    window.setCallback((Window.Callback) this.secondArg);
                    io.sentry.android.core.internal.util.g_2.b(decor, (Runnable) this.firstArg, (D_2) this.thirdArg);
                }
                break;
            case 28:
                View view = (View) this.fourthArg;
                Canvas canvas = (Canvas) this.secondArg;
                ILogger logger = (ILogger) this.firstArg;
                CountDownLatch latch = (CountDownLatch) this.thirdArg;
                try {
                    view.draw(canvas);
                } catch (Throwable t) {
                    logger.log(SentryLevel.ERROR, "Taking screenshot failed (view.draw).", t);
                } finally {
                    // countDown sits in finally so a thread waiting on the latch is released
                    // whether drawing succeeded or failed; otherwise the waiter would stay blocked
                    // after a failed draw.
                    latch.countDown();
                }
                break;
            case 6:
                MaxFullscreenAdImpl.r((MaxFullscreenAdImpl) this.fourthArg,
                        (Activity) this.secondArg,
                        (Context) this.firstArg,
                        (i_2) this.thirdArg);
                break;
            case 7:
                MaxFullscreenAdImpl.m((MaxFullscreenAdImpl) this.fourthArg,
                        (String) this.secondArg,
                        (String) this.firstArg,
                        (Activity) this.thirdArg);
                break;
            case 8:
                p2_2.d((p2_2) this.fourthArg,
                        (Activity) this.firstArg,
                        (AppLovinFullscreenAdViewObserver) this.thirdArg,
                        (ViewGroup) this.secondArg);
                break;
            case 10:
                s1_2.e((s1_2) this.fourthArg,
                        (String) this.secondArg,
                        (String) this.firstArg,
                        (Throwable) this.thirdArg);
                break;
            case 11:
                EventServiceImpl.b((EventServiceImpl) this.fourthArg,
                        (String) this.secondArg,
                        (Map) this.firstArg,
                        (Map) this.thirdArg);
                break;
            case 12:
                d_2.b((d_2) this.fourthArg,
                        (File) this.secondArg,
                        (d_2.c_2) this.firstArg,
                        (d_2.a_2) this.thirdArg);
                break;
            case 13:
                ImageViewUtils.c((String) this.secondArg,
                        (l_2) this.fourthArg,
                        (ImageView) this.firstArg,
                        (Uri) this.thirdArg);
                break;
            case 14:
                v2_2.y((AppLovinAdViewEventListener) this.fourthArg,
                        (AppLovinAd) this.secondArg,
                        (AppLovinAdView) this.firstArg,
                        (AppLovinAdViewDisplayErrorCode) this.thirdArg);
                break;
            case 15:
                AFj1rSDK.f((AFj1rSDK) this.fourthArg,
                        (Context) this.secondArg,
                        (Runnable) this.firstArg,
                        (AFd1zSDK) this.thirdArg);
                break;
            case 16:
                // Opcodes 16 and 17 share one slot layout for the two billing wrapper classes;
                // only the target class and method differ.
                InAppPurchaseBillingClientWrapperV2V4.c((InAppPurchaseBillingClientWrapperV2V4) this.fourthArg,
                        (Runnable) this.secondArg,
                        (InAppPurchaseUtils.IAPProductType) this.firstArg,
                        (List) this.thirdArg);
                break;
            case 17:
                InAppPurchaseBillingClientWrapperV5V7.b((InAppPurchaseBillingClientWrapperV5V7) this.fourthArg,
                        (Runnable) this.secondArg,
                        (InAppPurchaseUtils.IAPProductType) this.firstArg,
                        (List) this.thirdArg);
                break;
            case 18:
                Ba.b((Ba) this.fourthArg,
                        (L2_2) this.secondArg,
                        (f3_2) this.firstArg,
                        (Long) this.thirdArg);
                break;
            case 19:
                EventManager.b((EventManager) this.fourthArg,
                        (String) this.secondArg,
                        (String) this.firstArg,
                        (AnswerDetails) this.thirdArg);
                break;
            case 20:
                VungleInitializer.a((VungleInitializer) this.fourthArg,
                        (Context) this.firstArg,
                        (String) this.secondArg,
                        (InitializationCallback) this.thirdArg);
                break;
            case 21:
                // Opcodes 21 and 22 both call into the asset-download listener but with different
                // slot layouts: 21 leads with the File in fourthArg, 22 with the DownloadRequest.
                BaseAdLoader$assetDownloadListener$1.a((File) this.fourthArg,
                        (BaseAdLoader$assetDownloadListener$1) this.secondArg,
                        (DownloadRequest) this.firstArg,
                        (BaseAdLoader) this.thirdArg);
                break;
            case 22:
                BaseAdLoader$assetDownloadListener$1.c((DownloadRequest) this.fourthArg,
                        (BaseAdLoader) this.secondArg,
                        (BaseAdLoader$assetDownloadListener$1) this.firstArg,
                        (AssetDownloadListener.DownloadError) this.thirdArg);
                break;
            case 23:
                DivParsingHistogramReporterImpl.a((JSONObject) this.fourthArg,
                        (DivParsingHistogramReporterImpl) this.thirdArg,
                        (String) this.secondArg,
                        (String) this.firstArg);
                break;
            case 24:
                DivStateCacheImpl.c((DivStateCacheImpl) this.fourthArg,
                        (String) this.secondArg,
                        (String) this.firstArg,
                        (String) this.thirdArg);
                break;
            case 25:
                F0_2.a((F0_2) this.fourthArg,
                        (String) this.secondArg,
                        (String) this.firstArg,
                        (String) this.thirdArg);
                break;
            case 26:
                L0_2.a((L0_2) this.fourthArg,
                        (String) this.secondArg,
                        (String) this.firstArg,
                        (PluginErrorDetails) this.thirdArg);
                break;
            default:
                // Reached for opcode 29 from the adapter constructor and for any other value
                // without a case label; the casts assume that constructor's slot layout.
                IronSourceNativeAdAdapter adapter = (IronSourceNativeAdAdapter) this.firstArg;
                JSONObject config = (JSONObject) this.fourthArg;
                NativeAdSmashListener listener = (NativeAdSmashListener) this.thirdArg;
                IronSourceNativeAdAdapter.a(adapter,
                        config,
                        listener,
                        (String) this.secondArg);
                break;
            // Opcode 9 passes firstArg first and fourthArg third, unlike most branches, which lead
            // with fourthArg.
            case 9:
                com.applovin.impl.privacy.cmp.a_2.f((m0) this.firstArg,
                        (com.applovin.impl.privacy.cmp.a_2.a_3) this.thirdArg,
                        (com.applovin.impl.privacy.cmp.a_2) this.fourthArg,
                        (FormError) this.secondArg);
                break;

        }
    }
}

package com.n2i.android.ads;

import android.content.Context;
import android.util.Log;
import android.webkit.WebView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.n2i.pip3d.support.CustomPackets;

/** Provides access to app-level APIs to configure various N2i advertising services. */
@Keep
public class MobileAds {
    private static final String TAG = "N2I MobileAds";

    /**
     * Process-wide: null until setRequestConfiguration is called, then holds the last value set.
     */
    private static RequestConfiguration mRequestConfiguration;

    /**
     * The private constructor blocks instances, since only static members are used.
     */
    private MobileAds() {}

    @Keep
    public static RequestConfiguration getRequestConfiguration() {
        return mRequestConfiguration;
    }

    @Keep
    public static VersionInfo getVersion() {
        return VersionInfo.getInstance();
    }

    /**
     * Initializes the N2i Mobile Ads SDK without a completion listener.
     *
     * @param context the calling context.
     */
    @Keep
    public static void initialize(@NonNull Context context) {
        // Same as passing a null listener: Ad.init still runs, but no callback is made.
        initialize(context, null);
    }

    @Keep
    public static boolean isN2iDevice() {
        return CustomPackets.isN2iDevice();
    }

    @Keep
    public static void setRequestConfiguration(RequestConfiguration requestConfiguration) {
        mRequestConfiguration = requestConfiguration;
    }

    /**
     * Initializes the N2i Mobile Ads SDK.
     *
     * <p>The given {@link OnInitializationCompleteListener}, if any, is called right away with an
     * empty {@link InitializationStatus}.
     *
     * @param context the calling context.
     * @param listener {@link OnInitializationCompleteListener} to be called once the initialization
     *     completes; may be null.
     */
    @Keep
    public static void initialize(
            @NonNull Context context, OnInitializationCompleteListener listener) {

        Log.v(TAG, "N2I Mobile Ads initialization");
        // Runs on every call, so calling initialize again repeats Ad.init.
        Ad.init();

        // The listener is called synchronously, before initialize returns, with an empty status.
        if (listener != null) {
            InitializationStatus status = new InitializationStatus();
            listener.onInitializationComplete(status);
        }
    }

    /**
     * This and the following calls do nothing, and their arguments are ignored.
     */
    @Keep
    public static void openAdInspector(
            @NonNull Context context, @NonNull OnAdInspectorClosedListener listener) {}

    @Keep
    public static void openDebugMenu(@NonNull Context context, @NonNull String unused) {}

    @Keep
    public static void registerWebView(@NonNull WebView unused) {}

    @Keep
    public static void setAppMuted(boolean unused) {}

    @Keep
    public static void setAppVolume(float unused) {}
}

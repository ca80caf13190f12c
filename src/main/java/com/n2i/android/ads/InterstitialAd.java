package com.n2i.android.ads;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

/**
 * A full-screen ad shown at natural transition points in your app such as between activities or
 * during the pause between levels in a game.
 */
public abstract class InterstitialAd extends Ad {

    /**
     * Fixes the ad type to interstitial for the shared base class.
     */
    public InterstitialAd(@NonNull Context context, @NonNull String unitId) {
        super(AdType.AD_TYPE_INTERSTITIAL, context, unitId);
    }

    /**
     * Loads an {@link InterstitialAd} and reports the result to the callback.
     *
     * @param context context for loading the ad.
     * @param unitId the ID of the interstitial ad unit.
     * @param adRequest the ad request; currently ignored.
     */
    @Keep
    public static void load(
            @NonNull Context context,
            @NonNull String unitId,
            AdRequest adRequest,
            @NonNull InterstitialAdLoadCallback callback) {
        // The callback is bound to this impl and receives the ad only after a successful load.
        InterstitialAdImpl impl = new InterstitialAdImpl(context, unitId, callback);
        // The result reaches the callback through adLoadedCallback, not as a return value.
        impl.load();
    }

    /**
     * Shows this interstitial ad.
     *
     * @param activity activity calling this method.
     */
    @Keep
    public abstract void show(@NonNull Activity activity);
}

/*
 * Concrete interstitial that keeps the load callback and routes the load result it receives from
 * Ad to either onAdLoaded or onAdFailedToLoad.
 */
package com.n2i.android.ads;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

class InterstitialAdImpl extends InterstitialAd {
    private final InterstitialAdLoadCallback mLoadCallback;

    public InterstitialAdImpl(
            @NonNull Context context,
            @NonNull String unitId,
            @NonNull InterstitialAdLoadCallback callback) {
        super(context, unitId);
        mLoadCallback = callback;
    }

    @Override
    public void adLoadedCallback(LoadAdError code) {
        // A null error means the load succeeded and passes this instance itself; any non-null
        // LoadAdError goes to the failure callback.
        if (code == null) mLoadCallback.onAdLoaded(this);
        else mLoadCallback.onAdFailedToLoad(code);
    }

    @Override
    @Keep
    public void show(@NonNull Activity activity) {
        // The activity argument is ignored; the ad is shown through the inherited show method,
        // which takes no arguments.
        show();
    }
}

/*
 * Concrete rewarded ad that RewardedAd.load builds and then loads; it holds the caller's load
 * callback and forwards the load outcome to it.
 */
package com.n2i.android.ads;

import android.content.Context;

import androidx.annotation.NonNull;

class RewardedAdImpl extends RewardedAd {
    private final RewardedAdLoadCallback mLoadCallback;

    RewardedAdImpl(@NonNull Context context,
                   @NonNull String adUnitId,
                   @NonNull RewardedAdLoadCallback loadCallback) {
        super(context, adUnitId);

        mLoadCallback = loadCallback;
    }

    @Override
    protected void adLoadedCallback(LoadAdError loadAdError) {
        // A null error means the load succeeded, so the callback receives this ad itself.
        if (loadAdError == null) {
            mLoadCallback.onAdLoaded(this);
        } else {
            mLoadCallback.onAdFailedToLoad(loadAdError);
        }
    }
}

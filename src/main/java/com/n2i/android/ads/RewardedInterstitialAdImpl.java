/*
 * Concrete rewarded interstitial ad that RewardedInterstitialAd.load builds and then loads; it
 * keeps the caller's load callback and passes it the load result.
 */
package com.n2i.android.ads;

import android.content.Context;

import androidx.annotation.NonNull;

class RewardedInterstitialAdImpl extends RewardedInterstitialAd {
    private final RewardedInterstitialAdLoadCallback mLoadCallback;

    RewardedInterstitialAdImpl(@NonNull Context context,
                               @NonNull String adUnitId,
                               @NonNull RewardedInterstitialAdLoadCallback loadCallback) {
        super(context, adUnitId);

        mLoadCallback = loadCallback;
    }

    @Override
    protected void adLoadedCallback(LoadAdError loadAdError) {
        // Null counts as success and hands this ad over; any other value is reported as the
        // failure.
        if (loadAdError == null) {
            mLoadCallback.onAdLoaded(this);
        } else {
            mLoadCallback.onAdFailedToLoad(loadAdError);
        }
    }
}

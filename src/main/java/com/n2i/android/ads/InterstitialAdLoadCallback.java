package com.n2i.android.ads;

import androidx.annotation.NonNull;

/**
 * Failures arrive through the inherited onAdFailedToLoad, and success through onAdLoaded.
 */
public abstract class InterstitialAdLoadCallback extends AdLoadCallback {
    /**
     * Ad load is complete and the ad is ready to be displayed.
     *
     * @param interstitialAd interstitial ad ready to be displayed
     */
    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {}
}

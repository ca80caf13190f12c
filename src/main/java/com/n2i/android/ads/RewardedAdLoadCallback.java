/*
 * Receives a loaded rewarded ad through onAdLoaded, which does nothing unless a subclass overrides
 * it.
 */
package com.n2i.android.ads;

import androidx.annotation.NonNull;

public abstract class RewardedAdLoadCallback extends AdLoadCallback {
    public void onAdLoaded(@NonNull RewardedAd rewardedAd) {}
}

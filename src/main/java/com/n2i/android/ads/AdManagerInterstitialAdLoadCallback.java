/*
 * A load callback that adds an empty success hook typed to AdManagerInterstitialAd, next to the
 * inherited empty failure hook.
 */
package com.n2i.android.ads;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

public abstract class AdManagerInterstitialAdLoadCallback extends AdLoadCallback {
    @Keep
    public void onAdLoaded(@NonNull AdManagerInterstitialAd adManagerInterstitialAd) { }
}

/*
 * An abstract InterstitialAd subtype. Its static load always throws RuntimeException, so none of
 * the arguments are used and the callback is never invoked. Concrete subclasses must supply the
 * app-event listener accessors, and construction passes through InterstitialAd.
 */
package com.n2i.android.ads;

import android.content.Context;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

public abstract class AdManagerInterstitialAd extends InterstitialAd {

    public AdManagerInterstitialAd(@NonNull Context context, @NonNull String adUnitId) {
        super(context, adUnitId);
    }

    @Keep
    public static void load(@NonNull Context context, @NonNull String adManagerAdUnitId,
        @NonNull AdManagerAdRequest adManagerAdRequest,
        @NonNull AdManagerInterstitialAdLoadCallback adManagerInterstitialAdLoadCallback) {
        throw new RuntimeException("AdManagerInterstitialAd not supported");
    }

    @Keep
    public abstract AppEventListener getAppEventListener();

    @Keep
    public abstract void setAppEventListener(AppEventListener listener);
}

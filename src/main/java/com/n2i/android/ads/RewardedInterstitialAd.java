package com.n2i.android.ads;

import android.content.Context;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

/**
 * Used for requesting or showing rewarded interstitial ads.
 */
public abstract class RewardedInterstitialAd extends RewardedAdCommon {
    /**
     * Sets the rewarded interstitial type for the Ad base class.
     */
    RewardedInterstitialAd(@NonNull Context context, @NonNull String adUnitId) {
        super(AdType.AD_TYPE_REWARDED_INTERSTITIAL, context, adUnitId);
    }

    /**
     * Initiates a new request for a rewarded interstitial ad.
     *
     * @param context      Context of the application.
     * @param adUnitId     Ad unit ID of the rewarded interstitial ad.
     * @param adRequest    {@link AdRequest} for the rewarded interstitial ad; not used.
     * @param loadCallback {@link RewardedInterstitialAdLoadCallback} used to notify the application of
     *                     rewarded interstitial ad request events.
     */
    @Keep
    public static void load(@NonNull Context context,
                            @NonNull String adUnitId,
                            @NonNull AdRequest adRequest,
                            @NonNull RewardedInterstitialAdLoadCallback loadCallback) {
        // adRequest is marked non-null but never read. Each call creates and loads a new
        // RewardedInterstitialAdImpl.
        new RewardedInterstitialAdImpl(context, adUnitId, loadCallback).load();
    }

    /**
     * Same behaviour for AdManagerAdRequest. A literal null request would not compile, since it
     * matches both overloads.
     */
    @Keep
    public static void load(@NonNull Context context,
                            @NonNull String adUnitId,
                            @NonNull AdManagerAdRequest adRequest,
                            @NonNull RewardedInterstitialAdLoadCallback loadCallback) {
        new RewardedInterstitialAdImpl(context, adUnitId, loadCallback).load();
    }


}

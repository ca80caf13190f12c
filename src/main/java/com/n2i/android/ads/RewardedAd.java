package com.n2i.android.ads;

import android.content.Context;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

/**
 * Used for requesting or showing rewarded ads.
 */
public abstract class RewardedAd extends RewardedAdCommon {
    /**
     * Sets the rewarded ad type for the Ad base class.
     */
    RewardedAd(@NonNull Context context, @NonNull String adUnitId) {
        super(AdType.AD_TYPE_REWARDED, context, adUnitId);
    }

    /**
     * Initiates a new request for a rewarded ad.
     *
     * @param context      Context of the application.
     * @param adUnitId     Ad unit ID of the rewarded ad.
     * @param adRequest    {@link AdRequest} for the rewarded ad; not used.
     * @param loadCallback {@link RewardedAdLoadCallback} used to notify the application of rewarded
     *                     ad request events.
     */
    @Keep
    public static void load(@NonNull Context context,
                            @NonNull String adUnitId,
                            AdRequest adRequest,
                            @NonNull RewardedAdLoadCallback loadCallback) {
        // Each call builds and loads a new RewardedAdImpl. adRequest is never read, so null is
        // accepted.
        new RewardedAdImpl(context, adUnitId, loadCallback).load();
    }

    /**
     * Behaves like the AdRequest overload. A literal null request would not compile, since it
     * matches both overloads.
     */
    @Keep
    public static void load(@NonNull Context context,
                            @NonNull String adUnitId,
                            AdManagerAdRequest adRequest,
                            @NonNull RewardedAdLoadCallback loadCallback) {
        new RewardedAdImpl(context, adUnitId, loadCallback).load();
    }
}

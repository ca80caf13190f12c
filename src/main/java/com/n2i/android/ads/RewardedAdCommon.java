package com.n2i.android.ads;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

/**
 * Shared base for rewarded and rewarded interstitial ads.
 */
abstract class RewardedAdCommon extends Ad {
    /**
     * Returned by getRewardItem without a null check.
     */
    protected RewardItem mRewardItem;

    RewardedAdCommon(AdType adType, @NonNull Context context, @NonNull String adUnitId) {
        super(adType, context, adUnitId);
    }

    /**
     * Get the reward item for this ad.
     *
     * @return Reward item for this ad.
     */
    @Keep
    @NonNull
    public RewardItem getRewardItem() {
        return mRewardItem;
    }

    /**
     * Shows the ad on top of the activity.
     *
     * @param activity             Activity on top of which the ad should appear.
     * @param onUserEarnedRewardListener {@link OnUserEarnedRewardListener} used to receive events when the
     *                             user has earned a reward from interacting with this ad.
     */
    @Keep
    public void show(@NonNull Activity activity,
                     @NonNull OnUserEarnedRewardListener onUserEarnedRewardListener) {
        // Each call replaces the listener set by any earlier call.
        mOnUserEarnedRewardListener = onUserEarnedRewardListener;
        show();
    }

    /**
     * Accepts server-side verification options for rewarded ads; they are ignored.
     *
     * @param options {@link ServerSideVerificationOptions} parameters.
     */
    public void setServerSideVerificationOptions(ServerSideVerificationOptions options) {

    }
}

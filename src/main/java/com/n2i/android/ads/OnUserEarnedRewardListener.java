package com.n2i.android.ads;

import androidx.annotation.NonNull;

/** Listener for the reward a rewarded ad grants. */
public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(@NonNull RewardItem rewardItem);
}

package com.n2i.android.ads;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

/**
 * Immutable type and amount. The amount is not range-checked, so zero or negative values are kept.
 */
public class RewardItem {
    private final String mType;
    private final int mAmount;

    RewardItem(@NonNull String type, int amount) {
        mType = type;
        mAmount = amount;
    }

    /**
     * Gets the reward amount for the reward offered to user for watching the ad.
     */
    @Keep
    public int getAmount() {
        return mAmount;
    }

    /**
     * Gets the reward type for the reward offered to user for watching the ad.
     */
    @Keep
    @NonNull
    public String getType() {
        return mType;
    }
}

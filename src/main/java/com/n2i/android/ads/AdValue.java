/*
 * Immutable record of an ad's paid value: a precision type, a currency code and an amount in
 * micros, all fixed in the constructor and read back through getters.
 */
package com.n2i.android.ads;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

public final class AdValue {
    private final int mPrecisionType;

    private final String mCurrencyCode;

    /**
     * Amount in millionths of the currency unit, so 1500000 stands for 1.5 units.
     */
    private final long mValueMicros;

    @Keep
    public AdValue(final int precisionType, final String currencyCode, final long valueMicros) {
        mPrecisionType = precisionType;
        mCurrencyCode = currencyCode;
        mValueMicros = valueMicros;
    }

    @Keep
    @NonNull
    public String getCurrencyCode() {
        return mCurrencyCode;
    }

    @Keep
    public int getPrecisionType() {
        return mPrecisionType;
    }

    @Keep
    public long getValueMicros() {
        return mValueMicros;
    }
}

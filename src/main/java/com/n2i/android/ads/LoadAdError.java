/*
 * AdError subtype for load failures, built from a numeric code and a message.
 */
package com.n2i.android.ads;

import androidx.annotation.NonNull;

public class LoadAdError extends AdError {
    public LoadAdError(int code, @NonNull String message) {
        super(code, message);
    }
}

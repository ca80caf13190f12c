/*
 * A request type that holds only public constants. Its Builder creates one empty AdRequest when it
 * is constructed, and build() returns that same instance on every call.
 */
package com.n2i.android.ads;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

public class AdRequest {
    @Keep
    @NonNull
    public static final String DEVICE_ID_EMULATOR = "B3EEABB8EE11C2BE770B684D95219ECB";
    @Keep
    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    @Keep
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    @Keep
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    @Keep
    public static final int ERROR_CODE_NO_FILL = 3;
    /**
     * The codes skip 4 to 7, continuing at 8 through 11.
     */
    @Keep
    public static final int ERROR_CODE_APP_ID_MISSING = 8;
    @Keep
    public static final int ERROR_CODE_MEDIATION_NO_FILL = 9;
    @Keep
    public static final int ERROR_CODE_REQUEST_ID_MISMATCH = 10;
    @Keep
    public static final int ERROR_CODE_INVALID_AD_STRING = 11;
    @Keep
    public static final int MAX_CONTENT_URL_LENGTH = 512;

    /**
     * A static nested class that isn't final, so other builders can extend it.
     */
    public static class Builder extends AbstractAdRequestBuilder<AdRequest.Builder> {
        private final AdRequest mAdRequest = new AdRequest();

        @Override
        @NonNull
        public AdRequest.Builder self() { return this; }

        public AdRequest build() { return mAdRequest; }
    }
}

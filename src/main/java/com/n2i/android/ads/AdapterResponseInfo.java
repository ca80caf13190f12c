/*
 * Describes one adapter's response. It holds the AdError given at construction plus source names,
 * ids, latency and credentials. Those start as empty strings, zero and an empty Bundle, and
 * nothing shown assigns them again, so the getters return those defaults. toString reports the
 * error when there is one.
 */
package com.n2i.android.ads;

import android.os.Bundle;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

public final class AdapterResponseInfo {
    private final AdError mAdError;

    private String mAdapterClassName = "";

    private String mAdSourceName = "";

    private String mAdSourceInstanceName = "";

    private String mAdSourceInstanceId = "";

    private String mAdSourceId = "";

    private long mLatencyMillis = 0L;

    private Bundle mCredentials = new Bundle();

    public AdapterResponseInfo(AdError adError) {
        mAdError = adError;
    }

    @Keep
    public AdError getAdError() {
        return mAdError;
    }

    @Keep
    @NonNull
    public String getAdSourceId() {
        return mAdSourceId;
    }

    @Keep
    @NonNull
    public String getAdSourceInstanceId() {
        return mAdSourceInstanceId;
    }

    @Keep
    @NonNull
    public String getAdSourceInstanceName() {
        return mAdSourceInstanceName;
    }

    @Keep
    @NonNull
    public String getAdSourceName() {
        return mAdSourceName;
    }

    @Keep
    @NonNull
    public String getAdapterClassName() {
        return mAdapterClassName;
    }

    @Keep
    @NonNull
    public Bundle getCredentials() {
        // The Bundle itself is returned, so any changes a caller makes to it are seen by later
        // calls.
        return mCredentials;
    }

    @Keep
    public long getLatencyMillis() {
        return mLatencyMillis;
    }

    @Override
    @NonNull
    public String toString() {
        // A null error is allowed and produces fixed text instead of a NullPointerException.
        if (mAdError != null) {
            return mAdError.toString();
        } else {
            return "empty adapter response info";
        }
    }
}

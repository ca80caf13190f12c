package com.n2i.android.ads;

import android.os.Bundle;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.List;

/**
 * Holds no data. Every getter returns a fixed empty value or null.
 */
public final class ResponseInfo {
  ResponseInfo() {
  }

  /** Always returns an empty list of adapter responses. */
  @Keep
  @NonNull
  public List<AdapterResponseInfo> getAdapterResponses() {
    return Collections.emptyList();
  }

  @Keep
  @NonNull
  public Bundle getResponseExtras() {
    // A new empty Bundle on each call, so changes made to it are not kept.
    return new Bundle();
  }

  @Override
  @Keep
  @NonNull
  public String toString() {
    return "unknown response info";
  }

  // Always returns {@code null}.
  @Keep
  public String getResponseId() {
    return null;
  }

  // Always returns {@code null}.
  @Keep
  public String getMediationAdapterClassName() {
    return null;
  }

  // Always returns {@code null}.
  @Keep
  public AdapterResponseInfo getLoadedAdapterResponseInfo() {
    return null;
  }

}

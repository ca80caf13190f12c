/*
 * Every constructor calls a BaseAdView constructor and then throws RuntimeException, so creating
 * this view always fails, whether in code or by XML inflation. The other members do nothing: the
 * getters return null, loadAd and the setters ignore their arguments, and onLayout is empty, so
 * child views are never positioned.
 */
package com.n2i.android.ads;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

public final class AdManagerAdView extends BaseAdView {
  public AdManagerAdView(@NonNull Context context) {
    // The superclass constructor still runs before the exception is thrown.
    super(context, 0);
    throw new RuntimeException("AdManagerAdView not supported");
  }

  public AdManagerAdView(@NonNull Context context, @NonNull AttributeSet attrs) {
    super(context, attrs, true);
    throw new RuntimeException("AdManagerAdView not supported");
  }

  public AdManagerAdView(@NonNull Context context, @NonNull AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr, 0, true);
    throw new RuntimeException("AdManagerAdView not supported");
  }

  @Override
  public void onLayout(boolean changed, int l, int t, int r, int b) {
  }

  public AdSize[] getAdSizes() {
    return null;
  }

  @Keep
  public AppEventListener getAppEventListener() {
    return null;
  }

  @Keep
  @NonNull
  public VideoController getVideoController() {
    return null;
  }

  @Keep
  public VideoOptions getVideoOptions() {
    return null;
  }

  @Keep
  public void loadAd(@NonNull AdManagerAdRequest adRequest) {
  }

  @Keep
  public void recordManualImpression() {
  }

  @Keep
  public void setAdSizes(@NonNull AdSize... sizes) {
  }

  @Keep
  public void setAppEventListener(AppEventListener listener) {
  }

  @Keep
  public void setManualImpressionsEnabled(boolean enabled) {
  }

  @Keep
  public void setVideoOptions(@NonNull VideoOptions options) {
  }
}

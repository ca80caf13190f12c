/*
 * An options holder with one boolean, false by default, set through its Builder. The Builder owns
 * a single instance and build() returns that same instance, so calling setManualImpressionsEnabled
 * after build still changes the built object.
 */
package com.n2i.android.ads;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

public final class AdManagerAdViewOptions {
  private boolean mManualImpressionsEnabled;

  @Keep
  public boolean getManualImpressionsEnabled() {
    return mManualImpressionsEnabled;
  }

  @Keep
  public static final class Builder {
    private final AdManagerAdViewOptions mAdViewOptions = new AdManagerAdViewOptions();

    @Keep
    public Builder() {
    }

    @Keep
    @NonNull
    public AdManagerAdViewOptions build() {
      return mAdViewOptions;
    }

    @Keep
    @NonNull
    public Builder setManualImpressionsEnabled(boolean enabled) {
      mAdViewOptions.mManualImpressionsEnabled = enabled;

      return this;
    }
  }
}

/*
 * An AdError subtype with its own code constants. Its single constructor requires an explicit
 * domain and leaves the cause null through AdError's three-argument constructor.
 */
package com.n2i.android.ads;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

public final class AdInspectorError extends AdError {
  /**
   * These values 0 to 3 repeat AdError's code numbers, so a code alone doesn't tell which set it
   * belongs to.
   */
  @Keep
  public static final int ERROR_CODE_INTERNAL_ERROR = 0;
  @Keep
  public static final int ERROR_CODE_FAILED_TO_LOAD = 1;
  @Keep
  public static final int ERROR_CODE_NOT_IN_TEST_MODE = 2;
  @Keep
  public static final int ERROR_CODE_ALREADY_OPEN = 3;

  @Keep
  public AdInspectorError(int code, @NonNull String message, @NonNull String domain)
  {
    super(code, message, domain);
  }
}

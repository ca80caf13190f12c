/*
 * An error value holding a code, message, domain and optional cause. The shorter constructors
 * chain into the four-argument one, supplying UNDEFINED_DOMAIN and a null cause. There are no
 * setters, so the values never change after construction.
 */
package com.n2i.android.ads;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

public class AdError {
  public static final String UNDEFINED_DOMAIN = "undefined";
  @Keep
  public static final int ERROR_CODE_INTERNAL_ERROR = 0;
  @Keep
  public static final int ERROR_CODE_AD_REUSED = 1;
  @Keep
  public static final int ERROR_CODE_NOT_READY = 2;
  @Keep
  public static final int ERROR_CODE_APP_NOT_FOREGROUND = 3;

  private String mDomain;
  private int mCode;
  private String mMessage;
  private AdError mCause;

  public AdError(int code, @NonNull String message)
  {
    this(code, message, UNDEFINED_DOMAIN);
  }

  public AdError(int code, @NonNull String message, String domain)
  {
    this(code, message, domain, null);
  }

  public AdError(int code, @NonNull String message, String domain, AdError cause)
  {
    this.mCode = code;
    this.mMessage = message;
    this.mDomain = domain;
    this.mCause = cause;
  }

  @Keep
  public AdError getCause() { return mCause; }

  @Keep
  public int getCode() { return mCode; }

  @Keep
  @NonNull
  public String getDomain() { return mDomain; }

  @Keep
  @NonNull
  public String getMessage() { return mMessage; }

  /**
   * The output omits the domain and cause; for example, code 2 with message "x" gives
   * AdError{code=2,message=x}.
   */
  @Override
  @Keep
  @NonNull
  public String toString() { return "AdError{" + "code=" + mCode + ",message=" + mMessage + '}'; }
}

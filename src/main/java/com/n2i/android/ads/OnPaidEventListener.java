package com.n2i.android.ads;

/** Listener for the value an ad earned. */
public interface OnPaidEventListener {
    void onPaidEvent(AdValue adValue);
}

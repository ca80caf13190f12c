package com.n2i.android.ads;

/** Listener called when MobileAds.initialize completes. */
public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}

/*
 * A listener base class whose seven callbacks all have empty bodies, so a subclass overrides only
 * the events it handles.
 */
package com.n2i.android.ads;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

public abstract class AdListener {
    @Keep
    public void onAdClicked() { }
    @Keep
    public void onAdClosed() { }
    @Keep
    public void onAdFailedToLoad(@NonNull LoadAdError adError) { }
    @Keep
    public void onAdImpression() { }
    @Keep
    public void onAdLoaded() { }
    @Keep
    public void onAdOpened() { }
    @Keep
    public void onAdSwipeGestureClicked() { }
}

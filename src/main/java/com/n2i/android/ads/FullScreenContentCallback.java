/*
 * Base class for full-screen ad events; every method has an empty body, so a subclass overrides
 * only the events it handles.
 */
package com.n2i.android.ads;

import androidx.annotation.Keep;

public abstract class FullScreenContentCallback {
    public void onAdClicked() {}

    public void onAdDismissedFullScreenContent() {}

    public void onAdFailedToShowFullScreenContent(AdError adError) {}

    @Keep
    public void onAdImpression() {}

    public void onAdShowedFullScreenContent() {}
}

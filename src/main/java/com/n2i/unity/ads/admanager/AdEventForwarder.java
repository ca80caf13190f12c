/*
 * Adapts both ad listener interfaces onto one UnityAdManagerInterstitialAd$1 instance: each
 * callback forwards its arguments unchanged to a static method of that class, with owner passed
 * first.
 */
package com.n2i.unity.ads.admanager;

import com.n2i.android.ads.AdValue;
import com.n2i.android.ads.AppEventListener;
import com.n2i.android.ads.OnPaidEventListener;

// 把插页广告的应用事件和付费事件转发给加载回调。
public final class AdEventForwarder implements OnPaidEventListener, AppEventListener {
    /**
     * Set once at construction; both callbacks go to this same instance.
     */
    public final UnityAdManagerInterstitialAd$1 owner;

    public AdEventForwarder(UnityAdManagerInterstitialAd$1 owner) {
        this.owner = owner;
    }

    @Override
    public void onAppEvent(String eventName, String eventValue) {
        // eventName and eventValue pass through in the same order.
        UnityAdManagerInterstitialAd$1.a(owner, eventName, eventValue);
    }

    @Override
    public void onPaidEvent(AdValue adValue) {
        // The AdValue is forwarded as received, with no check for null.
        UnityAdManagerInterstitialAd$1.e(owner, adValue);
    }
}

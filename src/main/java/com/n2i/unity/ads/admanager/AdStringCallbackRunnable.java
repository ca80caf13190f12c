/*
 * Defers a call that takes a string plus one more value: run() uses kind to pick one of three
 * static methods and passes target, name and value, casting value to String for kinds 0 and 1 and
 * to AdManagerAdRequest otherwise.
 */
package com.n2i.unity.ads.admanager;

import com.n2i.android.ads.AdManagerAdRequest;

// 按 kind 把带一个字符串和一个参数的回调分派到对应方法。
public final class AdStringCallbackRunnable implements Runnable {

    public final int kind;
    public final Object target;
    public final String name;
    public final Object value;

    /**
     * Parameters arrive as kind, name, target, value, not in field order; swapping name and target
     * at a call site compiles only if the target is itself a String.
     */
    public AdStringCallbackRunnable(int kind, String name, Object target, Object value) {
        this.kind = kind;
        this.target = target;
        this.name = name;
        this.value = value;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                UnityAdManagerBannerView$3.a((UnityAdManagerBannerView$3) target, name, (String) value);
                break;
            case 1:
                UnityAdManagerInterstitialAd$1.d((UnityAdManagerInterstitialAd$1) target, name, (String) value);
                break;
            // Any kind other than 0 and 1 lands here, where value must be an AdManagerAdRequest or
            // null.
            default:
                UnityAdManagerInterstitialAd.b((UnityAdManagerInterstitialAd) target, name, (AdManagerAdRequest) value);
                break;
        }
    }
}

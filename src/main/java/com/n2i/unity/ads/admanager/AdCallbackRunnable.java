/*
 * Defers a call that takes one argument until run(). The kind chosen at construction picks one of
 * seven static methods on UnityAdManagerBannerView, UnityAdManagerInterstitialAd or their nested
 * classes, and target and arg are cast to the types that method takes. Nothing is checked at
 * construction, so a wrong pairing only fails when run() executes.
 */
package com.n2i.unity.ads.admanager;

import com.n2i.android.ads.AdError;
import com.n2i.android.ads.AdManagerAdRequest;
import com.n2i.android.ads.AdValue;
import com.n2i.android.ads.LoadAdError;

import java.util.List;

// 按 kind 把带一个参数的回调分派到横幅广告或插页广告的对应方法。
public final class AdCallbackRunnable implements Runnable {

    /**
     * Cases 0 to 5 each have a branch; every other value, negatives included, falls to the
     * default.
     */
    public final int kind;
    /**
     * Its runtime type must match kind, e.g. kind 5 needs a UnityAdManagerBannerView; a mismatch
     * throws ClassCastException inside run().
     */
    public final Object target;
    /**
     * Cast to LoadAdError for kinds 0 and 3, AdValue for 1 and 2, AdError for 4,
     * AdManagerAdRequest for 5 and List otherwise; a null passes every cast.
     */
    public final Object arg;

    public AdCallbackRunnable(int kind, Object target, Object arg) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                UnityAdManagerBannerView$1.d((UnityAdManagerBannerView$1) target, (LoadAdError) arg);
                break;
            case 1:
                UnityAdManagerBannerView$2.a((UnityAdManagerBannerView$2) target, (AdValue) arg);
                break;
            case 2:
                UnityAdManagerInterstitialAd$1.f((UnityAdManagerInterstitialAd$1) target, (AdValue) arg);
                break;
            case 3:
                UnityAdManagerInterstitialAd$1.b((UnityAdManagerInterstitialAd$1) target, (LoadAdError) arg);
                break;
            case 4:
                UnityAdManagerInterstitialAd$1$1.e((UnityAdManagerInterstitialAd$1$1) target, (AdError) arg);
                break;
            case 5:
                UnityAdManagerBannerView.c((UnityAdManagerBannerView) target, (AdManagerAdRequest) arg);
                break;
            // Reached for 6 or any unlisted value, so a mistyped kind still calls
            // UnityAdManagerBannerView.b with arg treated as a List.
            default:
                UnityAdManagerBannerView.b((UnityAdManagerBannerView) target, (List) arg);
                break;
        }
    }
}

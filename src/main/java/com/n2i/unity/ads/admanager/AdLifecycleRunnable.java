/*
 * Defers a single-argument static call until run(): kind 0 calls UnityAdManagerInterstitialAd$1.c
 * and every other kind calls UnityAdManagerInterstitialAd.c, each on target.
 */
package com.n2i.unity.ads.admanager;

// 按 kind 分派无参数的插页广告回调。
public final class AdLifecycleRunnable implements Runnable {

    public final int kind;
    /**
     * Must be an UnityAdManagerInterstitialAd$1 when kind is 0 and an UnityAdManagerInterstitialAd
     * otherwise, or run() throws ClassCastException.
     */
    public final Object target;

    public AdLifecycleRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                UnityAdManagerInterstitialAd$1.c((UnityAdManagerInterstitialAd$1) target);
                break;
            default:
                UnityAdManagerInterstitialAd.c((UnityAdManagerInterstitialAd) target);
                break;
        }
    }
}

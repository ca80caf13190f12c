/*
 * Defers one of four static calls on UnityAdManagerInterstitialAd$1$1 until run(), with kind
 * choosing which and target passed as the only argument.
 */
package com.n2i.unity.ads.admanager;

// 按 kind 分派全屏内容回调，全部作用于同一个回调对象。
public final class AdInteractionRunnable implements Runnable {

    /**
     * 0 calls b, 1 calls d, 2 calls a, and 3 or any other value calls c; the mapping does not
     * follow letter order.
     */
    public final int kind;
    /**
     * Typed field, so unlike the other runnables run() performs no cast.
     */
    public final UnityAdManagerInterstitialAd$1$1 target;

    public AdInteractionRunnable(UnityAdManagerInterstitialAd$1$1 target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                UnityAdManagerInterstitialAd$1$1.b(target);
                break;
            case 1:
                UnityAdManagerInterstitialAd$1$1.d(target);
                break;
            case 2:
                UnityAdManagerInterstitialAd$1$1.a(target);
                break;
            default:
                UnityAdManagerInterstitialAd$1$1.c(target);
                break;
        }
    }
}

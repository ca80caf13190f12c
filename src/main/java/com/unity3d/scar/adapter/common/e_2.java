/*
 * Declares three operations, one per ad format: banner, interstitial and rewarded. Each receives a
 * Context, the AdRequestInfo and that format's SCAR handler.
 */
package com.unity3d.scar.adapter.common;

import android.content.Context;

import ads.AdRequestInfo;

import com.unity3d.services.ads.gmascar.handlers.ScarBannerAdHandler;
import com.unity3d.services.ads.gmascar.handlers.ScarInterstitialAdHandler;
import com.unity3d.services.ads.gmascar.handlers.ScarRewardedAdHandler;
import com.unity3d.services.banners.BannerView;

public interface e_2 {
    /**
     * Only the banner variant also receives the host BannerView, plus a width and a height.
     */
    void c(Context context, BannerView bannerView, AdRequestInfo adRequestInfo, int width, int height, ScarBannerAdHandler scarBannerAdHandler);

    void a(Context context, AdRequestInfo adRequestInfo, ScarInterstitialAdHandler scarInterstitialAdHandler);

    void b(Context context, AdRequestInfo adRequestInfo, ScarRewardedAdHandler scarRewardedAdHandler);
}

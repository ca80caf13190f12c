/*
 * Drives each full-screen ad format in turn on the main thread. The ad units are registered first,
 * then the ads library is initialized. For each format, a load is started whose success callback
 * attaches a printing FullScreenContentCallback and shows the ad, and the main looper is then
 * drained so that format's callbacks print before the next one starts. The three formats share the
 * caller's activity and one main-looper shadow. The banner alone gets its own Robolectric
 * activity, because it has to be laid out and drawn to a PNG.
 */
package host

import android.app.Activity
import android.os.Looper
import android.util.TypedValue
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.n2i.android.ads.AdError
import com.n2i.android.ads.AdListener
import com.n2i.android.ads.AdRequest
import com.n2i.android.ads.AdView
import com.n2i.android.ads.FullScreenContentCallback
import com.n2i.android.ads.InterstitialAd
import com.n2i.android.ads.InterstitialAdLoadCallback
import com.n2i.android.ads.LoadAdError
import com.n2i.android.ads.MobileAds
import com.n2i.android.ads.RewardedAd
import com.n2i.android.ads.RewardedAdLoadCallback
import com.n2i.android.ads.RewardedInterstitialAd
import com.n2i.android.ads.RewardedInterstitialAdLoadCallback
import com.n2i.pip3d.support.CustomPackets
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * The game's ad calls on a streamed device: the device's side fills the ad units in ads.units
 * (`ID=FORMAT[:REWARD_TYPE:AMOUNT]`, comma-separated); MobileAds.initialize, then the interstitial
 * (ads.interstitial), rewarded (ads.rewarded) and rewarded interstitial (ads.rewardedInterstitial)
 * ad units are loaded and shown, each callback printed; a banner (ads.banner) in an activity.
 * Unset, each takes README's example input.
 */
object AdsStart {
    /**
     * Each unit entry is split at its first '=' only, so "game/rewarded=rewarded:coins:10" gives
     * id "game/rewarded" and format "rewarded:coins:10". An entry without '=' yields a one-element
     * list, and the destructuring then throws.
     */
    fun run(activity: Activity) {
        (Host.prop("ads.units") ?: "game/interstitial=interstitial,game/rewarded=rewarded:coins:10," +
            "game/bonus=rewarded-interstitial:gems:3").split(',').forEach { unit ->
            val (id, format) = unit.trim().split('=', limit = 2)
            // The format splits on ':' into kind, reward type and amount: "rewarded:coins:10"
            // gives ("rewarded", "coins", 10) and "interstitial" gives ("interstitial", null, 0).
            // A non-numeric amount throws NumberFormatException from toInt.
            val reward = format.split(':')
            CustomPackets.addAdUnit(id, reward[0], reward.getOrNull(1), reward.getOrNull(2)?.toInt() ?: 0)
        }
        MobileAds.initialize(activity) { status ->
            Host.print("ads", "MobileAds.initialize", "complete, adapters ${status.adapterStatusMap}")
        }
        Host.print("ads", "MobileAds.isN2iDevice", MobileAds.isN2iDevice())
        // One shadow of the main looper serves all three loads. Each idle() runs every task queued
        // so far, so one format's load, show and content callbacks print before the next format
        // begins.
        val looper = shadowOf(Looper.getMainLooper())

        (Host.prop("ads.interstitial") ?: "game/interstitial").let { unit ->
            InterstitialAd.load(activity, unit, AdRequest.Builder().build(), object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    Host.print("ads", "interstitial $unit", "onAdLoaded")
                    // The content callback is attached before show() so that the show-time events
                    // (showed, impression, click, dismiss, failure to show) reach the printer.
                    interstitialAd.fullScreenContentCallback = printing("interstitial $unit")
                    interstitialAd.show(activity)
                }

                override fun onAdFailedToLoad(adError: LoadAdError) = Host.print("ads", "interstitial $unit", "onAdFailedToLoad $adError")
            })
            looper.idle()
        }
        (Host.prop("ads.rewarded") ?: "game/rewarded").let { unit ->
            RewardedAd.load(activity, unit, AdRequest.Builder().build(), object : RewardedAdLoadCallback() {
                override fun onAdLoaded(rewardedAd: RewardedAd) {
                    Host.print("ads", "rewarded $unit", "onAdLoaded")
                    rewardedAd.fullScreenContentCallback = printing("rewarded $unit")
                    // The lambda is the reward listener; it prints the earned reward's amount
                    // followed by its type.
                    rewardedAd.show(activity) { reward ->
                        Host.print("ads", "rewarded $unit", "onUserEarnedReward ${reward.amount} ${reward.type}")
                    }
                }

                override fun onAdFailedToLoad(adError: LoadAdError) = Host.print("ads", "rewarded $unit", "onAdFailedToLoad $adError")
            })
            looper.idle()
        }
        (Host.prop("ads.rewardedInterstitial") ?: "game/bonus").let { unit ->
            RewardedInterstitialAd.load(activity, unit, AdRequest.Builder().build(), object : RewardedInterstitialAdLoadCallback() {
                override fun onAdLoaded(rewardedInterstitialAd: RewardedInterstitialAd) {
                    Host.print("ads", "rewarded interstitial $unit", "onAdLoaded")
                    rewardedInterstitialAd.fullScreenContentCallback = printing("rewarded interstitial $unit")
                    rewardedInterstitialAd.show(activity) { reward ->
                        Host.print("ads", "rewarded interstitial $unit", "onUserEarnedReward ${reward.amount} ${reward.type}")
                    }
                }

                override fun onAdFailedToLoad(adError: LoadAdError) =
                    Host.print("ads", "rewarded interstitial $unit", "onAdFailedToLoad $adError")
            })
            looper.idle()
        }
        // The default banner unit "game/banner" is not among the default ads.units entries, so the
        // printed onAdLoaded or onAdFailedToLoad shows how the library treats an unregistered ID.
        banner(Host.prop("ads.banner") ?: "game/banner")
    }

    /**
     * Builds a separate callback per ad that prefixes every event with the given label, e.g.
     * "rewarded game/rewarded", so output from different formats can be told apart.
     */
    private fun printing(ad: String) = object : FullScreenContentCallback() {
        override fun onAdImpression() = Host.print("ads", ad, "onAdImpression")
        override fun onAdShowedFullScreenContent() = Host.print("ads", ad, "onAdShowedFullScreenContent")
        override fun onAdFailedToShowFullScreenContent(adError: AdError) = Host.print("ads", ad, "onAdFailedToShowFullScreenContent $adError")
        override fun onAdClicked() = Host.print("ads", ad, "onAdClicked")
        override fun onAdDismissedFullScreenContent() = Host.print("ads", ad, "onAdDismissedFullScreenContent")
    }

    /** A game screen with a banner AdView at its foot, saved as target/host/ads-banner.png. */
    private fun banner(unit: String) {
        // The activity is only created here, so the view tree can be set before start, resume and
        // visible attach it to a window.
        val controller = Robolectric.buildActivity(Activity::class.java).create()
        val activity = controller.get()
        val adView = AdView(activity)
        adView.adUnitId = unit
        adView.adListener = object : AdListener() {
            override fun onAdLoaded() = Host.print("ads", "banner $unit", "onAdLoaded")
            override fun onAdFailedToLoad(adError: LoadAdError) = Host.print("ads", "banner $unit", "onAdFailedToLoad $adError")
        }
        // loadAd is called before the view joins any layout, and nothing drains the main looper
        // until the activity is visible.
        adView.loadAd(AdRequest.Builder().build())
        // Converts dp to pixels at the activity's density and truncates toward zero; at density
        // 2.0, dp(50f) gives 100 px.
        val dp = { value: Float -> TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, activity.resources.displayMetrics).toInt() }
        val screen = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            // Height 0 with weight 1 gives the text all the height the fixed-height banner leaves,
            // which pins the banner to the bottom of the screen.
            addView(TextView(activity).apply { text = "Game screen with a banner below" }, LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
            addView(adView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(50f)))
        }
        activity.setContentView(screen)
        // Takes the activity through start, resume and visible so its decor view is attached and
        // laid out before the screenshot.
        controller.start().resume().visible()
        // Drains the main looper so that banner callbacks and layout work queued so far run before
        // the banner's state is printed.
        shadowOf(Looper.getMainLooper()).idle()
        Host.print("ads", "banner $unit", "adUnitId ${adView.adUnitId}, loading ${adView.isLoading}, " +
            "responseInfo ${adView.responseInfo}, size ${adView.adSize}")
        Host.saveScreen(activity, "ads-banner")
    }
}

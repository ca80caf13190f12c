/*
 * Exercises the ads SDK's load and show flow against CustomPackets, where addAdUnit registers a
 * unit with its format and an optional reward type and amount, and n2iDevice says whether the app
 * runs streamed. Callbacks append strings to events, so each test checks the exact order of
 * initialization, load, impression, show, reward and dismissal. Tests idle the main looper before
 * asserting on a normal load or show. With n2iDevice false, loads and shows fail synchronously
 * with code -1, and no idling is needed.
 */
package com.n2i.android.ads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.n2i.pip3d.support.CustomPackets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MobileAdsTest {
    private final List<String> events = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() {
        // CustomPackets holds static state that tests change (added units, n2iDevice), and reset
        // runs both before and after each test.
        CustomPackets.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The callback records "initialized", which every event-order assertion expects first.
        MobileAds.initialize(activity, status -> events.add("initialized"));
    }

    @After
    public void tearDown() {
        CustomPackets.reset();
    }

    /**
     * Records each full-screen callback as a string; a show failure includes its code and message.
     */
    private FullScreenContentCallback recording() {
        return new FullScreenContentCallback() {
            @Override public void onAdImpression() { events.add("impression"); }
            @Override public void onAdShowedFullScreenContent() { events.add("showed"); }
            @Override public void onAdFailedToShowFullScreenContent(AdError adError) {
                events.add("show failed " + adError.getCode() + " " + adError.getMessage());
            }
            @Override public void onAdDismissedFullScreenContent() { events.add("dismissed"); }
        };
    }

    @Test
    public void interstitialLoadsAndShowsWithItsCallbacks() {
        // An interstitial unit carries no reward, hence null and 0.
        CustomPackets.addAdUnit("game/interstitial", "interstitial", null, 0);
        InterstitialAd.load(activity, "game/interstitial", new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                events.add("loaded " + interstitialAd.getAdUnitId());
                interstitialAd.setFullScreenContentCallback(recording());
                // Showing from inside onAdLoaded: the single idle below runs the load, the show
                // and the dismissal, with the impression reported before "showed".
                interstitialAd.show(activity);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("initialized", "loaded game/interstitial", "impression", "showed", "dismissed"), events);
    }

    @Test
    public void failedLoadReachesTheCallback() {
        List<LoadAdError> errors = new ArrayList<>();
        InterstitialAdLoadCallback callback = new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) { errors.add(adError); }
        };
        // An unregistered unit fails with NO_FILL and a message naming the unit.
        InterstitialAd.load(activity, "game/unknown", new AdRequest.Builder().build(), callback);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, errors.size());
        assertEquals(AdRequest.ERROR_CODE_NO_FILL, errors.get(0).getCode());
        assertEquals("no fill for ad unit game/unknown", errors.get(0).getMessage());

        // Off a streamed device nothing is sent, and the load fails at once.
        CustomPackets.n2iDevice = false;
        InterstitialAd.load(activity, "game/interstitial", new AdRequest.Builder().build(), callback);
        // The second failure is already recorded without idling.
        assertEquals(-1, errors.get(1).getCode());
        assertEquals("application not streamed", errors.get(1).getMessage());
    }

    @Test
    public void adsWhoseLoadFailedAreNotKept() {
        List<WeakReference<Ad>> ads = new ArrayList<>();
        // One unit fails after a no-fill answer, the other synchronously because the device is not
        // streamed; both paths are checked for leaks.
        for (boolean streamed : new boolean[] {true, false}) {
            CustomPackets.n2iDevice = streamed;
            // Built directly, so the test holds the only strong reference, and that reference ends
            // with each loop pass.
            Ad ad = new InterstitialAdImpl(activity, "game/unknown", new InterstitialAdLoadCallback() {});
            ad.load();
            ads.add(new WeakReference<>(ad));
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Runs GC up to 20 times until both weak references clear; a reference still held after a
        // failed load would fail the assert.
        for (int i = 0; i < 20 && (ads.get(0).get() != null || ads.get(1).get() != null); i++) System.gc();
        assertEquals(Arrays.asList(null, null), Arrays.asList(ads.get(0).get(), ads.get(1).get()));
    }

    @Test
    public void rewardComesBetweenShowAndDismissAndASecondShowFails() {
        // A rewarded unit paying 10 of the type "coins".
        CustomPackets.addAdUnit("game/rewarded", "rewarded", "coins", 10);
        List<RewardedAd> ads = new ArrayList<>();
        RewardedAd.load(activity, "game/rewarded", new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd rewardedAd) { ads.add(rewardedAd); }
        });
        shadowOf(Looper.getMainLooper()).idle();
        RewardedAd ad = ads.get(0);
        ad.setFullScreenContentCallback(recording());

        // The reward callback gets the unit's amount and type, and it fires between "showed" and
        // "dismissed".
        ad.show(activity, reward -> events.add("reward " + reward.getAmount() + " " + reward.getType()));
        shadowOf(Looper.getMainLooper()).idle();
        // The same ad object again: the device refuses, and the SDK reports its code and message.
        ad.show(activity, reward -> events.add("second reward"));
        shadowOf(Looper.getMainLooper()).idle();

        // The second show fails with ERROR_CODE_NOT_READY and "ad not loaded", and its reward
        // callback never runs.
        assertEquals(List.of("initialized", "impression", "showed", "reward 10 coins", "dismissed",
            "show failed " + AdError.ERROR_CODE_NOT_READY + " ad not loaded"), events);
    }

    @Test
    public void rewardedInterstitialLoadsAndShowsWithItsReward() {
        // The rewarded-interstitial format pays 3 of the type "gems" and reports events in the
        // same order as a rewarded ad.
        CustomPackets.addAdUnit("game/bonus", "rewarded-interstitial", "gems", 3);
        RewardedInterstitialAd.load(activity, "game/bonus", new AdRequest.Builder().build(), new RewardedInterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedInterstitialAd ad) {
                ad.setFullScreenContentCallback(recording());
                ad.show(activity, reward -> events.add("reward " + reward.getAmount() + " " + reward.getType()));
            }
        });
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("initialized", "impression", "showed", "reward 3 gems", "dismissed"), events);
    }

    @Test
    public void showOffAStreamedDeviceFailsAtOnce() {
        CustomPackets.addAdUnit("game/interstitial", "interstitial", null, 0);
        List<InterstitialAd> ads = new ArrayList<>();
        InterstitialAd.load(activity, "game/interstitial", new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) { ads.add(interstitialAd); }
        });
        shadowOf(Looper.getMainLooper()).idle();

        CustomPackets.n2iDevice = false;
        // The first show fails before any callback is set, so nothing is recorded; only the second
        // show, after the callback is attached, adds a failure, and neither needs the looper
        // idled.
        ads.get(0).show(activity);
        ads.get(0).setFullScreenContentCallback(recording());
        ads.get(0).show(activity);
        assertEquals(List.of("initialized", "show failed -1 application not streamed"), events);
    }
}

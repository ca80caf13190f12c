/*
 * Connects an ad object to a remote host through custom packets. load() and show() each send one
 * JSON command under a single packet id. Replies that reach onCustomPacket are parsed, matched to
 * an ad by the adId in the static map, and acted on on that ad's Activity UI thread according to
 * their "callback" field. init() registers a CustomPacketReceiver for that packet id, at most once
 * and only when isN2iDevice() is true. When that check is false, load and show report notN2iError
 * locally and send nothing. Subclasses implement adLoadedCallback, which is passed null on success
 * or a LoadAdError on failure.
 */
package com.n2i.android.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.n2i.pip3d.support.CustomPackets;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance is kept in a static map under its id, unless its load fails. Incoming packets carry
 * only "adId", so that id is how a reply finds its ad.
 */
abstract class Ad {
  private static final String TAG = "StreamAd";

  private static final int ADS_CUSTOM_PACKET_ID = 0x61647300;  // ASCII "ads\0"
  private static final byte ADS_CUSTOM_PACKET_VERSION = 0;

  /**
   * incrementAndGet makes the first id 1 and keeps ids distinct even when ads are created on
   * several threads.
   */
  private static final AtomicInteger ids = new AtomicInteger();
  private static final ConcurrentHashMap<Integer,Ad> ads;
  /**
   * Stays false on a device where isN2iDevice() is false, so a later init() call checks again.
   */
  private static boolean initialized;
  private static final int customPacketId;
  private static final LoadAdError notN2iError;
  /**
   * Static and shared by every ad: the first "load success" reply for any ad sets it and nothing
   * resets it, so after that getResponseInfo is non-null on all instances.
   */
  private static boolean mLoaded;

  static {
    ads = new ConcurrentHashMap<>();
    customPacketId = ADS_CUSTOM_PACKET_ID;
    // A single shared error with code -1, reported by both load and show whenever isN2iDevice() is
    // false.
    notN2iError = new LoadAdError(-1, "application not streamed");
  }

  private final int mId;
  private final AdType mType;
  private final Context mContext;
  private final String mAdUnitId;
  private Bundle mAdMetadata;
  private FullScreenContentCallback mFullScreenContentCallback;
  private OnPaidEventListener mOnPaidEventListener;
  private OnAdMetadataChangedListener mOnAdMetadataChangedListener;
  protected OnUserEarnedRewardListener mOnUserEarnedRewardListener;

  public Ad(@NonNull AdType type, @NonNull Context context, @NonNull String adUnitId) {
    mId = ids.incrementAndGet();
    mType = type;
    mContext = context;
    mAdUnitId = adUnitId;
    mAdMetadata = new Bundle();
    // The ad is put in the map before any command can be sent, so a reply carrying this id can be
    // routed back to it.
    ads.put(mId, this);
  }

  public static void onCustomPacket(int packetType, byte[] data)
  {
    handleCustomPacket(packetType, data);
  }

  public static void init()
  {
    // Register the Ad receiver for custom packets if we're streamed
    if (!initialized && CustomPackets.isN2iDevice()) {
      CustomPackets.registerReceiver(customPacketId, new CustomPacketReceiver());
      initialized = true;
    }
  }

  /**
   * Parsing runs on the calling thread, so a malformed packet only logs a JSONException and is
   * dropped; only the dispatch is posted to the UI thread. "adId" and "callback" are required,
   * while "error" and "code" default to "unknown error" and 0. The stored context is cast to
   * Activity, so ads must be built with an Activity. Example: {"adId":3,"callback":"load
   * error","code":2,"error":"x"} removes ad 3 and passes LoadAdError(2,"x") to it.
   */
  private static void handleCustomPacket(int packetId, byte[] data)
  {
    final String message = new String(data, StandardCharsets.US_ASCII);
    Log.d(TAG, "received custom packet type " + packetId + " data sz " + data.length +
        " as ascii '" + message + "'");

    try {
      JSONObject json = new JSONObject(message);
      Ad ad = ads.get(json.getInt("adId"));
      String callback = json.getString("callback");
      String errorMessage = json.has("error") ? json.getString("error") : "unknown error";
      int errorCode = json.has("code") ? json.getInt("code") : 0;

      ((Activity) ad.mContext).runOnUiThread(() -> {
        switch (callback) {
          // The ad leaves the map before its callback runs, so later packets with this id no
          // longer reach it.
          case "load error" -> { ads.remove(ad.mId); ad.adLoadedCallback(new LoadAdError(errorCode, errorMessage)); }
          case "load success" -> { mLoaded = true; ad.adLoadedCallback(null); }
          case "show error" -> {
            FullScreenContentCallback cb = ad.mFullScreenContentCallback;
            if (cb != null) {
              cb.onAdFailedToShowFullScreenContent(new AdError(errorCode, errorMessage));
            }
          }
          // The impression is reported before the "showed" event.
          case "show success" -> {
            FullScreenContentCallback cb = ad.mFullScreenContentCallback;
            if (cb != null) {
              cb.onAdImpression();
              ad.mFullScreenContentCallback.onAdShowedFullScreenContent();
            }
          }
          case "rewarded" -> {
            if (ad.mOnUserEarnedRewardListener != null) {
              int rewardAmount = 0;
              String rewardType = "unknown reward type";
              // The reward is parsed in its own try block, so a missing or bad "reward" object
              // still notifies the listener, with amount 0 and type "unknown reward type".
              try {
                JSONObject jsonReward = json.getJSONObject("reward");
                rewardAmount = jsonReward.getInt("amount");
                rewardType = jsonReward.getString("type");
              } catch (JSONException exception) {
                Log.e(TAG, "failed to parse reward type/amount: " + exception);
              }
              ad.mOnUserEarnedRewardListener.onUserEarnedReward(new RewardItem(rewardType, rewardAmount));
            }
          }
          case "dismissed" -> {
            FullScreenContentCallback cb = ad.mFullScreenContentCallback;
            if (cb != null) {
              cb.onAdDismissedFullScreenContent();
            }
          }
          case "clicked" -> {
            FullScreenContentCallback cb = ad.mFullScreenContentCallback;
            if (cb != null) {
              cb.onAdClicked();
            }
          }
          // Unknown callback names are only logged and have no effect on the ad.
          default -> Log.w(TAG,"unhandled callback '" + callback + "'");
        }
      });
    } catch (JSONException exception) {
      Log.e(TAG, "error during custom packet handling: " + exception);
    }
  }

  /**
   * Builds a payload such as {"cmd":"load","type":<mType.toString()>,"adId":1,"adUnitId":"..."},
   * encodes it as US-ASCII and sends it under the same packet id that init registers. A
   * JSONException from put is rethrown unchecked, so callers declare nothing.
   */
  private void sendCommand(String command)
  {
    JSONObject json = new JSONObject();

    try {
      json.put("cmd", command);
      json.put("type", mType.toString());
      json.put("adId", mId);
      json.put("adUnitId", mAdUnitId);
    } catch (JSONException exception) {
      throw new RuntimeException(exception);
    }

    CustomPackets.send(customPacketId, json.toString().getBytes(StandardCharsets.US_ASCII));
  }

  protected abstract void adLoadedCallback(LoadAdError error);

  @Override
  public void finalize()
  {
    ads.remove(mId);
  }

  @Keep
  @NonNull
  public Bundle getAdMetadata() { return mAdMetadata; }

  @Keep
  @NonNull
  public String getAdUnitId() { return mAdUnitId; }

  @Keep
  public FullScreenContentCallback getFullScreenContentCallback() { return mFullScreenContentCallback; }

  @Keep
  public OnAdMetadataChangedListener getOnAdMetadataChangedListener() { return mOnAdMetadataChangedListener; }

  @Keep
  public OnPaidEventListener getOnPaidEventListener() { return mOnPaidEventListener; }

  /**
   * Depends on the static mLoaded flag rather than on this instance's own load result.
   */
  @Keep
  public ResponseInfo getResponseInfo() { return mLoaded ? new ResponseInfo() : null; }

  @Keep
  public void setFullScreenContentCallback(FullScreenContentCallback listener) { mFullScreenContentCallback = listener; }

  /**
   * The flag is ignored.
   */
  @Keep
  public void setImmersiveMode(boolean enabled) { }

  @Keep
  public void setOnAdMetadataChangedListener(OnAdMetadataChangedListener listener) { mOnAdMetadataChangedListener = listener; }

  @Keep
  public void setOnPaidEventListener(OnPaidEventListener listener) { mOnPaidEventListener = listener; }

  /**
   * A non-N2i device gets no command; the ad is removed from the map and notified synchronously,
   * on the calling thread.
   */
  public void load()
  {
    if (CustomPackets.isN2iDevice()) {
      sendCommand("load");
    } else {
      ads.remove(mId);
      adLoadedCallback(notN2iError);
    }
  }

  /**
   * Off-device, the failure is reported only when a FullScreenContentCallback is set; otherwise
   * the call does nothing.
   */
  public void show() {
    if (CustomPackets.isN2iDevice()) {
      sendCommand("show");
    } else if (mFullScreenContentCallback != null) {
      mFullScreenContentCallback.onAdFailedToShowFullScreenContent(notN2iError);
    }
  }
}

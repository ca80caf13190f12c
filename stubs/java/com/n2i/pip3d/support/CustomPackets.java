package com.n2i.pip3d.support;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the streaming device's custom-packet channel, a device that isn't here. It carries
 * packets between the app and the device's side, and plays that side for the ads channel: it reads
 * each command the app sends and answers as the device would, on the main looper, as packets to the
 * receiver registered under the same id.
 *
 * <p>The device's side knows the ad units it can fill ({@link #addAdUnit}); a load of an ad unit
 * it doesn't know gets no fill (code 3), one of another format is an invalid request (code 1). A
 * show of a loaded ad is shown, rewarded (rewarded formats) and dismissed; a show of an ad that
 * isn't loaded, or was shown already, fails (code 2, not ready).
 */
public final class CustomPackets {
    /** The app's side of a channel. */
    public interface Receiver {
        void onCustomPacket(int packetType, byte[] data);
    }

    private static final class AdUnit {
        final String format;
        final String rewardType;
        final int rewardAmount;

        AdUnit(String format, String rewardType, int rewardAmount) {
            this.format = format;
            this.rewardType = rewardType;
            this.rewardAmount = rewardAmount;
        }
    }

    /** Whether the app runs streamed on a device; the tests may set false to play a plain phone. */
    public static boolean n2iDevice = true;

    private static final Map<Integer, Receiver> receivers = new HashMap<>();
    private static final Map<String, AdUnit> adUnits = new HashMap<>();
    /** Ad ids the device has loaded and not shown yet, with their ad unit. */
    private static final Map<Integer, AdUnit> loaded = new HashMap<>();
    private static final Handler device = new Handler(Looper.getMainLooper());

    private CustomPackets() {
    }

    public static boolean isN2iDevice() {
        return n2iDevice;
    }

    public static void registerReceiver(int id, Receiver receiver) {
        receivers.put(id, receiver);
    }

    /** An ad unit the device's side can fill: format as the app names it, reward for rewarded ones. */
    public static void addAdUnit(String adUnitId, String format, String rewardType, int rewardAmount) {
        adUnits.put(adUnitId, new AdUnit(format, rewardType, rewardAmount));
    }

    /** Forgets the ad units and the loaded ads, and plays a streamed device again. */
    public static void reset() {
        adUnits.clear();
        loaded.clear();
        n2iDevice = true;
    }

    public static void send(int id, byte[] data) {
        String text = new String(data, StandardCharsets.US_ASCII);
        System.out.println("[device] packet " + Integer.toHexString(id) + " <- " + text);
        try {
            JSONObject command = new JSONObject(text);
            int adId = command.getInt("adId");
            String cmd = command.getString("cmd");
            if (cmd.equals("load")) {
                AdUnit unit = adUnits.get(command.getString("adUnitId"));
                if (unit == null) {
                    reply(id, adId, "load error", 3, "no fill for ad unit " + command.getString("adUnitId"), null);
                } else if (!unit.format.equals(command.getString("type"))) {
                    reply(id, adId, "load error", 1, "ad unit is for " + unit.format + " ads", null);
                } else {
                    loaded.put(adId, unit);
                    reply(id, adId, "load success", 0, null, null);
                }
            } else if (cmd.equals("show")) {
                AdUnit unit = loaded.remove(adId);
                if (unit == null) {
                    reply(id, adId, "show error", 2, "ad not loaded", null);
                    return;
                }
                reply(id, adId, "show success", 0, null, null);
                if (unit.rewardType != null) {
                    JSONObject reward = new JSONObject().put("amount", unit.rewardAmount).put("type", unit.rewardType);
                    reply(id, adId, "rewarded", 0, null, reward);
                }
                reply(id, adId, "dismissed", 0, null, null);
            }
        } catch (JSONException e) {
            System.out.println("[device] bad packet: " + e);
        }
    }

    private static void reply(int id, int adId, String callback, int code, String error, JSONObject reward)
            throws JSONException {
        JSONObject json = new JSONObject().put("adId", adId).put("callback", callback);
        if (error != null) {
            json.put("error", error).put("code", code);
        }
        if (reward != null) {
            json.put("reward", reward);
        }
        byte[] packet = json.toString().getBytes(StandardCharsets.US_ASCII);
        device.post(() -> {
            Receiver receiver = receivers.get(id);
            System.out.println("[device] packet " + Integer.toHexString(id) + " -> " + json);
            if (receiver != null) {
                receiver.onCustomPacket(id, packet);
            }
        });
    }
}

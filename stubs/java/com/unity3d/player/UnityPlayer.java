package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for the game engine's player, which is a host program that isn't here: only the members
 * the project calls. The example host and the tests set {@link #currentActivity}; messages to the
 * game are printed and kept in {@link #sent}.
 */
public final class UnityPlayer {
    public static Activity currentActivity;
    public static final java.util.List<String> sent = new java.util.ArrayList<>();

    private UnityPlayer() {
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = gameObject + "." + method + "(" + message + ")";
        sent.add(line);
        System.out.println("[game] " + line);
    }
}

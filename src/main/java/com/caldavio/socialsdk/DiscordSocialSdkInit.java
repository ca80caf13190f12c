package com.caldavio.socialsdk;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

/** Where the RPC client finds the game engine's activity, which binds the other app's service. */
public final class DiscordSocialSdkInit {
  private DiscordSocialSdkInit() {
  }

  public static Activity getEngineActivity() {
    return UnityPlayer.currentActivity;
  }
}

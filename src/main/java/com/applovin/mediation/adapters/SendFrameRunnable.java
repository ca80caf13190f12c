package com.applovin.mediation.adapters;

import com.caldavio.socialsdk.DiscordRpcClient;

/** Runnable that passes a string to one call on its target, chosen by selector. */
public final class SendFrameRunnable implements Runnable {
  public final int selector;
  public final Object target;
  public final String text;

  public SendFrameRunnable(int selector, Object target, String text) {
    this.selector = selector;
    this.target = target;
    this.text = text;
  }

  @Override
  public void run() {
    switch (selector) {
      case 1:
        ((DiscordRpcClient) target).doSendFrame(text);
        break;

      default:
        throw new IllegalStateException("no call " + selector);
    }
  }
}

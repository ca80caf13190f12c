package com.dralanix.uniwebview;

import android.view.animation.Animation;

// 动画结束后应用最终位置和尺寸，并发送 AnimateToFinished 事件。
public final class AnimationEndCallback implements Animation.AnimationListener {
    public final WebViewFrame owner;
    /**
     * Position and size are fixed when the listener is created. The end handler applies these
     * values, not whatever the owner holds when the animation ends.
     */
    public final int x;
    public final int y;
    public final int width;
    public final int height;
    public final String callbackName;

    public AnimationEndCallback(WebViewFrame owner, int x, int y, int width, int height, String callbackName) {
        this.owner = owner;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.callbackName = callbackName;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        owner.animation = null;
        owner.place(x, y, width, height);
        // This is sent only after place(x, y, width, height) has run. The message is the callbackName
        // given at construction.
        owner.sender.sendEventWithMessage(owner.view.getName(), JsEventType.AnimateToFinished, callbackName);
    }

    @Override
    public void onAnimationStart(Animation animation) {}

    @Override
    public void onAnimationRepeat(Animation animation) {}
}

/*
 * Reacts to the end of a show or hide animation on a WebViewFrame owner. For a hide it first makes
 * owner.layout INVISIBLE; then either branch reports ShowTransitionFinished or
 * HideTransitionFinished through owner.sender, tagged with the view's name and the callbackName
 * given at construction. The start and repeat callbacks do nothing.
 */
package com.dralanix.uniwebview;

import android.view.View;
import android.view.animation.Animation;

// 显示或隐藏过渡动画结束后发送对应事件；隐藏时把视图设为不可见。
public final class TransitionAnimationListener implements Animation.AnimationListener {
    public final WebViewFrame owner;
    /**
     * true takes the show branch; false takes the hide branch, which also changes visibility.
     */
    public final boolean show;
    public final String callbackName;

    public TransitionAnimationListener(WebViewFrame owner, boolean show, String callbackName) {
        this.owner = owner;
        this.show = show;
        this.callbackName = callbackName;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // owner.animation is cleared in both branches, before any event is sent.
        owner.animation = null;
        // The show branch leaves the layout's visibility unchanged and only sends the event.
        if (show) {
            owner.sender.sendEventWithMessage(owner.view.getName(), JsEventType.ShowTransitionFinished, callbackName);
        } else {
            // Set before the event is sent, so whatever handles HideTransitionFinished already
            // finds the layout invisible; INVISIBLE, unlike GONE, keeps its space in the layout.
            owner.layout.setVisibility(View.INVISIBLE);
            owner.sender.sendEventWithMessage(owner.view.getName(), JsEventType.HideTransitionFinished, callbackName);
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {}

    @Override
    public void onAnimationRepeat(Animation animation) {}
}

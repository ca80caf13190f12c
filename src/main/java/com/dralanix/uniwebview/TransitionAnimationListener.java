package com.dralanix.uniwebview;

import android.view.View;
import android.view.animation.Animation;

// 显示或隐藏过渡动画结束后发送对应事件；隐藏时把视图设为不可见。
public final class TransitionAnimationListener implements Animation.AnimationListener {
    public final N_2 owner;
    /**
     * When true, the listener reports ShowTransitionFinished. When false, it hides the view and
     * reports HideTransitionFinished.
     */
    public final boolean show;
    public final String callbackName;

    public TransitionAnimationListener(N_2 owner, boolean show, String callbackName) {
        this.owner = owner;
        this.show = show;
        this.callbackName = callbackName;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // owner.j is cleared in both branches, before any event is sent.
        owner.j = null;
        if (show) {
            owner.c.sendEventWithMessage(owner.p.getName(), JsEventType.ShowTransitionFinished, callbackName);
        } else {
            // INVISIBLE keeps the view's layout space, unlike GONE.
            owner.e.setVisibility(View.INVISIBLE);
            owner.c.sendEventWithMessage(owner.p.getName(), JsEventType.HideTransitionFinished, callbackName);
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {}

    @Override
    public void onAnimationRepeat(Animation animation) {}
}

package com.dralanix.uniwebview;

import android.view.MotionEvent;
import android.view.View;

// 按 kind 把触摸事件分派给不同的处理方法，target 按 kind 转型。
public final class ViewTouchListener implements View.OnTouchListener {
    public final Object target;
    public final int kind;

    /**
     * target's type must match kind: 0 WebViewFrame. A mismatch throws ClassCastException on the first
     * touch.
     */
    public ViewTouchListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // The handler's return value becomes onTouch's result. Under the OnTouchListener contract,
        // true marks the event as consumed.
        switch (kind) {
            case 0:
                return WebViewFrame.onTouch((WebViewFrame) target, view, event);
        }
        return false;
    }
}

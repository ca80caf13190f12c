package com.dralanix.uniwebview;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.talsano.surveys.utils.extensions.TextViewExtensionsKt;
import com.unity3d.ads.adplayer.AndroidWebViewContainer;
import com.vungle.ads.internal.NativeAdInternal;
import com.yandex.div.core.view2.divs.DivActionBinder;
import com.yandex.div.core.view2.divs.DivSelectBinder;

import java.util.ArrayList;

import kotlin.jvm.functions.Function2;

// 按 kind 把触摸事件分派给不同的处理方法，target 按 kind 转型。
public final class ViewTouchListener implements View.OnTouchListener {
    public final Object target;
    public final int kind;

    /**
     * target's type must match kind: 0 N_2, 1 AndroidWebViewContainer, 2 NativeAdInternal, 3
     * ArrayList, 4 Function2, and any other kind EditText. A mismatch throws ClassCastException on
     * the first touch.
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
                return N_2.a((N_2) target, view, event);
            case 1:
                return AndroidWebViewContainer.a((AndroidWebViewContainer) target, view, event);
            case 2:
                return NativeAdInternal.a((NativeAdInternal) target, view, event);
            case 3:
                return DivActionBinder.g((ArrayList) target, view, event);
            case 4:
                return DivSelectBinder.a((Function2) target, view, event);
            default:
                return TextViewExtensionsKt.a((EditText) target, view, event);
        }
    }
}

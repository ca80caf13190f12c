package com.dralanix.uniwebview;

import android.view.ViewTreeObserver;

import com.monetization.ads.nativeads.CustomizableMediaView;
import com.yandex.div.core.view2.AccessibilityListDelegate;

public final class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final Object target;
    public final int kind;

    public GlobalLayoutListener(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override 
    public final void onGlobalLayout() {
        // Each branch casts target to its own type, so target must match kind. A mismatched pair
        // throws ClassCastException on the first layout pass.
        switch (this.kind) {
            case 0:
                KeyboardResizer.handleGlobalLayout((KeyboardResizer) this.target);
                return;
            case 1:
                AccessibilityListDelegate.a((AccessibilityListDelegate) this.target);
                return;
            default:
                CustomizableMediaView.b((CustomizableMediaView) this.target);
                return;
        }
    }
}

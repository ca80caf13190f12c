package com.dralanix.uniwebview;

import android.view.ViewTreeObserver;

public final class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final Object target;
    public final int kind;

    public GlobalLayoutListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override 
    public final void onGlobalLayout() {
        // Kind 0 casts target to KeyboardResizer, so target must match kind. A mismatched pair
        // throws ClassCastException on the first layout pass.
        switch (this.kind) {
            case 0:
                KeyboardResizer.handleGlobalLayout((KeyboardResizer) this.target);
                return;
        }
    }
}

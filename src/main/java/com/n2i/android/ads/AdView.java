/*
 * Concrete banner view whose constructors only forward to BaseAdView, each picking the matching
 * overload.
 */
package com.n2i.android.ads;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;

public final class AdView extends BaseAdView {
    public AdView(@NonNull Context context) {
        super(context, 0);
    }

    public AdView(@NonNull Context context, @NonNull AttributeSet attrs) {
        // This overload ends in ViewGroup's two-argument constructor, so no style argument is
        // applied.
        super(context, attrs, 0);
    }

    public AdView(@NonNull Context context, @NonNull AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle, 0);
    }

    /**
     * ViewGroup requires onLayout; the empty body means this view never positions any children.
     */
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {}
}

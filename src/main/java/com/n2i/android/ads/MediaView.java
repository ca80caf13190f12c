/*
 * FrameLayout for showing ad media. Each constructor forwards its arguments unchanged to the
 * FrameLayout constructor with the same signature. getMediaContent returns null, and the two
 * setters have empty bodies, so they hold no state.
 */
package com.n2i.android.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

public class MediaView extends FrameLayout {
    public MediaView(@NonNull Context context) {
        super(context);
    }

    public MediaView(@NonNull Context context, @NonNull AttributeSet attrs) {
        super(context, attrs);
    }

    public MediaView(@NonNull Context context, @NonNull AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Keep
    public MediaView(
            @NonNull Context context,
            @NonNull AttributeSet attrs,
            int defStyleAttr,
            int defStyleRes) {
        // FrameLayout's four-argument constructor is available only from API level 21.
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Keep
    public MediaContent getMediaContent() {
        return null;
    }

    @Keep
    public void setImageScaleType(@NonNull ImageView.ScaleType scaleType) {}

    @Keep
    public void setMediaContent(MediaContent mediaContent) {}
}

/*
 * Describes an ad's media: its aspect ratio, current playback time and duration as floats, a main
 * image drawable that can be replaced, whether it has video, and its VideoController.
 */
package com.n2i.android.ads;

import android.graphics.drawable.Drawable;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

public interface MediaContent {
    @Keep
    public float getAspectRatio();

    @Keep
    public float getCurrentTime();

    @Keep
    public float getDuration();

    @Keep
    public Drawable getMainImage();

    @Keep
    public void setMainImage(Drawable drawable);

    @Keep
    public boolean hasVideoContent();

    @Keep
    @NonNull
    public VideoController getVideoController();
}

/*
 * Base ViewGroup for banner views. It keeps only an ad unit id and an AdListener, each written by
 * its setter and read by its getter. The other ad operations hold no state: loading, pausing,
 * resuming and destroying do nothing, and the queries return null or false. Several constructors
 * drop their style and texture arguments before calling ViewGroup.
 */
package com.n2i.android.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

public abstract class BaseAdView extends ViewGroup {

    /**
     * Stays null until setAdUnitId is called.
     */
    private String mAdUnitId;

    /**
     * Stays null until setAdListener is called, and each call replaces the previous listener.
     */
    private AdListener mAdListener;

    public BaseAdView(@NonNull Context context, @NonNull AttributeSet attrs, boolean useTextureView) {
        super(context, attrs);
    }

    public BaseAdView(@NonNull Context context, @NonNull AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
    }

    public BaseAdView(@NonNull Context context, @NonNull AttributeSet attrs, int defStyleAttr, int defStyleRes, boolean useTextureView) {
        // Only defStyleAttr reaches ViewGroup; defStyleRes and useTextureView are accepted and
        // then dropped.
        super(context, attrs, defStyleAttr);
    }

    public BaseAdView(@NonNull Context context, @NonNull AttributeSet attrs, int defStyleAttr) {
        // defStyleAttr is not forwarded, so ViewGroup's two-argument constructor applies the
        // default styling.
        super(context, attrs);
    }

    public BaseAdView(@NonNull Context context, int defStyleAttr) {
        // Only the context is forwarded, so the new view starts with no attributes and no style.
        super(context);
    }

    @Keep
    public void destroy() {
    }

    @Keep
    @NonNull
    public AdListener getAdListener() {
        return mAdListener;
    }

    @Keep
    public AdSize getAdSize() {
        return null;
    }

    @NonNull
    public String getAdUnitId() {
        return mAdUnitId;
    }

    @Keep
    public OnPaidEventListener getOnPaidEventListener() {
        return null;
    }

    @Keep
    public ResponseInfo getResponseInfo() {
        return null;
    }

    @Keep
    public boolean isCollapsible() {
        return false;
    }

    @Keep
    public boolean isLoading() {
        return false;
    }

    @Keep
    public void loadAd(@NonNull AdRequest adRequest) {
    }

    @Keep
    public void pause() {
    }

    @Keep
    public void resume() {
    }

    @Keep
    public void setAdListener(@NonNull AdListener adListener) {
        mAdListener = adListener;
    }

    @Keep
    public void setAdSize(@NonNull AdSize adSize) {
    }

    public void setAdUnitId(@NonNull String adUnitId) {
        mAdUnitId = adUnitId;
    }

    @Keep
    public void setOnPaidEventListener(OnPaidEventListener onPaidEventListener) {
    }
}

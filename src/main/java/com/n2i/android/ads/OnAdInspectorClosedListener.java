package com.n2i.android.ads;

/** Listener for the closing of the ad inspector. */
public interface OnAdInspectorClosedListener {
    void onAdInspectorClosed(AdInspectorError error);
}

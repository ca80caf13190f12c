package com.n2i.android.ads;

/** Listener for changes of an ad's metadata. */
public interface OnAdMetadataChangedListener {
    void onAdMetadataChanged();
}

/*
 * Single-method callback interface; implementers react to muting in onAdMuted.
 */
package com.n2i.android.ads;

import androidx.annotation.Keep;

public interface MuteThisAdListener {
    @Keep
    void onAdMuted();
}

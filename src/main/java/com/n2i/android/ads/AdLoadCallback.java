/*
 * A package-private base for load callbacks; by default, failure does nothing.
 */
package com.n2i.android.ads;

import androidx.annotation.NonNull;

abstract class AdLoadCallback {
    public AdLoadCallback() { }

    public void onAdFailedToLoad(@NonNull LoadAdError adError) { }
}

/*
 * Interface exposing a non-null description string through a single getter.
 */
package com.n2i.android.ads;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

public interface MuteThisAdReason {
    @Keep
    @NonNull
    String getDescription();
}

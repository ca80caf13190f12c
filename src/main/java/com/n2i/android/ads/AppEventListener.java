/*
 * Callback interface that receives an app event as a name string and an info string.
 */
package com.n2i.android.ads;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

public interface AppEventListener {
    @Keep
    void onAppEvent(@NonNull String name, @NonNull String info);
}

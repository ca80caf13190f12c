package com.n2i.android.ads;

import androidx.annotation.NonNull;

/**
 * Base of the request builders; self() gives the builder as its own type.
 */
public abstract class AbstractAdRequestBuilder<T extends AbstractAdRequestBuilder<T>> {
    @NonNull
    public abstract T self();
}

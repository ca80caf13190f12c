/*
 * A request that adds a category exclusion, custom targeting pairs and a publisher-provided id,
 * filled in through the nested Builder. The Builder creates one request up front, and every add or
 * set call changes it in place. build() therefore returns that same object each time, and builder
 * calls made afterwards still change a request already handed out.
 */
package com.n2i.android.ads;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import java.util.List;

public final class AdManagerAdRequest extends AdRequest {
    /**
     * Holds a single value; each addCategoryExclusion call replaces the previous one.
     */
    private String mCategoryExclusion;
    /**
     * Keys are unique in the Bundle, so adding targeting again under an existing key overwrites
     * its value.
     */
    private Bundle mCustomTargeting = new Bundle();
    private String mPublisherProvidedId;

    @Keep
    @NonNull
    public Bundle getCustomTargeting() { return mCustomTargeting; }

    @Keep
    @NonNull
    public String getPublisherProvidedId() { return mPublisherProvidedId; }

    @Keep
    public static final class Builder extends AbstractAdRequestBuilder<AdManagerAdRequest.Builder> {
        private final AdManagerAdRequest mAdRequest = new AdManagerAdRequest();

        @Keep
        public Builder() { }

        @Keep
        @NonNull
        public AdManagerAdRequest.Builder addCategoryExclusion(@NonNull String categoryExclusion) {
            mAdRequest.mCategoryExclusion = categoryExclusion;

            return this;
        }

        @Keep
        @NonNull
        public AdManagerAdRequest.Builder addCustomTargeting(@NonNull String key, @NonNull String value) {
            mAdRequest.mCustomTargeting.putString(key, value);

            return this;
        }

        /**
         * The values are joined with commas: ["a","b"] is stored as "a,b" and an empty list as "".
         * A null list leaves the bundle unchanged.
         */
        @Keep
        @NonNull
        public AdManagerAdRequest.Builder addCustomTargeting(@NonNull String key, @NonNull List<String> values) {
            if (values != null) {
                String valueStr = TextUtils.join(",", values);
                mAdRequest.mCustomTargeting.putString(key, valueStr);
            }

            return this;
        }

        @Keep
        @NonNull
        public AdManagerAdRequest build() { return mAdRequest; }

        /**
         * Returns this, typed as the Builder given as AbstractAdRequestBuilder's type parameter,
         * so inherited chained calls keep this type.
         */
        @Override
        @NonNull
        public AdManagerAdRequest.Builder self() { return this; }

        @Keep
        @NonNull
        public AdManagerAdRequest.Builder setPublisherProvidedId(@NonNull String publisherProvidedId) {
            mAdRequest.mPublisherProvidedId = publisherProvidedId;

            return this;
        }
    }
}

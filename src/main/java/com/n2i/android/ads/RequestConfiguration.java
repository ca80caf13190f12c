package com.n2i.android.ads;

import androidx.annotation.Keep;

import java.util.List;

/**
 * Holds request settings, which are set only through Builder.
 */
public class RequestConfiguration {
    @Keep
    public static final String MAX_AD_CONTENT_RATING_G = "G";
    @Keep
    public static final String MAX_AD_CONTENT_RATING_MA = "MA";
    @Keep
    public static final String MAX_AD_CONTENT_RATING_PG = "PG";
    @Keep
    public static final String MAX_AD_CONTENT_RATING_T = "T";
    @Keep
    public static final String MAX_AD_CONTENT_RATING_UNSPECIFIED = "";
    @Keep
    public static final int TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE = 0;
    @Keep
    public static final int TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE = 1;
    /**
     * The child-directed and under-age tags share one scheme: 0 false, 1 true, -1 unspecified.
     */
    @Keep
    public static final int TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED = -1;
    @Keep
    public static final int TAG_FOR_UNDER_AGE_OF_CONSENT_FALSE = 0;
    @Keep
    public static final int TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE = 1;
    @Keep
    public static final int TAG_FOR_UNDER_AGE_OF_CONSENT_UNSPECIFIED = -1;
    /**
     * Initial value equals MAX_AD_CONTENT_RATING_UNSPECIFIED.
     */
    private String mMaxAdContentRating = "";
    private PublisherPrivacyPersonalizationState mPublisherPrivacyPersonalizationState = PublisherPrivacyPersonalizationState.DEFAULT;
    private int mTagForUnderAgeOfConsent = RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_UNSPECIFIED;
    private int mTagForChildDirectedTreatment = RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED;
    /**
     * Null unless setTestDeviceIds is called. The list is stored as given, not copied.
     */
    private List<String> mTestDeviceIds;

    enum PublisherPrivacyPersonalizationState {
        @Keep DEFAULT,
        @Keep DISABLED,
        @Keep ENABLED
    }

    /**
     * Builds RequestConfiguration objects. See the setter methods of this builder for more
     * information about each field.
     */
    public static class Builder {
        /**
         * Each Builder owns one configuration. build() returns that same object, so setters called
         * after build() still change it, and repeated builds return one instance.
         */
        private final RequestConfiguration mConfig = new RequestConfiguration();

        @Keep
        public Builder() {}

        /**
         * Sets the maximum ad content rating.
         *
         * @param adContentRating Sets the maximum ad content rating used when serving ads.
         * @return Returns this object for further configuration.
         *         @see #MAX_AD_CONTENT_RATING_G
         *         @see #MAX_AD_CONTENT_RATING_PG
         *         @see #MAX_AD_CONTENT_RATING_T
         *         @see #MAX_AD_CONTENT_RATING_MA
         */
        @Keep
        public Builder setMaxAdContentRating (String adContentRating) {
            // Any string is stored, including null; it is not checked against the rating
            // constants.
            mConfig.mMaxAdContentRating = adContentRating;
            return this;
        }

        @Keep
        public Builder setPublisherPrivacyPersonalizationState (PublisherPrivacyPersonalizationState state) {
            mConfig.mPublisherPrivacyPersonalizationState = state;
            return this;
        }

        /**
         * Sets the child-directed treatment tag of the {@link RequestConfiguration}.
         *
         * @param tag Indicate that the content is child-directed.
         * @return Returns this object for further configuration.
         */
        @Keep
        public Builder setTagForChildDirectedTreatment (int tag) {
            // No range check: values other than -1, 0 and 1 are stored as given.
            mConfig.mTagForChildDirectedTreatment = tag;
            return this;
        }

        /**
         * Sets whether or not to tag for users under the age of consent. The default value is
         * {@link #TAG_FOR_UNDER_AGE_OF_CONSENT_UNSPECIFIED}.
         *
         * @param tag Specify whether to tag for the "age of consent".
         * @return Returns this object for further configuration.
         */
        @Keep
        public Builder setTagForUnderAgeOfConsent (int tag) {
            // Stored without validation, like the child-directed tag.
            mConfig.mTagForUnderAgeOfConsent = tag;
            return this;
        }

        @Keep
        public Builder setTestDeviceIds (List<String> testDeviceIds) {
            mConfig.mTestDeviceIds = testDeviceIds;
            return this;
        }

        /**
         * Returns the Builder's own object; no copy is made.
         */
        public RequestConfiguration build () {
            return mConfig;
        }
    }
}

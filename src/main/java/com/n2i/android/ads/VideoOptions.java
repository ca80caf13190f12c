package com.n2i.android.ads;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

/**
 * Built only through Builder, because the constructor is package-private.
 */
public final class VideoOptions {
    /**
     * If this is {@code true}, the video player will be muted when ads begin playing.
     */
    private boolean mStartMuted = true;
    /**
     * Both request flags default to false, while start-muted defaults to true.
     */
    private boolean mCustomControlsRequested = false;
    private boolean mClickToExpandRequested = false;

    VideoOptions() {
    }

    /**
     * Returns whether or not the ad has been configured for click to expand.
     *
     * @return true if the ads have been configured for click to expand
     */
    @Keep
    public boolean getClickToExpandRequested() {
        return mClickToExpandRequested;
    }

    /**
     * Returns whether or not the ad has been configured for custom controls.
     *
     * @return true if the ad has been configured for custom controls.
     */
    @Keep
    public boolean getCustomControlsRequested() {
        return mCustomControlsRequested;
    }

    /**
     * Returns whether or not ads will start muted.
     *
     * @return true if the ads should start muted, false otherwise.
     */
    @Keep
    public boolean getStartMuted() {
        return mStartMuted;
    }

    /**
     * Builder for {@link VideoOptions}.
     */
    public static final class Builder {
        /**
         * build() hands out this same instance. Setters called after build() change options
         * already returned, and repeated builds share one object.
         */
        private VideoOptions mVideoOptions = new VideoOptions();

        @Keep
        public Builder() {}

        /**
         * Sets whether ads have been configured for Click to Expand (targeted ads only).
         *
         * @param clickToExpandRequested Whether the ad should be configured for click to expand.
         * @return {@code Builder} for chaining.
         */
        @Keep
        @NonNull
        public Builder setClickToExpandRequested(boolean clickToExpandRequested) {
            mVideoOptions.mClickToExpandRequested = clickToExpandRequested;
            return this;
        }

        /**
         * Sets whether ads have been configured for custom controls (targeted ads only).
         *
         * @param customControlsRequested Whether the ad should be configured for custom controls.
         * @return {@code Builder} for chaining.
         */
        @Keep
        @NonNull
        public Builder setCustomControlsRequested(boolean customControlsRequested) {
            mVideoOptions.mCustomControlsRequested = customControlsRequested;
            return this;
        }

        /**
         * Sets whether videos should start muted.
         *
         * @param startMuted Whether the videos should start muted.
         * @return {@code Builder} for chaining.
         */
        @Keep
        @NonNull
        public Builder setStartMuted(boolean startMuted) {
            mVideoOptions.mStartMuted = startMuted;
            return this;
        }

        /**
         * Returns the Builder's own object; no copy is made.
         */
        @Keep
        @NonNull
        public VideoOptions build() {
            return mVideoOptions;
        }
    }
}

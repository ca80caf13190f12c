package com.n2i.android.ads;

import androidx.annotation.Keep;

@Keep
public final class VideoController {
    @Keep
    public static final int PLAYBACK_STATE_UNKNOWN = 0;
    @Keep
    public static final int PLAYBACK_STATE_PLAYING = 1;
    @Keep
    public static final int PLAYBACK_STATE_PAUSED = 2;
    @Keep
    public static final int PLAYBACK_STATE_ENDED = 3;
    @Keep
    public static final int PLAYBACK_STATE_READY = 5;

    /**
     * Package-private, so instances come only from this package.
     */
    VideoController() {}

    /**
     * Always 0, which is PLAYBACK_STATE_UNKNOWN.
     */
    @Keep
    public int getPlaybackState() {
        return 0;
    };

    /**
     * Returns null even after setVideoLifecycleCallbacks, which does not store its argument.
     */
    @Keep
    public VideoLifecycleCallbacks getVideoLifecycleCallbacks() {
        return null;
    }

    /**
     * Returns {@code true} if the video associated with this {@link VideoController} contains a video asset.
     *
     * @return {@code true} if the video associated with this {@link VideoController} contains a video
     * asset.
     */
    @Keep
    public boolean hasVideoContent() {
        // Always false, like isClickToExpandEnabled, isCustomControlsEnabled and isMuted.
        return false;
    }

    /**
     * Returns {@code true} if the video associated with this {@link VideoController} is in click-to-expand mode.
     *
     * @return {@code true} if the video associated with this {@link VideoController} is in
     * click-to-expand mode.
     */
    @Keep
    public boolean isClickToExpandEnabled() {
        return false;
    }

    /**
     * Returns {@code true} if the video associated with this {@link VideoController} was configured to
     * use custom controls.
     *
     * @return {@code true} if the video associated with this {@link VideoController} was configured to
     * use custom controls.
     */
    @Keep
    public boolean isCustomControlsEnabled() {
        return false;
    }

    /**
     * Returns true if video is muted.
     *
     * @return true if video is muted.
     */
    @Keep
    public boolean isMuted() {
        return false;
    }

    /**
     * mute, pause, play, stop and setVideoLifecycleCallbacks change no state, so isMuted stays
     * false.
     */
    @Keep
    public void mute(boolean isMuted) {

    }

    /**
     * Pauses the video.
     **/
    @Keep
    public void pause() {

    }

    /**
     * Plays the video if ready.
     */
    @Keep
    public void play() {

    }

    @Keep
    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks videoLifecycleCallbacks) {

    }

    /**
     * Stops the video.
     */
    @Keep
    public void stop() {

    }

    /**
     * Every callback has an empty body, so subclasses override only the events they need.
     */
    public static abstract class VideoLifecycleCallbacks {
        /**
         * Called after the video playback has ended.
         */
        @Keep
        public void onVideoEnd() {

        }

        /**
         * Called after the video has been muted or unmuted.
         */
        @Keep
        public void onVideoMute(boolean muted) {

        }

        /**
         * Called after the video has been paused.
         */
        @Keep
        public void onVideoPause() {

        }

        /**
         * Called after the video has started playing for the first time.
         */
        @Keep
        public void onVideoPlay() {

        }

        /**
         * Called after the video playback has started.
         */
        @Keep
        public void onVideoStart() {

        }
    }
}

// Stand-in for the YouTube Android Player API (a renderer and host app, not rebuilt): the
// player only keeps the video it was given and its fullscreen state.
package com.google.android.youtube.player;

/**
 * Only three methods, where the real player also has play, pause, cueVideo and release.
 */
public interface YouTubePlayer {

    interface Provider {
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    interface OnFullscreenListener {
        void onFullscreen(boolean isFullscreen);
    }

    void loadVideo(String videoId);

    void setFullscreen(boolean fullscreen);

    void setOnFullscreenListener(OnFullscreenListener listener);
}

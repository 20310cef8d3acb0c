// Stand-in for the YouTube Android Player API (a renderer and host app, not rebuilt): once its
// view exists, the fragment hands the listener a player that shows the id of the video it
// was asked to load, in place of the video.
package com.google.android.youtube.player;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class YouTubePlayerSupportFragmentX extends Fragment implements YouTubePlayer.Provider {

    private YouTubePlayer.OnInitializedListener listener;

    /**
     * The developer key is ignored and the listener always gets success, where the YouTube player
     * service can fail initialization, for example with DEVELOPER_KEY_INVALID.
     */
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final TextView screen = new TextView(inflater.getContext());
        if (listener != null) {
            listener.onInitializationSuccess(this, new YouTubePlayer() {
                private OnFullscreenListener fullscreenListener;

                @Override
                public void loadVideo(String videoId) {
                    screen.setText(videoId);
                }

                @Override
                public void setFullscreen(boolean fullscreen) {
                    if (fullscreenListener != null) {
                        fullscreenListener.onFullscreen(fullscreen);
                    }
                }

                @Override
                public void setOnFullscreenListener(OnFullscreenListener listener) {
                    fullscreenListener = listener;
                }
            }, savedInstanceState != null);
        }
        return screen;
    }
}

// Stand-in for the YouTube Android Player API (a renderer and host app, not rebuilt).
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    /**
     * The real enum also has values such as NETWORK_ERROR and SERVICE_DISABLED.
     */
    SUCCESS, SERVICE_MISSING, INTERNAL_ERROR
}

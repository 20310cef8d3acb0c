// Stand-in for the AppBrain SDK (an ad service, not rebuilt): no ad network is here, so every
// preload fails with no fill, on the main thread, and nothing is ever shown.
package com.appbrain;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialBuilder {

    private InterstitialListener listener;

    public static InterstitialBuilder create() {
        return new InterstitialBuilder();
    }

    public InterstitialBuilder setListener(InterstitialListener listener) {
        this.listener = listener;
        return this;
    }

    public InterstitialBuilder preload(Context context) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdFailedToLoad(InterstitialListener.InterstitialError.NO_FILL);
                }
            }
        });
        return this;
    }

    /**
     * Always reports nothing shown, where AppBrain's show returns true when it displays an
     * interstitial.
     */
    public boolean show(Activity activity) {
        return false;
    }
}

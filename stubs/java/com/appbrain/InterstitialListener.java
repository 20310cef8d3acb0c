// Stand-in for the AppBrain SDK (an ad service, not rebuilt): no ad network is here.
package com.appbrain;

public interface InterstitialListener {

    enum InterstitialError {
        NO_FILL, ERROR
    }

    void onPresented();

    void onClick();

    void onDismissed(boolean clicked);

    void onAdLoaded();

    void onAdFailedToLoad(InterstitialError error);
}

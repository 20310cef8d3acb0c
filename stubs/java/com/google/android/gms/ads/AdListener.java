// Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt): no ad network is here.
package com.google.android.gms.ads;

/**
 * The SDK's AdListener also has callbacks such as onAdOpened and onAdClicked.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdClosed() {
    }
}

// Stand-in for the Google Mobile Ads SDK's ad listener: every callback is empty by default.
package com.google.android.gms.ads;

/**
 * Offers only three callbacks, while the SDK's AdListener also has others, such as onAdOpened and
 * onAdClicked.
 */
public abstract class AdListener {

    /** The ad loaded. */
    public void onAdLoaded() {
    }

    /** The ad failed to load with the given error code. */
    public void onAdFailedToLoad(int errorCode) {
    }

    /** The full-screen ad was closed. */
    public void onAdClosed() {
    }
}

// Stand-in for the Facebook Audience Network SDK's full-screen ad listener.
package com.facebook.ads;

public interface InterstitialAdListener {

    /** The ad loaded. */
    void onAdLoaded(Ad ad);

    /** The ad failed to load. */
    void onError(Ad ad, AdError error);

    /** The ad was clicked. */
    void onAdClicked(Ad ad);

    /** The ad logged an impression. */
    void onLoggingImpression(Ad ad);

    /** The full-screen ad was displayed. */
    void onInterstitialDisplayed(Ad ad);

    /** The full-screen ad was dismissed. */
    void onInterstitialDismissed(Ad ad);
}

// Stand-in for the Facebook Audience Network SDK's full-screen ad: there is no ad network, so every
// load ends in a "no fill" error and the ad never becomes loaded.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {

    private InterstitialAdListener listener;

    /**
     * The context and placement id are dropped, while the SDK loads ads for the placement it is
     * given.
     */
    public InterstitialAd(Context context, String placementId) {
    }

    /**
     * Loads the ad. The error arrives later on the main looper, so a listener set right after
     * this call still hears it.
     */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(InterstitialAd.this, new AdError("No fill"));
                }
            }
        });
    }

    /** Sets the listener. */
    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /** Whether an ad is loaded: never, here. */
    public boolean isAdLoaded() {
        return false;
    }

    /** Shows the ad if one is loaded; none ever is, so nothing is shown. */
    public void show() {
    }
}

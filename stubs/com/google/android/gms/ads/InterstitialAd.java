// Stand-in for the Google Mobile Ads SDK's full-screen ad: there is no ad network, so every load
// fails with error code 3 (no fill) and the ad never becomes loaded.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    /** Sets the ad unit id. */
    public void setAdUnitId(String unitId) {
    }

    /**
     * Loads an ad. The failure arrives later on the main looper and goes to the listener set at
     * that time, so it may be set before or after this call.
     */
    public void loadAd(AdRequest request) {
        // No ad unit id is needed first, since setAdUnitId keeps nothing. The SDK's loadAd throws
        // IllegalStateException when no ad unit id has been set.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdFailedToLoad(3);
                }
            }
        });
    }

    /** Sets the listener. */
    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Whether an ad is loaded: never, here. */
    public boolean isLoaded() {
        return false;
    }

    /** Shows the ad if one is loaded; none ever is, so nothing is shown. */
    public void show() {
    }
}

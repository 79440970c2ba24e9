// Stand-in for the Facebook Audience Network SDK's native ad: there is no ad network, so every load
// ends in a "no fill" error and no ad text is ever loaded.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class NativeAd implements Ad {

    public interface Listener {
        void onLoaded(NativeAd ad);

        void onError(NativeAd ad, AdError error);
    }

    private Listener listener;

    /**
     * The context and placement id are dropped, while the SDK loads ads for the placement it is
     * given.
     */
    public NativeAd(Context context, String placementId) {
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Loads the ad. The error arrives later on the main looper. */
    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(NativeAd.this, new AdError("No fill"));
                }
            }
        });
    }

    /** The ad's title; null, as no ad is ever loaded. */
    public String getTitle() {
        return null;
    }

    /** The ad's body text; null, as no ad is ever loaded. */
    public String getBody() {
        return null;
    }
}

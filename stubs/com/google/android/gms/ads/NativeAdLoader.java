// Stand-in for the Google Mobile Ads SDK's native ad loader: there is no ad network, so every load
// fails with error code 3 (no fill) and no native ad is ever delivered.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class NativeAdLoader {

    public interface Listener {
        void onLoaded(NativeAd ad);

        void onFailed(int errorCode);
    }

    private final Listener listener;

    public NativeAdLoader(Context context, String unitId, Listener listener) {
        this.listener = listener;
    }

    /** Loads an ad. The failure arrives later on the main looper. */
    public void load(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onFailed(3);
            }
        });
    }
}

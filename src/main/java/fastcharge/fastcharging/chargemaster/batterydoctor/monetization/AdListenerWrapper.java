package fastcharge.fastcharging.chargemaster.batterydoctor.monetization;

import android.content.Context;

import com.google.android.gms.ads.a;

/**
 * Ad listener with named callbacks: each short SDK callback hands on to its named twin, so
 * subclasses may override either kind.
 */
public class AdListenerWrapper extends a {

    public AdListenerWrapper(Context context) {
    }

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }

    @Override
    public void a() {
        onAdLoaded();
    }

    @Override
    public void a(int errorCode) {
        onAdFailedToLoad(errorCode);
    }

    @Override
    public void c() {
        onAdClosed();
    }
}

/*
 * A thin AdListener subclass that screens create with a Context and override as needed.
 */
package fastcharge.fastcharging.chargemaster.batterydoctor.monetization;

import android.content.Context;

import com.google.android.gms.ads.AdListener;

/**
 * The AdMob ad listener the screens extend; its callbacks are empty until overridden.
 */
public class AdListenerWrapper extends AdListener {

    public AdListenerWrapper(Context context) {
    }
}

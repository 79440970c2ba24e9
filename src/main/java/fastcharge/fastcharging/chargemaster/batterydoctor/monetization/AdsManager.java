/*
 * Loads a native ad in two steps. load hides the card and requests a Facebook native ad. If that
 * fails, its error callback starts an AdMob NativeAdLoader. Whichever ad loads is inflated into
 * its network's container, gets its title and body, and shows the card. setViews and setStringIds
 * must be called before load; the layout ids have defaults. Only one request is in flight at a
 * time, since AdMob is asked only after Facebook fails.
 */
package fastcharge.fastcharging.chargemaster.batterydoctor.monetization;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.facebook.ads.AdError;
import com.google.android.gms.ads.NativeAdLoader;
import com.google.android.gms.ads.AdRequest;

import fastcharge.fastcharging.chargemaster.batterydoctor.R;

/**
 * Loads one native ad into the ad card: Facebook first, then AdMob when that fails. The card is
 * hidden until an ad fills it, and stays hidden when both fail.
 */
public class AdsManager {

    private final Context context;
    private final String logTag;
    private ViewGroup amContainer;
    private ViewGroup fbLayout;
    private View adCard;
    private int amNativeId;
    private int fbNativeId;
    /**
     * These defaults apply until setLayoutIds replaces them. show expects every such layout to
     * contain TextViews with the ids native_ad_title and native_ad_body.
     */
    private int fbLayoutId = R.layout.native_ads_fb_card_lager;
    private int amLayoutId = R.layout.native_ads_am_unified_card_large;

    public AdsManager(Context context, String logTag) {
        this.context = context;
        this.logTag = logTag;
    }

    public void setViews(ViewGroup amContainer, ViewGroup fbLayout, View adCard) {
        this.amContainer = amContainer;
        this.fbLayout = fbLayout;
        this.adCard = adCard;
    }

    /**
     * These are string resource ids that hold the ad unit ids. They are resolved with getString
     * only when a load starts.
     */
    public void setStringIds(int amNativeId, int fbNativeId) {
        this.amNativeId = amNativeId;
        this.fbNativeId = fbNativeId;
    }

    public void setLayoutIds(int fbLayoutId, int amLayoutId) {
        this.fbLayoutId = fbLayoutId;
        this.amLayoutId = amLayoutId;
    }

    public void load() {
        // The card is hidden first, so a card from an earlier load does not stay up while the new
        // request runs.
        setCardVisibility(View.GONE);
        NativeAd fbAd = new NativeAd(context, context.getString(fbNativeId));
        fbAd.setListener(new NativeAd.Listener() {
            @Override
            public void onLoaded(NativeAd ad) {
                show(fbLayout, fbLayoutId, ad.getTitle(), ad.getBody());
            }

            @Override
            public void onError(NativeAd ad, AdError error) {
                Log.i(logTag, "Native fb ad failed: " + error.getErrorMessage());
                loadAm();
            }
        });
        fbAd.load();
    }

    private void loadAm() {
        NativeAdLoader loader = new NativeAdLoader(context, context.getString(amNativeId),
                new NativeAdLoader.Listener() {
                    @Override
                    public void onLoaded(com.google.android.gms.ads.NativeAd ad) {
                        // AdMob's ad gives getHeadline where Facebook's gives getTitle; both fill
                        // the same title view.
                        show(amContainer, amLayoutId, ad.getHeadline(), ad.getBody());
                    }

                    @Override
                    public void onFailed(int errorCode) {
                        Log.i(logTag, "Native am ad failed: " + errorCode);
                        setCardVisibility(View.GONE);
                    }
                });
        loader.load(new AdRequest.Builder().build());
    }

    private void show(ViewGroup container, int layoutId, String title, String body) {
        View adView = LayoutInflater.from(context).inflate(layoutId, container, false);
        ((TextView) adView.findViewById(R.id.native_ad_title)).setText(title);
        ((TextView) adView.findViewById(R.id.native_ad_body)).setText(body);
        // Any view from an earlier show is removed first, so repeated loads do not stack ads in
        // the container.
        container.removeAllViews();
        container.addView(adView);
        container.setVisibility(View.VISIBLE);
        setCardVisibility(View.VISIBLE);
    }

    private void setCardVisibility(int visibility) {
        if (adCard != null) {
            adCard.setVisibility(visibility);
        }
    }
}

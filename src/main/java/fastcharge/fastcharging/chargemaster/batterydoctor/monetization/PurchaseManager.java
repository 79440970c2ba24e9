/*
 * Wraps StoreClient for the single remove-ads product. A static ownership check decides whether
 * ads and the offer show. removeAds starts the purchase flow under this class's request code, and
 * the host activity must forward onActivityResult so the store can finish the flow and call back.
 */
package fastcharge.fastcharging.chargemaster.batterydoctor.monetization;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.vending.billing.StoreClient;

/**
 * Buys the remove-ads product through the store and tells the listener how it went.
 */
public class PurchaseManager {

    public interface PurchaseListener {
        void onSuccess();

        void onFailure();
    }

    public static final String PRODUCT_REMOVE_ADS = "remove_ads";
    private static final int REQUEST_PURCHASE = 10001;

    private final Activity activity;
    private final PurchaseListener listener;

    public PurchaseManager(Activity activity, PurchaseListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /** Ads and the pro offer show unless the remove-ads product is owned. */
    public static boolean shouldShowInApp(Context context) {
        return !StoreClient.isOwned(PRODUCT_REMOVE_ADS);
    }

    /** Starts the remove-ads purchase; the listener hears the outcome later. */
    public void removeAds() {
        StoreClient.purchase(activity, PRODUCT_REMOVE_ADS, REQUEST_PURCHASE, new StoreClient.PurchaseCallback() {
            @Override
            public void onPurchaseResult(String productId, boolean purchased) {
                // The store's callback is passed on to the listener. The listener must not be
                // null, because the constructor does not check it.
                if (purchased) {
                    listener.onSuccess();
                } else {
                    listener.onFailure();
                }
            }
        });
    }

    /** Hands an activity result to the store, which reports any purchase through the callback. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is passed through unfiltered; the request code is not checked here.
        StoreClient.handleActivityResult(requestCode, resultCode, data);
    }
}

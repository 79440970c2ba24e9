// Stand-in for the Google Play in-app billing service. No store is reachable, so nothing is owned
// unless a test says so through setOwnedForTest, and a purchase of anything not owned fails. Results
// are reported by posting to the main looper.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public final class StoreClient {

    public interface PurchaseCallback {
        void onPurchaseResult(String productId, boolean purchased);
    }

    private static final Set<String> ownedProducts = new HashSet<>();

    private StoreClient() {
    }

    /** Whether the product is owned. */
    public static synchronized boolean isOwned(String productId) {
        return ownedProducts.contains(productId);
    }

    /**
     * Asks to buy the product. A product already owned reports success; anything else fails, as
     * the stand-in store takes no payments. No store screen is opened.
     */
    public static void purchase(Activity activity, final String productId, int requestCode,
                                final PurchaseCallback callback) {
        final boolean owned = isOwned(productId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onPurchaseResult(productId, owned);
            }
        });
    }

    /**
     * Takes an activity result that may belong to a store screen. The stand-in never opens one,
     * so no result is its own and this returns false.
     */
    public static boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** For tests: marks the product owned or not. */
    public static synchronized void setOwnedForTest(String productId, boolean owned) {
        if (owned) {
            ownedProducts.add(productId);
        } else {
            ownedProducts.remove(productId);
        }
    }

    /** For tests: nothing is owned. */
    public static synchronized void resetForTest() {
        ownedProducts.clear();
    }
}

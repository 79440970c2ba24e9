// Stand-in for the Google Mobile Ads SDK's ad request and its builder. There is no ad network to
// send it to, so the request carries nothing.
package com.google.android.gms.ads;

public class c_2 {

    private c_2() {
    }

    public static class a {

        /** Adds a test device id; the stand-in has no use for it. */
        public a b(String testDeviceId) {
            return this;
        }

        /** Builds the request. */
        public c_2 a() {
            return new c_2();
        }
    }
}

// Stand-in for the Google Mobile Ads SDK's ad listener: every callback is empty by default.
package com.google.android.gms.ads;

public abstract class a {

    /** The ad loaded. */
    public void a() {
    }

    /** The ad failed to load with the given error code. */
    public void a(int errorCode) {
    }

    /** The full-screen ad was closed. */
    public void c() {
    }
}

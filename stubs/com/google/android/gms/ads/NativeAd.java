// Stand-in for the Google Mobile Ads SDK's native ad: the text a loaded native ad offers.
package com.google.android.gms.ads;

public interface NativeAd {

    String getHeadline();

    String getBody();
}

// Stand-in for the Facebook Audience Network SDK's initialiser: there is no ad network to set up, so it does nothing.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {

    public static void initialize(Context context) {
    }
}

// Stand-in for the Facebook Audience Network SDK's ad type, the one its listeners receive.
package com.facebook.ads;

public interface Ad {
}

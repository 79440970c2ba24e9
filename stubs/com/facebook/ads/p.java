// Stand-in for the Facebook Audience Network SDK's full-screen ad listener.
package com.facebook.ads;

public interface p {

    /** The ad loaded. */
    void a(a_2 ad);

    /** The ad failed to load. */
    void a(a_2 ad, c error);

    /** The ad was clicked. */
    void b(a_2 ad);

    /** The ad logged an impression. */
    void c(a_2 ad);

    /** The full-screen ad was displayed. */
    void d(a_2 ad);

    /** The full-screen ad was dismissed. */
    void e(a_2 ad);
}

// Stand-in for the Google Play services task completion listener.
package com.google.android.gms.d;

public interface c<T> {

    /** The task completed. */
    void a(g<T> task);
}

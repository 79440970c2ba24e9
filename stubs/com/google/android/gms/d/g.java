// Stand-in for the Google Play services task: one that is already complete when it is created.
// Completion listeners are called by posting to the main looper.
package com.google.android.gms.d;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class g<T> {

    private final boolean successful;

    public g(boolean successful) {
        this.successful = successful;
    }

    /** Adds a completion listener and returns this task. */
    public g<T> a(Activity activity, final c<T> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.a(g.this);
            }
        });
        return this;
    }

    /** Whether the task succeeded. */
    public boolean b() {
        return successful;
    }
}

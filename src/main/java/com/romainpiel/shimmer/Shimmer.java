package com.romainpiel.shimmer;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.os.Build;
import android.view.View;

/**
 * Animates the view's gradientX property to sweep a shimmer across it. a is the repeat count (-1
 * means ObjectAnimator repeats forever), b_3 is the duration in ms, c is the start delay in ms,
 * and d picks the direction (1 runs from right to left).
 */
public class Shimmer {

    private int a = -1;
    private long b_3 = 1000;
    private long c = 0;
    private int d = 0;

    private Animator.AnimatorListener e;
    private ObjectAnimator f;

    public Shimmer() {
    }

    /**
     * Cancel the animation at whatever point it is in
     */
    public void a() {
        if (f != null) {
            f.cancel();
        }
    }

    public <V extends View & c> void start(final V view) {

        // A start request while the animator runs is ignored, so only one animator drives the view
        // at a time.
        if (b()) {
            return;
        }

        final Runnable prepareStart = new Runnable() {
            @Override
            public void run() {
                // mark the view as shimmering
                ((c) view).setShimmering(true);

                // calculate the min and max x values depending on the direction
                float fromX;
                float toX;
                if (d == 1) {
                    fromX = view.getWidth();
                    toX = 0;
                } else {
                    fromX = 0;
                    toX = view.getWidth();
                }

                // The view must have a float setter for gradientX, because ObjectAnimator finds
                // the property by name at runtime.
                f = ObjectAnimator.ofFloat(view, "gradientX", fromX, toX);
                f.setRepeatCount(a);
                f.setDuration(b_3);
                f.setStartDelay(c);

                // just give a callback for restoring initial values, whether it ends or gets canceled
                f.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        ((c) view).setShimmering(false);
                        // postInvalidateOnAnimation exists only from API 16, so older versions
                        // fall back to postInvalidate.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            view.postInvalidate();
                        } else {
                            view.postInvalidateOnAnimation();
                        }
                        // Clearing the field makes b() return false, so a later start builds a new
                        // animator.
                        f = null;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });

                if (e != null) {
                    f.addListener(e);
                }

                f.start();
            }
        };

        // Runs now only if the view reports ready through a(). Otherwise it waits for the view's
        // setup callback, and nothing animates until that fires.
        if (((c) view).a()) {
            prepareStart.run();
        } else {
            // defer the start until the view's setup callback fires
            ((c) view).setAnimationSetupCallback(new d.a() {
                @Override
                public void a(View setupView) {
                    prepareStart.run();
                }
            });
        }
    }

    /**
     * Return true if the shimmer animation is running
     *
     * @return True if the shimmer animation is running
     */
    public boolean b() {
        return f != null && f.isRunning();
    }

}

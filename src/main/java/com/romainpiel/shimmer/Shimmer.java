/*
 * Drives a shimmer sweep on a view by animating its gradientX float from one edge to the other
 * with an ObjectAnimator. start asks the view whether it is set up; if it is, the animator is
 * built and started at once, otherwise the same setup Runnable becomes the view's setup callback
 * and runs when the view first gets a width. While the sweep runs the view is flagged as
 * shimmering. The end listener clears that flag, posts a redraw and drops the animator, so
 * isAnimating turns false again. On Android, cancel also calls onAnimationEnd, so cancel resets
 * the view the same way.
 */
package com.romainpiel.shimmer;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.os.Build;
import android.view.View;

/**
 * Animates the view's gradientX property to sweep a shimmer across it. A repeatCount of -1 means
 * ObjectAnimator repeats forever, duration and startDelay are in ms, and direction 1 runs from
 * right to left.
 */
public class Shimmer {

    private int repeatCount = -1;
    private long duration = 1000;
    private long startDelay = 0;
    private int direction = 0;

    private Animator.AnimatorListener animatorListener;
    private ObjectAnimator animator;

    public Shimmer() {
    }

    /**
     * Cancel the animation at whatever point it is in
     */
    public void cancel() {
        // Before any start, or after the end listener has cleared the field, there is nothing to
        // cancel.
        if (animator != null) {
            animator.cancel();
        }
    }

    public <V extends View & ShimmerViewBase> void start(final V view) {

        // A start request while the animator runs is ignored, so only one animator drives the view
        // at a time.
        if (isAnimating()) {
            return;
        }

        final Runnable prepareStart = new Runnable() {
            @Override
            public void run() {
                // mark the view as shimmering
                view.setShimmering(true);

                // calculate the min and max x values depending on the direction
                float fromX;
                float toX;
                // Width is read once here, so a later resize does not change the sweep range.
                // Example: width 300 with direction 1 gives fromX 300 and toX 0; any other
                // direction gives 0 to 300.
                if (direction == 1) {
                    fromX = view.getWidth();
                    toX = 0;
                } else {
                    fromX = 0;
                    toX = view.getWidth();
                }

                // The view must have a float setter for gradientX, because ObjectAnimator finds
                // the property by name at runtime.
                animator = ObjectAnimator.ofFloat(view, "gradientX", fromX, toX);
                // With the default repeat count the sweep never ends on its own, so the end
                // listener then runs only after cancel.
                animator.setRepeatCount(repeatCount);
                animator.setDuration(duration);
                animator.setStartDelay(startDelay);

                // just give a callback for restoring initial values, whether it ends or gets canceled
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // With shimmering false the helper drops the shader on its next draw, and
                        // the posted invalidate makes sure that draw happens.
                        view.setShimmering(false);
                        // postInvalidateOnAnimation exists only from API 16, so older versions
                        // fall back to postInvalidate.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            view.postInvalidate();
                        } else {
                            view.postInvalidateOnAnimation();
                        }
                        // Clearing the field makes isAnimating() return false, so a later start
                        // builds a new animator.
                        animator = null;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });

                // The caller's listener is attached next to the internal one and receives every
                // callback of this animator.
                if (animatorListener != null) {
                    animator.addListener(animatorListener);
                }

                animator.start();
            }
        };

        // Runs now only if the view reports ready through isSetUp(). Otherwise it waits for the
        // view's setup callback, and nothing animates until that fires.
        if (view.isSetUp()) {
            prepareStart.run();
        } else {
            // defer the start until the view's setup callback fires
            view.setAnimationSetupCallback(new ShimmerViewHelper.AnimationSetupCallback() {
                @Override
                public void onSetupAnimation(View setupView) {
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
    public boolean isAnimating() {
        // This is also false while a start waits for setup, so a second start during that wait is
        // not blocked.
        return animator != null && animator.isRunning();
    }

}

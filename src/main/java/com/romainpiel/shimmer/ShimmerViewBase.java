/*
 * Shimmer uses these three calls to mark the sweep, to check readiness and to defer its start
 * until the view has a size.
 */
package com.romainpiel.shimmer;

/**
 * A view that Shimmer can animate. It must also have a float gradientX property for the
 * animator.
 */
public interface ShimmerViewBase {

    void setShimmering(boolean shimmering);

    /**
     * Returns true once the view is set up (has a size), so the shimmer can start right away.
     */
    boolean isSetUp();

    /**
     * Called back once the view is set up, for a shimmer started before that.
     */
    void setAnimationSetupCallback(ShimmerViewHelper.AnimationSetupCallback callback);
}

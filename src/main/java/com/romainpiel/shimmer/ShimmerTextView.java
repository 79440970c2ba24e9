/*
 * A TextView that hands all shimmer work to a ShimmerViewHelper built on its own text Paint. The
 * gradientX getter and setter, which Shimmer's ObjectAnimator finds by name, the shimmering flag,
 * the setup state and the setup callback all go to the helper. Size changes and each draw are
 * forwarded to it so that it can rebuild and place the gradient shader.
 */
package com.romainpiel.shimmer;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that Shimmer can sweep a reflection across. The reflection colour comes from the
 * reflectionColor attribute (white by default).
 */
public class ShimmerTextView extends TextView implements ShimmerViewBase {

    private ShimmerViewHelper helper;

    public ShimmerTextView(Context context) {
        super(context);
        helper = new ShimmerViewHelper(this, getPaint(), null);
    }

    public ShimmerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        helper = new ShimmerViewHelper(this, getPaint(), attrs);
    }

    public ShimmerTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        helper = new ShimmerViewHelper(this, getPaint(), attrs);
    }

    public float getGradientX() {
        return helper.getGradientX();
    }

    public void setGradientX(float gradientX) {
        helper.setGradientX(gradientX);
    }

    @Override
    public void setShimmering(boolean shimmering) {
        helper.setShimmering(shimmering);
    }

    @Override
    public boolean isSetUp() {
        return helper.isSetUp();
    }

    @Override
    public void setAnimationSetupCallback(ShimmerViewHelper.AnimationSetupCallback callback) {
        helper.setAnimationSetupCallback(callback);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // helper is assigned only after super() returns, so this check covers any call that
        // arrives while the TextView constructor is still running.
        if (helper != null) {
            helper.onSizeChanged();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (helper != null) {
            // The helper sets or clears the paint's shader first, so super.onDraw draws the text
            // with it.
            helper.onDraw();
        }
        super.onDraw(canvas);
    }
}

/*
 * Holds the shimmer state for one view and turns it into a shader on the view's Paint. The
 * reflection colour is read once in the constructor. gradientX arrives from the animator through
 * the view's setter, and each set invalidates the view. onSizeChanged marks the helper set up on
 * the first positive width and fires the pending callback; onDraw then builds or reuses the
 * gradient and installs it, or clears the shader when the view is not shimmering.
 */
package com.romainpiel.shimmer;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * The shimmer logic a shimmer view delegates to. It builds a horizontal gradient running from the
 * text colour to the reflection colour and back, and while shimmering shifts it by gradientX.
 */
public class ShimmerViewHelper {

    /**
     * Told once the view has a size and the shimmer can be set up.
     */
    public interface AnimationSetupCallback {
        void onSetupAnimation(View target);
    }

    private final View view;
    private final Paint paint;
    private final Matrix gradientMatrix = new Matrix();
    private final int reflectionColor;
    private LinearGradient gradient;
    private int gradientBaseColor;
    private float gradientX;
    private boolean shimmering;
    private boolean setUp;
    private AnimationSetupCallback callback;

    public ShimmerViewHelper(View view, Paint paint, AttributeSet attrs) {
        this.view = view;
        this.paint = paint;
        int color = Color.WHITE;
        if (attrs != null) {
            // The TypedArray is recycled in finally, so it is released even if reading the colour
            // throws; when the attribute is absent, the colour stays white.
            TypedArray array = view.getContext().obtainStyledAttributes(attrs,
                    R.styleable.ShimmerView, 0, 0);
            try {
                color = array.getColor(R.styleable.ShimmerView_reflectionColor, Color.WHITE);
            } finally {
                array.recycle();
            }
        }
        reflectionColor = color;
    }

    public float getGradientX() {
        return gradientX;
    }

    public void setGradientX(float gradientX) {
        this.gradientX = gradientX;
        view.invalidate();
    }

    public void setShimmering(boolean shimmering) {
        this.shimmering = shimmering;
    }

    public boolean isSetUp() {
        return setUp;
    }

    public void setAnimationSetupCallback(AnimationSetupCallback callback) {
        this.callback = callback;
    }

    /** Called from the view's onSizeChanged. */
    public void onSizeChanged() {
        // Dropping the gradient makes the next onDraw rebuild it for the new width. Setup fires
        // only once: after setUp is true, later size changes only reset the gradient.
        gradient = null;
        if (!setUp && view.getWidth() > 0) {
            setUp = true;
            if (callback != null) {
                callback.onSetupAnimation(view);
            }
        }
    }

    /** Called from the view's onDraw, before the view draws its text. */
    public void onDraw() {
        // Clearing the shader here is what removes the shimmer once Shimmer sets the flag back to
        // false.
        if (!shimmering || view.getWidth() <= 0) {
            paint.setShader(null);
            return;
        }
        int baseColor = baseColor();
        // The gradient is also rebuilt when the current text colour changes, so its two ends
        // always match the text.
        if (gradient == null || baseColor != gradientBaseColor) {
            gradientBaseColor = baseColor;
            // One view width wide and placed just left of the view; shifting it by twice gradientX
            // sweeps the reflection from the left edge past the right one as gradientX runs from
            // 0 to the width. Clamp keeps the text colour outside the gradient.
            gradient = new LinearGradient(-view.getWidth(), 0, 0, 0,
                    new int[]{baseColor, reflectionColor, baseColor},
                    new float[]{0f, 0.5f, 1f}, Shader.TileMode.CLAMP);
        }
        // Example: with width 200 the gradient's centre starts at -100; gradientX 50 shifts it by
        // 100 to the left edge, and gradientX 200 shifts it by 400 to 300, past the right edge.
        gradientMatrix.setTranslate(2 * gradientX, 0);
        gradient.setLocalMatrix(gradientMatrix);
        paint.setShader(gradient);
    }

    private int baseColor() {
        if (view instanceof TextView) {
            return ((TextView) view).getCurrentTextColor();
        }
        return paint.getColor();
    }
}

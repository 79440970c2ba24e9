/*
 * A Drawable that animates expanding circles from a single phase value. startAnimation builds an
 * endless, linear 0..1 ValueAnimator; each update stores the phase and invalidates. setVisible
 * pauses and resumes that animator along with the host. draw turns the phase into one or three
 * wave fractions, optionally reshaped by the interpolator, and draws each as a circle whose radius
 * grows and whose alpha falls with its fraction.
 */
package fastcharge.fastcharging.chargemaster.batterydoctor.view;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

/**
 * Circular waves in one colour that spread from the centre of the bounds out to a radius, fading
 * as they grow. Each wave starts at startAlpha (a 0..1 fraction of the colour's own alpha) and
 * reaches 0 at the full radius.
 */
public class WaveDrawable extends Drawable {

    /** Number of staggered waves drawn when not in single-wave mode. */
    private static final int WAVE_COUNT = 3;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int color;
    private final int radius;
    private final float startAlpha;
    /**
     * This is the drawable's own alpha from setAlpha, 0..255, and it is multiplied into every
     * wave's alpha.
     */
    private int alpha = 255;
    private long animationTime = 1000;
    private boolean singleWave = true;
    private Interpolator waveInterpolator;
    private ValueAnimator animator;
    private float phase;

    /**
     * @param color      wave colour
     * @param radius     radius in px the waves grow to
     * @param startAlpha opacity of a wave as it leaves the centre, 0..1
     */
    public WaveDrawable(int color, int radius, float startAlpha) {
        this.color = color;
        this.radius = radius;
        this.startAlpha = startAlpha;
        paint.setStyle(Paint.Style.FILL);
    }

    /** Time in ms for one wave to grow from the centre to the full radius. */
    public void setAnimationTime(long animationTime) {
        this.animationTime = animationTime;
        if (animator != null) {
            // If startAnimation has not run yet, only the field changes, and startAnimation uses
            // it later.
            animator.setDuration(animationTime);
        }
    }

    /** One wave at a time, or several staggered evenly over one cycle. */
    public void setSingleWave(boolean singleWave) {
        this.singleWave = singleWave;
        invalidateSelf();
    }

    /** Maps each wave's linear progress to its radius and fade; null means linear. */
    public void setWaveInterpolator(Interpolator interpolator) {
        this.waveInterpolator = interpolator;
        invalidateSelf();
    }

    public void startAnimation() {
        // Cancelling the previous animator leaves only one writer of phase, so repeated starts do
        // not stack.
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(animationTime);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phase = (Float) animation.getAnimatedValue();
                invalidateSelf();
            }
        });
        // A drawable that is not yet visible only gets its animator built; a later
        // setVisible(true) starts it.
        if (isVisible()) {
            animator.start();
        }
    }

    /**
     * The hosting view hides its background when it is hidden or detached; the animator stops
     * then, so it does not keep running after the screen is gone, and resumes when shown again.
     */
    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        boolean changed = super.setVisible(visible, restart);
        if (animator != null) {
            if (visible) {
                // The check avoids calling start again on an animator that is already running.
                if (!animator.isStarted()) {
                    animator.start();
                }
            } else {
                // cancel leaves phase at its last value, so if the drawable is drawn while hidden
                // it shows that frame.
                animator.cancel();
            }
        }
        return changed;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float cx = bounds.exactCenterX();
        float cy = bounds.exactCenterY();
        int waves = singleWave ? 1 : WAVE_COUNT;
        for (int i = 0; i < waves; i++) {
            // Waves are offset by equal parts of a cycle and wrap with % 1. At phase 0.5 with
            // three waves the fractions are 0.5, about 0.833 and about 0.167.
            float fraction = (phase + (float) i / waves) % 1f;
            if (waveInterpolator != null) {
                fraction = waveInterpolator.getInterpolation(fraction);
            }
            // Example: colour alpha 255, drawable alpha 255, startAlpha 0.6 and fraction 0.5 give
            // 76.5, which rounds to 77.
            float waveAlpha = Color.alpha(color) * (alpha / 255f) * startAlpha * (1f - fraction);
            // An interpolator can return values outside 0..1, which would push this alpha below 0
            // or above 255, so it is clamped.
            int a = Math.max(0, Math.min(255, Math.round(waveAlpha)));
            if (a == 0) {
                continue;
            }
            // The colour is set before the alpha, because setColor also replaces the paint's
            // alpha.
            paint.setColor(color);
            paint.setAlpha(a);
            canvas.drawCircle(cx, cy, radius * fraction, paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // The waves are partly transparent circles, so the result is always translucent.
        return PixelFormat.TRANSLUCENT;
    }
}

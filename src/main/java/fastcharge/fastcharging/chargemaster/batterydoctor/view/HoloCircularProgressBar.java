/*
 * Draws the ring gauge in onDraw from two fractions, which the setters clamp before invalidating
 * the view. Every size follows from the view's smaller side and a stroke width, converted from 6dp
 * to pixels in the constructor. The three paints are set up once there and reused on every draw.
 */
package fastcharge.fastcharging.chargemaster.batterydoctor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring gauge: a background ring, a progress arc starting at the top and running clockwise, and
 * a small marker dot on the ring. Progress and marker are fractions of a full turn, 0..1.
 */
public class HoloCircularProgressBar extends View {

    private static final int RING_COLOR = 0x55888888;
    private static final int PROGRESS_COLOR = 0xFF26C6DA;
    private static final int MARKER_COLOR = 0xFFFFFFFF;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private final float strokeWidth;
    private float progress;
    private float markerProgress;

    public HoloCircularProgressBar(Context context) {
        this(context, null);
    }

    public HoloCircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // density converts dp to pixels; on a screen with density 2 the stroke is 12 px.
        strokeWidth = 6 * context.getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(strokeWidth);
        ringPaint.setColor(RING_COLOR);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setColor(PROGRESS_COLOR);
        markerPaint.setStyle(Paint.Style.FILL);
        markerPaint.setColor(MARKER_COLOR);
    }

    /** Sets the progress as a fraction of the ring, clamped to 0..1. */
    public void setProgress(float progress) {
        this.progress = clamp(progress);
        invalidate();
    }

    /** Read by ObjectAnimator.ofFloat(view, "progress", end) for the start value. */
    public float getProgress() {
        return progress;
    }

    /** Places the marker dot at this fraction of the ring, clamped to 0..1. */
    public void setMarkerProgress(float markerProgress) {
        this.markerProgress = clamp(markerProgress);
        invalidate();
    }

    /**
     * Example: -0.2 becomes 0, 1.5 becomes 1, and 0.4 is kept as it is.
     */
    private static float clamp(float value) {
        if (value < 0f) {
            return 0f;
        }
        return value > 1f ? 1f : value;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Using the smaller side keeps the ring circular and inside a view that is not square.
        float size = Math.min(getWidth(), getHeight());
        if (size <= 0) {
            return;
        }
        // Leave room for the marker dot, which is a little wider than the ring.
        float radius = size / 2f - strokeWidth;
        // Example: size 200 with stroke 12 gives radius 88, while a view only 24 px across gives 0
        // and draws nothing.
        if (radius <= 0) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        arcBounds.set(cx - radius, cy - radius, cx + radius, cy + radius);

        canvas.drawCircle(cx, cy, radius, ringPaint);
        // A start angle of -90 is twelve o'clock, since canvas angles run clockwise from three
        // o'clock; progress 0.25 sweeps 90 degrees, ending at three o'clock.
        canvas.drawArc(arcBounds, -90f, 360f * progress, false, progressPaint);

        // This uses the same angle rule as the arc. Marker 0.5 gives 90 degrees, with cos 0 and
        // sin 1, which puts the dot at the bottom of the ring.
        double angle = Math.toRadians(-90.0 + 360.0 * markerProgress);
        float mx = cx + radius * (float) Math.cos(angle);
        float my = cy + radius * (float) Math.sin(angle);
        canvas.drawCircle(mx, my, strokeWidth * 0.4f, markerPaint);
    }
}

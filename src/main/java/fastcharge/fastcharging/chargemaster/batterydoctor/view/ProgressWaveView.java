/*
 * Draws a fill that rises with progress; the setter clamps progress to 0..100 and invalidates.
 * onDraw handles the empty and full cases directly. Otherwise it builds a closed path: up the left
 * side to the level, along a sine wave sampled every 2 px, down the right side and back along the
 * bottom.
 */
package fastcharge.fastcharging.chargemaster.batterydoctor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Fills the view from the bottom up to a percentage level, with a sine wave along the top edge of
 * the fill.
 */
public class ProgressWaveView extends View {

    private static final int FILL_COLOR = 0xFF26C6DA;

    /** Number of full sine periods across the view's width. */
    private static final float WAVE_CYCLES = 1.5f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final float amplitude;
    private int progress;

    public ProgressWaveView(Context context) {
        this(context, null);
    }

    public ProgressWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(FILL_COLOR);
        // The wave swings 4dp, in pixels, above and below the level.
        amplitude = 4 * context.getResources().getDisplayMetrics().density;
    }

    /** Sets the fill level in percent, clamped to 0..100. */
    public void setProgress(int progress) {
        if (progress < 0) {
            progress = 0;
        } else if (progress > 100) {
            progress = 100;
        }
        this.progress = progress;
        invalidate();
    }

    /** Read by ObjectAnimator.ofInt(view, "progress", end) for the start value. */
    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (progress <= 0 || width <= 0 || height <= 0) {
            return;
        }
        // A full level is drawn as a plain rectangle, so no wave shows at the top edge.
        if (progress >= 100) {
            canvas.drawRect(0, 0, width, height, paint);
            return;
        }
        // Example: height 200 with progress 30 gives a level of 140, measured down from the top.
        float level = height - height * progress / 100f;
        path.reset();
        path.moveTo(0, height);
        path.lineTo(0, level);
        // This is radians per pixel: with width 300 and 1.5 cycles, step is about 0.0314, so x =
        // 300 reaches 3π.
        double step = 2 * Math.PI * WAVE_CYCLES / width;
        for (int x = 0; x <= width; x += 2) {
            path.lineTo(x, level + amplitude * (float) Math.sin(x * step));
        }
        // With an odd width the 2 px loop stops one pixel short of the right edge, so the wave's
        // end point is added here.
        path.lineTo(width, level + amplitude * (float) Math.sin(width * step));
        path.lineTo(width, height);
        path.close();
        canvas.drawPath(path, paint);
    }
}

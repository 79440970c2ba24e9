// Stand-in for MPAndroidChart's pie chart: a view that draws one data set as a ring of slices in
// proportion to their values, starting at the rotation angle and going clockwise, with an optional
// hole in the middle. A tap on a slice reports that entry to the selection listener; a tap in the
// hole or outside the ring reports that nothing was selected. Settings the stand-in has no use for
// are accepted and have no effect.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.List;

public class PieChart extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private PieData data;
    private OnChartValueSelectedListener selectionListener;
    private boolean highlightPerTap = true;
    private boolean drawHole = true;
    private int holeColor = Color.WHITE;
    private float holeRadiusPercent = 50f;
    /**
     * Starts at 0, the 3 o'clock direction. The library's pie chart defaults to 270, so its first
     * slice starts at 12 o'clock.
     */
    private float rotationAngle = 0f;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    public PieData getData() {
        return data;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.selectionListener = listener;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        this.highlightPerTap = enabled;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        this.drawHole = enabled;
        invalidate();
    }

    public void setHoleColor(int color) {
        this.holeColor = color;
        invalidate();
    }

    /** The hole's radius, in percent of the chart's radius. */
    public void setHoleRadius(float percent) {
        this.holeRadiusPercent = percent;
        invalidate();
    }

    /** Where the first slice starts, in degrees clockwise from the 3 o'clock direction. */
    public void setRotationAngle(float angle) {
        this.rotationAngle = angle;
        invalidate();
    }

    /** Highlighted slices are not drawn differently here, so this only redraws. */
    public void highlightValues(Highlight[] highlights) {
        invalidate();
    }

    /** The stand-in does not animate; it just redraws. */
    public void animateY(int durationMillis, Easing.EasingOption easing) {
        invalidate();
    }

    public void setUsePercentValues(boolean enabled) {
    }

    public void setExtraOffsets(float left, float top, float right, float bottom) {
    }

    public void setDragDecelerationFrictionCoef(float coef) {
    }

    public void setTransparentCircleColor(int color) {
    }

    public void setTransparentCircleAlpha(int alpha) {
    }

    public void setTransparentCircleRadius(float percent) {
    }

    public void setDrawCenterText(boolean enabled) {
    }

    public void setDrawEntryLabels(boolean enabled) {
    }

    public void setRotationEnabled(boolean enabled) {
    }

    private float outerRadius() {
        return Math.min(getWidth(), getHeight()) / 2f;
    }

    private float holeRadius() {
        return drawHole ? outerRadius() * holeRadiusPercent / 100f : 0f;
    }

    private float total(List<PieEntry> entries) {
        float sum = 0f;
        for (PieEntry entry : entries) {
            if (entry.getY() > 0f) {
                sum += entry.getY();
            }
        }
        return sum;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) {
            return;
        }
        List<PieEntry> entries = data.getDataSet().getEntries();
        List<Integer> colors = data.getDataSet().getColors();
        float sum = total(entries);
        if (sum <= 0f) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = outerRadius();
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        paint.setStyle(Paint.Style.FILL);
        float start = rotationAngle;
        for (int i = 0; i < entries.size(); i++) {
            float value = entries.get(i).getY();
            if (value <= 0f) {
                continue;
            }
            float sweep = value / sum * 360f;
            paint.setColor(colors.isEmpty() ? Color.GRAY : colors.get(i % colors.size()));
            canvas.drawArc(oval, start, sweep, true, paint);
            start += sweep;
        }
        if (drawHole) {
            paint.setColor(holeColor);
            canvas.drawCircle(cx, cy, holeRadius(), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            if (highlightPerTap) {
                // Every tap on a slice selects it, even when that slice is already selected. The
                // library instead clears the selection and calls onNothingSelected when the same
                // slice is tapped a second time.
                onTap(event.getX(), event.getY());
            }
            performClick();
        }
        return true;
    }

    private void onTap(float x, float y) {
        if (data == null || selectionListener == null) {
            return;
        }
        List<PieEntry> entries = data.getDataSet().getEntries();
        float sum = total(entries);
        float dx = x - getWidth() / 2f;
        float dy = y - getHeight() / 2f;
        double distance = Math.hypot(dx, dy);
        if (sum <= 0f || distance > outerRadius() || distance < holeRadius()) {
            selectionListener.onNothingSelected();
            return;
        }
        // Screen y grows downwards, so atan2 already measures clockwise from 3 o'clock.
        double angle = Math.toDegrees(Math.atan2(dy, dx)) - rotationAngle;
        angle = ((angle % 360.0) + 360.0) % 360.0;
        // The last slice takes whatever rounding leaves at the end of the circle.
        PieEntry picked = null;
        float end = 0f;
        for (PieEntry entry : entries) {
            if (entry.getY() <= 0f) {
                continue;
            }
            picked = entry;
            end += entry.getY() / sum * 360f;
            if (angle < end) {
                break;
            }
        }
        // The highlight's x is the entry's own x, which PieEntry leaves at 0 unless setX is
        // called, so every slice gives 0 by default. The library's pie highlighter puts the tapped
        // slice's index there instead.
        selectionListener.onValueSelected(picked, new Highlight(picked.getX(), 0));
    }
}

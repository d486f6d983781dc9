/*
 * Stand-in for the charting library (not served by any registry here), written from its callers
 * in this project: a View that draws its LineData as a line inside its axes, showing at most
 * the visible x range from the x it was moved to.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.utils.Transformer;

public class LineChart extends View {

    /** The content area, where the line is drawn, as fractions of the view's width and height. */
    private static final float LEFT = 0.12f, RIGHT = 0.88f, TOP = 0.1f, BOTTOM = 0.88f;

    private LineData data;
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final ComponentBase xAxis = new ComponentBase();
    private final ComponentBase legend = new ComponentBase();
    private final Description description = new Description();
    private final Transformer transformer = new Transformer();
    /** 0 shows the whole x range of the data. */
    private float visibleXRangeMaximum;
    private float lowX;
    private float windowLow, windowHigh;

    public LineChart(Context context) {
        super(context);
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public ComponentBase getXAxis() {
        return xAxis;
    }

    public ComponentBase getLegend() {
        return legend;
    }

    public Description getDescription() {
        return description;
    }

    public LineData getData() {
        return data;
    }

    public void setData(LineData data) {
        this.data = data;
        notifyDataSetChanged();
    }

    /**
     * Here this only redraws; the library's notifyDataSetChanged also recomputes axis ranges and
     * offsets before the redraw.
     */
    public void notifyDataSetChanged() {
        invalidate();
    }

    public void setVisibleXRangeMaximum(float visibleXRangeMaximum) {
        this.visibleXRangeMaximum = visibleXRangeMaximum;
    }

    /** Puts x at the left edge, as far as the data reaches. */
    public void moveViewToX(float x) {
        this.lowX = x;
        invalidate();
    }

    /** The transformer for the current size, data and window; both axes share one y range. */
    public Transformer getTransformer(YAxis.AxisDependency dependency) {
        float xMin = 0f, xMax = 1f, yMin = 0f, yMax = 1f;
        if (data != null && data.getEntryCount() > 0) {
            xMin = data.getXMin();
            xMax = data.getXMax();
            yMin = data.getYMin();
            yMax = data.getYMax();
        }
        float range = xMax - xMin;
        if (visibleXRangeMaximum > 0 && visibleXRangeMaximum < range) range = visibleXRangeMaximum;
        if (range <= 0) range = 1f;
        windowLow = Math.max(xMin, Math.min(lowX, xMax - range));
        windowHigh = windowLow + range;
        if (yMax <= yMin) {
            yMin -= 1f;
            yMax += 1f;
        }
        transformer.prepare(LEFT * getWidth(), TOP * getHeight(), (RIGHT - LEFT) * getWidth(),
                (BOTTOM - TOP) * getHeight(), windowLow, windowHigh, yMin, yMax);
        return transformer;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = LEFT * getWidth(), right = RIGHT * getWidth();
        float top = TOP * getHeight(), bottom = BOTTOM * getHeight();
        Transformer t = getTransformer(YAxis.AxisDependency.LEFT);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(0.04f * getHeight());
        paint.setColor(axisLeft.getTextColor());
        canvas.drawLine(left, top, left, bottom, paint);
        paint.setColor(axisRight.getTextColor());
        canvas.drawLine(right, top, right, bottom, paint);
        paint.setColor(xAxis.getTextColor());
        canvas.drawLine(left, bottom, right, bottom, paint);
        // This stub still draws the three axis lines when data is null, while the library draws
        // its no-data text in place of the chart.
        if (data == null || data.getEntryCount() == 0) return;
        String low = String.valueOf(data.getYMin()), high = String.valueOf(data.getYMax());
        float lowY = (float) t.getPixelForValues(0f, data.getYMin()).y;
        float highY = (float) t.getPixelForValues(0f, data.getYMax()).y;
        paint.setColor(axisLeft.getTextColor());
        canvas.drawText(high, 2f, highY, paint);
        canvas.drawText(low, 2f, lowY, paint);
        paint.setColor(axisRight.getTextColor());
        canvas.drawText(high, right + 4f, highY, paint);
        canvas.drawText(low, right + 4f, lowY, paint);
        paint.setColor(xAxis.getTextColor());
        canvas.drawText(String.valueOf(windowLow), left, bottom + 0.05f * getHeight(), paint);
        String end = String.valueOf(windowHigh);
        canvas.drawText(end, right - paint.measureText(end), bottom + 0.05f * getHeight(), paint);
        paint.setColor(legend.getTextColor());
        canvas.drawText(String.valueOf(data.getLabel()), left, 0.07f * getHeight(), paint);
        paint.setColor(description.getTextColor());
        canvas.drawText(description.getText(), right - paint.measureText(description.getText()),
                0.97f * getHeight(), paint);
        canvas.save();
        canvas.clipRect(left, top, right, bottom);
        data.draw(canvas, t, bottom);
        canvas.restore();
    }
}

/*
 * Stand-in for the charting library (not served by any registry here), written from its callers
 * in this project: the data of a line chart, one line, with its bounds and how it is drawn.
 */
package com.github.mikephil.charting.data;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.github.mikephil.charting.utils.MPPointD;
import com.github.mikephil.charting.utils.Transformer;

public class LineData {

    private final LineDataSet dataSet;

    /**
     * Holds exactly one data set; the library's LineData takes any number of sets and sums their
     * entries in getEntryCount.
     */
    public LineData(LineDataSet dataSet) {
        this.dataSet = dataSet;
    }

    public int getEntryCount() {
        return dataSet.entries.size();
    }

    public float getXMin() {
        return bound(true, false);
    }

    public float getXMax() {
        return bound(true, true);
    }

    public float getYMin() {
        return bound(false, false);
    }

    public float getYMax() {
        return bound(false, true);
    }

    /** Smallest or largest x or y of the entries; 0 without entries. */
    private float bound(boolean isX, boolean max) {
        if (dataSet.entries.isEmpty()) return 0f;
        float result = max ? -Float.MAX_VALUE : Float.MAX_VALUE;
        for (Entry e : dataSet.entries) {
            float v = isX ? e.getX() : e.getY();
            result = max ? Math.max(result, v) : Math.min(result, v);
        }
        return result;
    }

    public String getLabel() {
        return dataSet.label;
    }

    /** Draws the line through the entries, in pixels given by the transformer. */
    public void draw(Canvas canvas, Transformer transformer, float bottom) {
        LineDataSet set = dataSet;
        if (set.entries.isEmpty()) return;
        Path line = new Path();
        MPPointD[] pixels = new MPPointD[set.entries.size()];
        MPPointD previous = null, first = null;
        for (int i = 0; i < pixels.length; i++) {
            Entry e = set.entries.get(i);
            MPPointD p = pixels[i] = transformer.getPixelForValues(e.getX(), e.getY());
            if (previous == null) {
                line.moveTo((float) p.x, (float) p.y);
                first = p;
            } else if (set.mode == LineDataSet.Mode.CUBIC_BEZIER) {
                // Both control points sit at the midpoint x of the two pixels; the library's cubic
                // mode derives them from neighbouring points scaled by the set's cubic intensity,
                // so curves differ in shape.
                float middle = (float) (previous.x + p.x) / 2f;
                line.cubicTo(middle, (float) previous.y, middle, (float) p.y, (float) p.x, (float) p.y);
            } else {
                line.lineTo((float) p.x, (float) p.y);
            }
            previous = p;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (set.drawFilled) {
            Path area = new Path(line);
            area.lineTo((float) previous.x, bottom);
            area.lineTo((float) first.x, bottom);
            area.close();
            paint.setColor(set.color);
            paint.setAlpha(60);
            canvas.drawPath(area, paint);
        }
        paint.setColor(set.color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(set.lineWidth);
        canvas.drawPath(line, paint);
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < pixels.length; i++) {
            MPPointD p = pixels[i];
            paint.setColor(set.circleColor);
            canvas.drawCircle((float) p.x, (float) p.y, set.lineWidth * 2f, paint);
            if (set.drawValues) {
                paint.setColor(set.valueTextColor);
                canvas.drawText(String.valueOf(set.entries.get(i).getY()), (float) p.x, (float) p.y - 8f, paint);
            }
        }
    }
}

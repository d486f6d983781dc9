/*
 * Stand-in for the charting library (not served by any registry here), written from its callers
 * in this project: the entries of one line, with how that line is drawn.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;

import java.util.List;

public class LineDataSet {

    public enum Mode { CUBIC_BEZIER }

    final List<Entry> entries;
    final String label;
    Mode mode;
    boolean drawFilled;
    boolean drawValues = true;
    float lineWidth = 1f;
    int color = 0xFF000000;
    int valueTextColor = 0xFF000000;
    int circleColor = 0xFF000000;

    public LineDataSet(List<Entry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setDrawFilled(boolean drawFilled) {
        this.drawFilled = drawFilled;
    }

    public void setDrawValues(boolean drawValues) {
        this.drawValues = drawValues;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setValueTextColor(int valueTextColor) {
        this.valueTextColor = valueTextColor;
    }

    public void setCircleColor(int circleColor) {
        this.circleColor = circleColor;
    }

    public YAxis.AxisDependency getAxisDependency() {
        return YAxis.AxisDependency.LEFT;
    }
}

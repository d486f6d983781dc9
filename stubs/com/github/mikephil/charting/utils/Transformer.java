/*
 * Stand-in for the charting library (not served by any registry here), written from its callers
 * in this project: maps values in axis units to pixels of the chart's content area.
 */
package com.github.mikephil.charting.utils;

public class Transformer {

    private float left, top, width, height;
    private float xLow = 0f, xHigh = 1f, yMin = 0f, yMax = 1f;

    /** Sets the content area in pixels and the visible window in axis units. */
    public void prepare(float left, float top, float width, float height,
                        float xLow, float xHigh, float yMin, float yMax) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
        this.xLow = xLow;
        this.xHigh = xHigh;
        this.yMin = yMin;
        this.yMax = yMax;
    }

    /** x grows to the right from the window's low x; y grows upward from the bottom edge. */
    public MPPointD getPixelForValues(float x, float y) {
        double px = left + (x - xLow) / (double) (xHigh - xLow) * width;
        double py = top + height - (y - yMin) / (double) (yMax - yMin) * height;
        return new MPPointD(px, py);
    }
}

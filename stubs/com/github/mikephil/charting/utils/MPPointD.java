/*
 * Stand-in for the charting library (not served by any registry here), written from its callers
 * in this project: a point in pixels.
 */
package com.github.mikephil.charting.utils;

public class MPPointD {

    public double x;
    public double y;

    public MPPointD(double x, double y) {
        this.x = x;
        this.y = y;
    }
}

/*
 * Stand-in for the charting library (not served by any registry here), written from its callers
 * in this project: one point of a line, x and y in axis units.
 */
package com.github.mikephil.charting.data;

public class Entry {

    private final float x;
    private final float y;

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}

/*
 * Stand-in for the charting library (not served by any registry here), written from its callers
 * in this project: a part of the chart that draws text (axis labels, legend).
 */
package com.github.mikephil.charting.components;

public class ComponentBase {

    int textColor = 0xFF000000;

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getTextColor() {
        return textColor;
    }
}

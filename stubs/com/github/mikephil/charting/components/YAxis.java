/*
 * Stand-in for the charting library (not served by any registry here), written from its callers
 * in this project: a y axis, left or right.
 */
package com.github.mikephil.charting.components;

public class YAxis extends ComponentBase {

    public enum AxisDependency { LEFT, RIGHT }
}

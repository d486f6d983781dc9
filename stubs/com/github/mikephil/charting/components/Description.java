/*
 * Stand-in for the charting library (not served by any registry here), written from its callers
 * in this project: the text drawn at the chart's lower right corner.
 */
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {

    private String text = "";

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}

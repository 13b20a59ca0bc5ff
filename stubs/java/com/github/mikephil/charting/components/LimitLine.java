/*
 * Stand-in for the chart library that no registry serves here (see AxisBase): a labelled
 * horizontal line at a value of the axis it is added to.
 */
package com.github.mikephil.charting.components;

import android.graphics.Color;

public class LimitLine {

    private final float mLimit;
    private final String mLabel;
    private int mLineColor = Color.RED;
    private float mLineWidth = 1f;
    private int mTextColor = Color.BLACK;
    private float mTextSize = 10f;

    public LimitLine(float limit, String label) {
        mLimit = limit;
        mLabel = label;
    }

    public void setLineColor(int color) {
        mLineColor = color;
    }

    /**
     * Keeps the width as given, while the library clamps it to 0.2–12 and converts it from dp to
     * pixels.
     */
    public void setLineWidth(float width) {
        mLineWidth = width;
    }

    public void setTextColor(int color) {
        mTextColor = color;
    }

    public void setTextSize(float size) {
        mTextSize = size;
    }

    public float getLimit() {
        return mLimit;
    }

    public String getLabel() {
        return mLabel;
    }

    public int getLineColor() {
        return mLineColor;
    }

    public float getLineWidth() {
        return mLineWidth;
    }

    public int getTextColor() {
        return mTextColor;
    }

    public float getTextSize() {
        return mTextSize;
    }
}

/*
 * Stand-in for the chart library that no registry serves here (see AxisBase): the value axis.
 * Without a set range the chart spans its data and limit lines.
 */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    private Float mAxisMaximum;
    private Float mAxisMinimum;

    public void setAxisMaxValue(float max) {
        mAxisMaximum = max;
    }

    public void setAxisMinValue(float min) {
        mAxisMinimum = min;
    }

    /** The set maximum, or null when none was set. */
    public Float getAxisMaximum() {
        return mAxisMaximum;
    }

    /** The set minimum, or null when none was set. */
    public Float getAxisMinimum() {
        return mAxisMinimum;
    }
}

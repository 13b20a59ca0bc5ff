/*
 * Stand-in for the chart library that no registry serves here (see AxisBase): the x axis, whose
 * labels are the chart data's x values.
 */
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    /**
     * Only BOTTOM is declared here, while the library's XAxisPosition also has TOP and others, and
     * setPosition below ignores its argument, where the library keeps it for drawing.
     */
    public enum XAxisPosition { BOTTOM }

    private float mLabelRotationAngle = 0f;

    /** BOTTOM is the one position: the chart draws its labels below the data. */
    public void setPosition(XAxisPosition position) {
    }

    public void setLabelRotationAngle(float angle) {
        mLabelRotationAngle = angle;
    }

    public float getLabelRotationAngle() {
        return mLabelRotationAngle;
    }
}

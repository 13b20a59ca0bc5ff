/*
 * Stand-in for the chart library that no registry serves here (see AxisBase): a ready set of
 * data set colours.
 */
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public final class ColorTemplate {

    /**
     * These five colours are not the library's own JOYFUL_COLORS values.
     */
    public static final int[] JOYFUL_COLORS = {
            Color.rgb(230, 90, 120), Color.rgb(250, 170, 60), Color.rgb(245, 220, 90),
            Color.rgb(100, 200, 130), Color.rgb(60, 160, 220)
    };

    private ColorTemplate() {
    }
}

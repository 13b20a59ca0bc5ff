/*
 * Stand-in for the chart library that no registry serves here: the few members of its 2.x API
 * that this app calls, written for this app. The base of the chart's axes; keeps their limit lines.
 */
package com.github.mikephil.charting.components;

import java.util.ArrayList;
import java.util.List;

public abstract class AxisBase {

    private final List<LimitLine> mLimitLines = new ArrayList<>();

    public void addLimitLine(LimitLine limitLine) {
        mLimitLines.add(limitLine);
    }

    public List<LimitLine> getLimitLines() {
        return mLimitLines;
    }
}

/*
 * Stand-in for the chart library that no registry serves here (see AxisBase): entries drawn as
 * one line in the set's colour, with a circle at each entry.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class LineDataSet {

    private final List<Entry> mEntries;
    private String mLabel;
    private final List<Integer> mColors = new ArrayList<>();
    private List<Integer> mCircleColors = new ArrayList<>();
    private float mLineWidth = 1f;
    private float mCircleSize = 4f;
    private float mValueTextSize = 9f;

    public LineDataSet(List<Entry> entries, String label) {
        mEntries = entries;
        mLabel = label;
        mColors.add(Color.GRAY);
    }

    public void setColors(int... colors) {
        mColors.clear();
        for (int color : colors) {
            mColors.add(color);
        }
    }

    /** Replaces the colours set before with this one. */
    public void setColor(int color) {
        setColors(color);
    }

    public void setCircleColors(List<Integer> colors) {
        mCircleColors = colors;
    }

    /**
     * Keeps the width as given, while the library clamps it to 0.2–10 and converts it from dp to
     * pixels.
     */
    public void setLineWidth(float width) {
        mLineWidth = width;
    }

    /**
     * Keeps the size as given, where the library converts it from dp to pixels.
     */
    public void setCircleSize(float size) {
        mCircleSize = size;
    }

    public void setValueTextSize(float size) {
        mValueTextSize = size;
    }

    public void setLabel(String label) {
        mLabel = label;
    }

    public List<Entry> getEntries() {
        return mEntries;
    }

    public String getLabel() {
        return mLabel;
    }

    public int getColor() {
        return mColors.get(0);
    }

    /** The circle colour of the entry at index i: the circle colours in turn, else the line colour. */
    public int getCircleColor(int i) {
        return mCircleColors.isEmpty() ? getColor() : mCircleColors.get(i % mCircleColors.size());
    }

    public List<Integer> getCircleColors() {
        return mCircleColors;
    }

    public float getLineWidth() {
        return mLineWidth;
    }

    public float getCircleSize() {
        return mCircleSize;
    }

    public float getValueTextSize() {
        return mValueTextSize;
    }
}

/*
 * Stand-in for the chart library that no registry serves here (see AxisBase): a view that keeps
 * the data, axes and description it is given and draws them plainly - each data set as a line in
 * its colour with circles in its circle colours, the left axis' limit lines, the x labels and the
 * description - within the left axis' range, or the range of the data and limit lines. As in that
 * API, the x labels set the x range: an entry whose x index has no label is not drawn.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

/**
 * Unlike the library's LineChart, this view takes no touch input, so there is no zooming, dragging
 * or highlighting, and it draws no legend, grid lines or right axis.
 */
public class LineChart extends View {

    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData mData;
    private String mDescription = "";
    private float mVisibleXRangeMaximum = Float.MAX_VALUE;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public void setData(LineData data) {
        mData = data;
        invalidate();
    }

    public LineData getData() {
        return mData;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    /** Draws at once: this chart does not animate. */
    public void animateXY(int durationMillisX, int durationMillisY) {
        invalidate();
    }

    /** The widest x span shown, counted from the first x index. */
    public void setVisibleXRangeMaximum(float maxXRange) {
        mVisibleXRangeMaximum = maxXRange;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float dp = getResources().getDisplayMetrics().density;
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextAlign(Paint.Align.LEFT);
        mPaint.setTextSize(10 * dp);
        mPaint.setColor(Color.BLACK);
        if (mData == null) {
            canvas.drawText("No chart data available.", 8 * dp, getHeight() / 2f, mPaint);
            return;
        }

        boolean rotated = mXAxis.getLabelRotationAngle() != 0f;
        float labelSpace = mPaint.getTextSize();
        int count = mData.getXVals().size();
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        for (String label : mData.getXVals()) {
            labelSpace = Math.max(labelSpace, rotated ? mPaint.measureText(label) : 0f);
        }
        // Entries past the visible range are left out of the scale and not drawn at all, whereas
        // the library keeps them and lets the chart scroll to them.
        float last = Math.min(count - 1, mVisibleXRangeMaximum);
        for (LineDataSet set : mData.getDataSets()) {
            for (Entry entry : set.getEntries()) {
                if (entry.getXIndex() > last) continue;
                min = Math.min(min, entry.getVal());
                max = Math.max(max, entry.getVal());
            }
        }
        for (LimitLine line : mAxisLeft.getLimitLines()) {
            min = Math.min(min, line.getLimit());
            max = Math.max(max, line.getLimit());
        }
        if (mAxisLeft.getAxisMinimum() != null) min = mAxisLeft.getAxisMinimum();
        if (mAxisLeft.getAxisMaximum() != null) max = mAxisLeft.getAxisMaximum();
        if (min > max) {
            min = 0f;
            max = 1f;
        } else if (min == max) {
            max = min + 1f;
        }

        float left = 16 * dp;
        float right = getWidth() - 16 * dp;
        float top = 16 * dp;
        float bottom = getHeight() - labelSpace - 24 * dp;
        float xScale = (right - left) / Math.max(1f, last);
        float yScale = (bottom - top) / (max - min);

        mPaint.setColor(Color.GRAY);
        mPaint.setStrokeWidth(dp);
        canvas.drawLine(left, top, left, bottom, mPaint);
        canvas.drawLine(left, bottom, right, bottom, mPaint);

        for (LimitLine line : mAxisLeft.getLimitLines()) {
            float y = bottom - (line.getLimit() - min) * yScale;
            mPaint.setColor(line.getLineColor());
            mPaint.setStrokeWidth(line.getLineWidth() * dp);
            canvas.drawLine(left, y, right, y, mPaint);
            mPaint.setColor(line.getTextColor());
            mPaint.setTextSize(line.getTextSize() * dp);
            mPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(line.getLabel(), right, y - 2 * dp, mPaint);
        }

        for (LineDataSet set : mData.getDataSets()) {
            Path path = new Path();
            boolean first = true;
            for (Entry entry : set.getEntries()) {
                if (entry.getXIndex() > last) continue;
                float x = left + entry.getXIndex() * xScale;
                float y = bottom - (entry.getVal() - min) * yScale;
                if (first) path.moveTo(x, y);
                else path.lineTo(x, y);
                first = false;
            }
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(set.getColor());
            mPaint.setStrokeWidth(set.getLineWidth() * dp);
            canvas.drawPath(path, mPaint);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setTextAlign(Paint.Align.CENTER);
            mPaint.setTextSize(set.getValueTextSize() * dp);
            for (int i = 0; i < set.getEntries().size(); i++) {
                Entry entry = set.getEntries().get(i);
                if (entry.getXIndex() > last) continue;
                float x = left + entry.getXIndex() * xScale;
                float y = bottom - (entry.getVal() - min) * yScale;
                mPaint.setColor(set.getCircleColor(i));
                canvas.drawCircle(x, y, set.getCircleSize() * dp, mPaint);
                if (set.getValueTextSize() > 0f) {
                    mPaint.setColor(Color.BLACK);
                    canvas.drawText(String.valueOf(entry.getVal()), x, y - (set.getCircleSize() + 3) * dp, mPaint);
                }
            }
        }

        mPaint.setColor(Color.BLACK);
        mPaint.setTextSize(10 * dp);
        for (int i = 0; i < mData.getXVals().size() && i <= last; i++) {
            float x = left + i * xScale;
            canvas.save();
            if (rotated) {
                // Turned labels end at the axis, so that they read along the turn below it.
                mPaint.setTextAlign(Paint.Align.RIGHT);
                canvas.rotate(mXAxis.getLabelRotationAngle(), x, bottom + 4 * dp);
                canvas.drawText(mData.getXVals().get(i), x, bottom + 4 * dp + mPaint.getTextSize() / 3, mPaint);
            } else {
                mPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(mData.getXVals().get(i), x, bottom + 4 * dp + mPaint.getTextSize(), mPaint);
            }
            canvas.restore();
        }

        mPaint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(mDescription, right, getHeight() - 6 * dp, mPaint);
    }
}

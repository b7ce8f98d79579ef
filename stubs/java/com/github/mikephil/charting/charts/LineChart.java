/*
 * Stand-in for MPAndroidChart's LineChart (com.github.mikephil.charting, served by JitPack only, not Maven Central):
 * a plain view that keeps its data and settings and draws each data set as a line against its own axis.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

public class LineChart extends View implements LineDataProvider {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;
    private String description;
    private boolean touchEnabled, dragEnabled, scaleEnabled, pinchZoom, drawGridBackground;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Only stored: this stub handles no touch, drag or zoom gestures, unlike MPAndroidChart, which
     * uses these flags for them.
     */
    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    /** Draws at once: the stand-in does not animate. */
    public void animateXY(int durationMillisX, int durationMillisY) {
        invalidate();
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    @Override
    public LineData getData() {
        return data;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null || data.getXVals().size() < 2) return;
        float stepX = getWidth() / (float) (data.getXVals().size() - 1);
        for (ILineDataSet set : data.getDataSets()) {
            YAxis axis = set.getAxisDependency() == YAxis.AxisDependency.LEFT ? axisLeft : axisRight;
            // Scales each line from zero to the axis max that was set, or 1 when none was set, and
            // ignores the min. MPAndroidChart fits unset ranges to the data and also draws axes,
            // grid, legend and description.
            float max = axis.getAxisMaxValue() > 0 ? axis.getAxisMaxValue() : 1;
            paint.setColor(set.getColor());
            for (int i = 1; i < set.getEntryCount(); i++) {
                float y0 = getHeight() * (1 - set.getEntryForIndex(i - 1).getVal() / max);
                float y1 = getHeight() * (1 - set.getEntryForIndex(i).getVal() / max);
                canvas.drawLine(stepX * (i - 1), y0, stepX * i, y1, paint);
            }
        }
    }
}

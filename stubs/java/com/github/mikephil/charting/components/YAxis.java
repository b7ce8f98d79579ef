/* Stand-in for MPAndroidChart (com.github.mikephil.charting.components): a y axis of the chart, left or right. */
package com.github.mikephil.charting.components;

public class YAxis {
    public enum AxisDependency { LEFT, RIGHT }

    public enum YAxisLabelPosition { OUTSIDE_CHART }

    private boolean enabled = true, drawGridLines = true, drawZeroLine = true;
    private int labelCount = 6, textColor, axisLineColor;
    private YAxisLabelPosition position = YAxisLabelPosition.OUTSIDE_CHART;
    private float axisMinValue, axisMaxValue;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * force is ignored here; in MPAndroidChart it makes the axis show exactly count labels.
     */
    public void setLabelCount(int count, boolean force) {
        labelCount = count;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setPosition(YAxisLabelPosition position) {
        this.position = position;
    }

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public void setAxisLineColor(int color) {
        axisLineColor = color;
    }

    public void setDrawZeroLine(boolean enabled) {
        drawZeroLine = enabled;
    }

    public void setAxisMinValue(float min) {
        axisMinValue = min;
    }

    public void setAxisMaxValue(float max) {
        axisMaxValue = max;
    }

    public float getAxisMaxValue() {
        return axisMaxValue;
    }
}

/*
 * Immutable holder that pairs the two axis maxima with the line data, so a chart can be set up
 * from one object.
 */
package com.lanbetro.tv.Carcam.ui.trace;

import com.github.mikephil.charting.data.LineData;

/**
 * 轨迹图表的数据：左轴（速度）与右轴（海拔）的最大值和折线数据
 */
public class ChartEntity {
    public final float AxisMaxValueLeft;
    public final float AxisMaxValueRight;
    public final LineData lineData;

    public ChartEntity(float AxisMaxValueLeft, float AxisMaxValueRight, LineData lineData) {
        this.AxisMaxValueLeft = AxisMaxValueLeft;
        this.AxisMaxValueRight = AxisMaxValueRight;
        this.lineData = lineData;
    }
}

/* Stand-in for MPAndroidChart (com.github.mikephil.charting.components): the chart's x axis. */
package com.github.mikephil.charting.components;

public class XAxis {
    public enum XAxisPosition { BOTTOM }

    private XAxisPosition position;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }
}

/* Stand-in for MPAndroidChart (com.github.mikephil.charting.components): the chart's legend. */
package com.github.mikephil.charting.components;

public class Legend {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}

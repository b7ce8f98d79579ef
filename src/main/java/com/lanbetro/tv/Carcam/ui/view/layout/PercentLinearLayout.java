/*
 * A LinearLayout that adds no behaviour; its only constructor is the one used when inflating from
 * XML.
 */
package com.lanbetro.tv.Carcam.ui.view.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 设备页的根布局（LinearLayout）
 */
public class PercentLinearLayout extends LinearLayout {

    public PercentLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

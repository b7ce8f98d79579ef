package com.lanbetro.tv.Carcam.ui.view;

/**
 * A point in view coordinates, as CustomTitleView's polygon test uses it (double, since it sets a
 * coordinate to -INFINITY, a double).
 */
public class Point {
    public double x, y;

    public Point() {
    }

    public Point(double x, double y) {
        this.x = x;
        this.y = y;
    }
}

package com.lanbetro.tv.Carcam.ui.view;

/**
 * A segment from pt1 to pt2; both ends exist from the start, so their coordinates can be set.
 */
public class LineSegment {
    public Point pt1 = new Point(), pt2 = new Point();
}

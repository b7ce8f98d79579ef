/*
 * Exercises CustomTitleView under Robolectric. One test builds it in code inside a FrameLayout,
 * lays it out and draws it onto a bitmap to fix its frame edges nDrawLeft and nDrawRight, then
 * drags the frame with synthetic touches. The other builds it from an attribute set and checks
 * InPolygon's three answers: 0 inside, 1 on an edge, 2 outside.
 */
package com.lanbetro.tv.Carcam.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.lanbetro.common.Carcam.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CustomTitleViewTest {

    private static CustomTitleView view(Activity activity) {
        // Attribute values are given as strings, the way a layout file holds them.
        return new CustomTitleView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.titleText, "1234")
                .addAttribute(R.attr.titleTextSize, "20sp")
                .addAttribute(R.attr.titleTextColor, "#ff0000").build());
    }

    private static void touch(View v, int action, float x) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are equal; y 150 lies within the view's 300 px height.
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 150, 0));
    }

    @Test
    public void measuresDrawsAndDragsItsFrame() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // built in code, without attributes, and placed 200 px below its parent's top
        CustomTitleView title = new CustomTitleView(activity);
        FrameLayout parent = new FrameLayout(activity);
        // 400 by 300; with the 200 px top margin the view ends at 500, the parent's full height.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(400, 300);
        params.topMargin = 200;
        parent.addView(title, params);
        activity.setContentView(parent);
        parent.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 400, 500);
        // The exact parent width and the exact 400 px child width give 400.
        assertEquals(400, title.getMeasuredWidth());
        assertEquals(10, title.nDrawLeft, 0);

        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888));
        // Drawn onto a bitmap of the view's own size before the edges are read again.
        title.draw(canvas);
        assertEquals(380, title.nMeasuredWidth, 0);
        assertEquals(400, title.nDrawRight, 0);

        // a press inside the frame's middle grabs the whole frame; a drag moves both edges
        touch(title, MotionEvent.ACTION_DOWN, 200);
        // From 200 to 170 is a 30 px move left, which would put the left edge at -20.
        touch(title, MotionEvent.ACTION_MOVE, 170);
        assertEquals(10, title.nDrawLeft, 0); // left stays at 10 at least
        touch(title, MotionEvent.ACTION_UP, 170);
        // a press on the left handle, in the view's own coordinates, drags only the left edge
        touch(title, MotionEvent.ACTION_DOWN, 20);
        // From 20 to 120 moves the left edge by 100, from 10 to 110.
        touch(title, MotionEvent.ACTION_MOVE, 120);
        assertEquals(110, title.nDrawLeft, 0);
        assertEquals(400, title.nDrawRight, 0);
    }

    @Test
    public void inPolygonTellsInsideEdgeAndOutside() {
        CustomTitleView title = view(Robolectric.setupActivity(Activity.class));
        java.util.List<Point> square = Arrays.asList(new Point(0, 0), new Point(10, 0), new Point(10, 10), new Point(0, 10));
        // (10,5) lies on the right edge and (15,5) beyond it.
        assertEquals(0, title.InPolygon(square, new Point(5, 5)));
        assertEquals(1, title.InPolygon(square, new Point(10, 5)));
        assertEquals(2, title.InPolygon(square, new Point(15, 5)));
        // the ray runs through a vertex shared by two edges: counted once
        java.util.List<Point> diamond = Arrays.asList(new Point(5, 0), new Point(10, 5), new Point(5, 10), new Point(0, 5));
        // (7,5) and (-1,5) lie on one line with the vertices (0,5) and (10,5).
        assertEquals(0, title.InPolygon(diamond, new Point(7, 5)));
        assertEquals(2, title.InPolygon(diamond, new Point(-1, 5)));
    }
}

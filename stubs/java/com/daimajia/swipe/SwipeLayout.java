/*
 * Stand-in for daimajia's SwipeLayout (com.daimajia.swipe, not served by Maven Central): a plain container whose
 * first child is the bottom view (shown only while open) and whose last child is the surface. A swipe to the
 * left opens it, to the right closes it; each change calls the swipe listeners.
 */
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SwipeLayout extends FrameLayout {
    public enum ShowMode { PullOut }

    public interface SwipeListener {
        void onStartOpen(SwipeLayout layout);

        void onOpen(SwipeLayout layout);

        void onStartClose(SwipeLayout layout);

        void onClose(SwipeLayout layout);
    }

    private final List<SwipeListener> listeners = new ArrayList<>();
    private ShowMode showMode = ShowMode.PullOut;
    private boolean open;
    private float downX;

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShowMode(ShowMode mode) {
        showMode = mode;
    }

    public void addSwipeListener(SwipeListener listener) {
        listeners.add(listener);
    }

    public void open(boolean smooth) {
        if (open) return;
        open = true;
        for (SwipeListener l : new ArrayList<>(listeners)) l.onStartOpen(this);
        showBottom();
        for (SwipeListener l : new ArrayList<>(listeners)) l.onOpen(this);
    }

    public void close(boolean smooth) {
        if (!open) return;
        open = false;
        for (SwipeListener l : new ArrayList<>(listeners)) l.onStartClose(this);
        showBottom();
        for (SwipeListener l : new ArrayList<>(listeners)) l.onClose(this);
    }

    private void showBottom() {
        if (getChildCount() > 1) getChildAt(0).setVisibility(open ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        showBottom();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return swiped(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        swiped(ev);
        return true;
    }

    /** Opens on a swipe to the left, closes on one to the right; true once the move passes the touch slop. */
    private boolean swiped(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dx = ev.getX() - downX;
            if (Math.abs(dx) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                if (dx < 0) open(true);
                else close(true);
                return true;
            }
        }
        return false;
    }
}

/*
 * Lets the user drag this vertical layout's content down at the top or up at the bottom to start a
 * refresh or a load. A move is intercepted only when canPull finds the drag beyond the touch slop
 * in an allowed direction with no visible descendant still able to scroll that way. The content
 * then follows the finger at half the distance, by translating every child. On release the offset
 * is compared with a 60dp threshold to refresh, load, or spring back. stopRefresh and stopLoadMore
 * clear the busy flags and move the content back.
 */
package com.lanbetro.tv.Carcam.ui.view.xrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lanbetro.tv.Carcam.common.utils.DensityUtil;

/**
 * 下拉刷新、上拉加载的容器：内容到顶后下拉超过 60dp 松手调用 onRefresh，到底后上拉（需 setPullLoadEnable）
 * 调用 onLoadMore；刷新中内容保持下移，直到 stopRefresh。没有监听器时松手即复位。
 */
public class XRefreshView extends LinearLayout {
    private XRefreshViewListener listener;
    private boolean forbidRefresh;
    private boolean pullLoadEnable;
    private boolean refreshing;
    private boolean loading;
    private float startY;
    /**
     * The shared translation of all children in pixels, positive when pulled down and negative
     * when pulled up.
     */
    private int offset;
    private final int threshold;
    private final int touchSlop;

    public XRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        threshold = DensityUtil.dip2px(context, 60);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setXRefreshViewListener(XRefreshViewListener listener) {
        this.listener = listener;
    }

    /** true 时禁止下拉刷新 */
    public void setZForbidenRefresh(boolean forbid) {
        forbidRefresh = forbid;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
    }

    public void stopRefresh() {
        refreshing = false;
        moveContent(0);
    }

    public void stopLoadMore() {
        loading = false;
        moveContent(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            startY = ev.getY();
            // Only records the start, so children still receive the down event and can handle
            // taps.
            return false;
        }
        return ev.getAction() == MotionEvent.ACTION_MOVE && canPull(ev.getY() - startY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getY();
                // Returning true keeps the rest of the gesture coming to this view.
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - startY;
                // Once the content has moved, it keeps following the finger even after the drag
                // shrinks back inside the slop.
                if (canPull(dy) || offset != 0) {
                    // Halved, so a 240px drag moves the content 120px.
                    moveContent((int) (dy / 2));
                    if (listener != null) {
                        // The first value is the fraction of the threshold reached: with a 150px
                        // threshold, an offset of 75px gives 0.5.
                        listener.onHeaderMove((double) offset / threshold, offset);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null && offset != 0) {
                    listener.onRelease(offset);
                }
                // A refresh keeps the content shifted by the threshold until stopRefresh, while
                // load-more puts it back at once and waits for stopLoadMore.
                if (offset >= threshold && listener != null) {
                    refreshing = true;
                    moveContent(threshold);
                    listener.onRefresh();
                } else if (offset <= -threshold && listener != null) {
                    loading = true;
                    moveContent(0);
                    listener.onLoadMore(false);
                } else {
                    moveContent(0);
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private boolean canPull(float dy) {
        if (dy > touchSlop) {
            // Direction -1 asks whether anything inside can still scroll toward its top; if so,
            // the drag belongs to that content.
            return !forbidRefresh && !refreshing && !canScroll(this, -1);
        }
        return dy < -touchSlop && pullLoadEnable && !loading && !canScroll(this, 1);
    }

    /**
     * Depth-first check: true if this view, or any visible descendant, can still scroll in the
     * given direction.
     */
    private static boolean canScroll(View view, int direction) {
        if (view.canScrollVertically(direction)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (group.getChildAt(i).getVisibility() == VISIBLE && canScroll(group.getChildAt(i), direction)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void moveContent(int y) {
        offset = y;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setTranslationY(y);
        }
    }

    public interface XRefreshViewListener {
        void onRefresh();

        void onRelease(float direction);

        void onHeaderMove(double headerMovePercent, int offsetY);

        void onLoadMore(boolean isSilence);
    }
}

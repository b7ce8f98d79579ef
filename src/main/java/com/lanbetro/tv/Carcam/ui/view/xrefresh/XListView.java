/*
 * Adds pull-to-refresh and tap-to-load-more to a ListView through a text header and footer
 * inflated from layouts. A downward drag from the top of the list, measured from finger down to
 * finger up, shows the header and calls onRefresh. The caller then calls stopRefresh to hide the
 * header and allow the next refresh. Tapping the footer calls onLoadMore, and setPullLoadEnable
 * shows or hides the footer.
 */
package com.lanbetro.tv.Carcam.ui.view.xrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanbetro.common.Carcam.R;

/**
 * 下拉刷新、上拉加载的 ListView：自带一个刷新头（第 0 行）和一个“加载更多”脚
 */
public class XListView extends ListView {
    /** 下拉超过这个距离（像素）松手即刷新 */
    private static final int PULL_DISTANCE = 100;

    private TextView headerView;
    private TextView footerView;
    private IXListViewListener listener;
    private boolean refreshing;
    /**
     * -1 means no finger-down has been recorded for the current gesture.
     */
    private float downY = -1;

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Both layouts need a TextView as their root, since the inflated views are cast to it.
        headerView = (TextView) View.inflate(context, R.layout.xlistview_header, null);
        headerView.setVisibility(View.GONE);
        // Not selectable, and it takes position 0, so getFirstVisiblePosition() == 0 means the top
        // of the list is on screen.
        addHeaderView(headerView, null, false);
        footerView = (TextView) View.inflate(context, R.layout.xlistview_footer, null);
        footerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLoadMore();
                }
            }
        });
        addFooterView(footerView, null, false);
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void setPullLoadEnable(boolean enable) {
        footerView.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public void stopRefresh() {
        refreshing = false;
        headerView.setVisibility(View.GONE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                // Raw screen coordinates keep the distance independent of the list scrolling under
                // the finger; down at 300 and up at 450 gives 150 > 100 and starts a refresh,
                // unless one is already running.
                if (downY >= 0 && !refreshing && getFirstVisiblePosition() == 0
                        && ev.getRawY() - downY > PULL_DISTANCE && listener != null) {
                    refreshing = true;
                    headerView.setVisibility(View.VISIBLE);
                    listener.onRefresh();
                }
                downY = -1;
                break;
        }
        // The event is always passed on, so normal scrolling still happens during the pull.
        return super.onTouchEvent(ev);
    }
}

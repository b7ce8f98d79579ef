/*
 * Holds the player's SurfaceView as its first child and sizes and centres it by screen type, while
 * every other child is measured to fill the container and is also centred. addSurfaceView inserts
 * the surface at index 0 and sizes it from the container's current size. setRatioModel can be
 * called again when the size or type changes. Subclasses supply the screen-type, full-screen and
 * surface-removal behaviour.
 */
package com.lorsavex.sdk.api;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

/**
 * 放播放画面的容器。画面 (第一个子 view) 按显示类型在容器中居中：
 * 2 为 16:9，3 为 4:3，其余类型铺满容器。
 */
public abstract class PlayerContainerView extends ViewGroup {
    private int mSurfaceWidth, mSurfaceHeight;

    public PlayerContainerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public abstract void setScreenType(int screenType);

    public abstract void setFullScreen(boolean isFull);

    protected abstract void removeSurfaceView();

    protected void addSurfaceView(SurfaceView surfaceView, int screenType) {
        addView(surfaceView, 0);
        // Before the container has been laid out, getWidth and getHeight are 0, so the size is 0
        // and onMeasure makes the surface fill the container.
        setRatioModel(screenType, getWidth(), getHeight());
    }

    /**
     * 设置容器大小，0 表示铺满父 view
     */
    protected void setContainerViewSize(int width, int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            return;
        }
        params.width = width == 0 ? LayoutParams.MATCH_PARENT : width;
        params.height = height == 0 ? LayoutParams.MATCH_PARENT : height;
        setLayoutParams(params);
    }

    /**
     * 按显示类型算出画面在 width x height 中的大小
     */
    protected void setRatioModel(int screenType, int width, int height) {
        // In a 1080x720 area, type 2 gives min(1080, 720*16/9=1280) = 1080 wide and 1080*9/16 =
        // 607 high, and type 3 gives 960x720.
        int w = screenType == 2 ? 16 : screenType == 3 ? 4 : 0;
        int h = screenType == 2 ? 9 : 3;
        if (w == 0) {
            mSurfaceWidth = width;
            mSurfaceHeight = height;
        } else {
            mSurfaceWidth = Math.min(width, height * w / h);
            mSurfaceHeight = mSurfaceWidth * h / w;
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            // Only child 0 gets the computed size, and only once both dimensions are positive.
            boolean surface = i == 0 && mSurfaceWidth > 0 && mSurfaceHeight > 0;
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(surface ? mSurfaceWidth : getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(surface ? mSurfaceHeight : getMeasuredHeight(), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Centred, so a 607-high surface in 720 gets y = 56.
            int x = (right - left - child.getMeasuredWidth()) / 2;
            int y = (bottom - top - child.getMeasuredHeight()) / 2;
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
        }
    }
}

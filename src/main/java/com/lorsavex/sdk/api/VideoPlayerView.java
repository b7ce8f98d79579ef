package com.lorsavex.sdk.api;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.SurfaceView;

import com.lorsavex.sdk.util.CLog;

public class VideoPlayerView extends PlayerContainerView {
	private SurfaceView mSurfaceView;
	private PlayerFactory mPlayerFactory;

	private int mVideoWidth, mVideoHeight;

	private int mMinWith = 0;
	private int mMinHeight = 0;

	private int mPlayerType = 1;
	private int mCurrentScreenType = 1;

    /**
     * 获取播放器对象
     * @return 播放器对象
     */
	public IPlayer getPlayer() {
		return mPlayerFactory.getPlayer();
	}

	public int getCurrentPlayerType() {
		return mPlayerType;
	}

    /**
     * 切换播放器类型
     * @param playerType 播放器类型
     */
	public void setPlayerType(int playerType) {
		// Setting the same type again keeps the current player.
		if (mPlayerType != playerType) {
			mPlayerType = playerType;
			mPlayerFactory.setPlayer(mPlayerType);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		CLog.v("onAttachedToWindow");
		super.onAttachedToWindow();
		// A surface removed on detach is added again on reattach, whatever the next layout.
		if (mSurfaceView == null) {
			reInitSurface();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Removing the surface on detach nulls it, so reattaching adds a fresh one from the
		// factory.
		removeSurfaceView();
		CLog.v("onDetachedFromWindow");
		super.onDetachedFromWindow();
	}

	public VideoPlayerView(Context context) {
		this(context, null);
	}

	public VideoPlayerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public VideoPlayerView(Context context, AttributeSet attrs,
                           int defStyle) {
		super(context, attrs, defStyle);
		initData(mPlayerType);
	}

	private void initData(int playerType) {
        setBackgroundColor(Color.BLACK);
		initSurface();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		CLog.d("onLayout changed:" + changed + ",getWidth:" + getWidth()
				+ ",getHeight:" + getHeight() + ",mMinWith:" + mMinWith);

		// Every changed layout records the size that setFullScreen(false) later restores.
		if (changed) {
			mMinWith = getWidth();
			mMinHeight = getHeight();
			// A 0x0 size, before the view has real bounds, returns here without resizing or adding
			// a surface, and super.onLayout is not called; the size is still kept as the minimum.
			if (mMinWith == 0 && mMinHeight == 0) {
				return;
			}
			setContainerViewSize(getWidth(), getHeight());
			reInitSurface();
		}
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		CLog.d("onConfigurationChanged:" + System.currentTimeMillis()/1000);
	}

	protected void resetRatio() {
		setRatioModel(mCurrentScreenType, getWidth(), getHeight());
	}

    /**
     * 设置视图显示大小
     * @param screenType 屏幕显示类型
     */
	@Override
	public void setScreenType(int screenType) { //设置显示大小
        // The stored type is also used when a surface is added later.
        mCurrentScreenType = screenType;
        resetRatio();
    }

	@Override
	public void setFullScreen(boolean isFull) {
		if (isFull) {
			setContainerViewSize(0, 0);
		} else {
			setContainerViewSize(mMinWith, mMinHeight);
		}
		resetRatio();
	}

	public int getMinWidth() {
		return mMinWith;
	}

	public int getMinHeight() {
		return mMinHeight;
	}

	@Override
	protected void removeSurfaceView() {
		// Only this view's own surface is removed, and only when it is the first child.
		if (getChildCount()>0 && getChildAt(0).equals(mSurfaceView)) {
			removeView(mSurfaceView);
			mSurfaceView = null;
			CLog.v("removeSurfaceView");
		}
	}

	/**
	 * 重置，重新创建播放器和SurfaceView
	 */
	public void reset() {
		initSurface();
	}

	/**
	 * Pauses the player when going to background.
	 */
	public void pauseToBackground() {
		if (isJellyBeanMr2()) {
			CLog.v("pauseToBackground");
		}
		// Only the log depends on the API level; the factory is paused on every version.
		mPlayerFactory.onPause();
	}

	/**
	 * Resumes the player when coming back from background.
	 */
	public void resumeFromBackground() {
		if (isJellyBeanMr2()) {
			CLog.v("resumeFromBackground");
		}
		mPlayerFactory.onResume();
	}

	private boolean isJellyBeanMr2(){
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
	}

    private void reInitSurface(){
        // When a SurfaceView is already the first child, only the ratio is reapplied, so repeated
        // layouts never stack a second surface.
        if (getChildCount()>0 && getChildAt(0) instanceof SurfaceView) {
            CLog.v("not initSurface  hashCode- " + mSurfaceView.hashCode());
            resetRatio();
            return;
        }
        mSurfaceView = mPlayerFactory.GetSurfaceView();
        addSurfaceView(mSurfaceView, mCurrentScreenType);
        CLog.v("initSurface hashCode- " + mSurfaceView.hashCode());
    }

	private void initSurface() {
		// Each call builds a new factory, so reset() recreates the player using the current type.
		mPlayerFactory = new PlayerFactory(getContext());
		mPlayerFactory.setPlayer(mPlayerType);

		mSurfaceView = mPlayerFactory.GetSurfaceView();
		addSurfaceView(mSurfaceView, mCurrentScreenType);
		CLog.v("initSurface hashCode- " + mSurfaceView.hashCode());
	}

}

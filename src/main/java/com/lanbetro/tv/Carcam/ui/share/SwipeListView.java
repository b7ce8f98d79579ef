/*
 * Turns a ListView into a list whose rows slide left to reveal a hidden strip of mRightViewWidth
 * pixels on their right. onInterceptTouchEvent records the touch-down point and the row under it,
 * and moves the earlier row into mPreItemView. onTouchEvent settles the gesture direction once,
 * drags the row with scrollTo while the motion is horizontal, and on release either opens the row
 * fully through showRight or closes it through hiddenRight. Both of those post to a fresh
 * MoveHandler, which steps the row's scroll offset every 10 ms. While dragging, the shared flags
 * Constant.allowPullToRefresh and Constant.allowViewpager are switched so other gesture handlers
 * can hold off.
 */
package com.lanbetro.tv.Carcam.ui.share;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.lanbetro.tv.Carcam.common.constants.Constant;

public class SwipeListView extends ListView implements AbsListView.OnScrollListener {

	private final String TAG = "SwipeListView";
	
	/**右侧隐藏视图的宽度*/
	private int mRightViewWidth = 300;

	/**
	 * Animation timing: each MoveHandler tick waits mDurationStep ms and moves one tenth (10/100)
	 * of the distance, so a full open or close takes about ten ticks.
	 */
	private final int mDuration = 100;  
	private final int mDurationStep = 10;  

	private float mFirstX;
	private float mFirstY;

	/**
	 * Null right after ACTION_DOWN until judgeScrollDirection settles it, then true for horizontal
	 * and false for vertical for the rest of the gesture.
	 */
	private Boolean mIsHorizontal;

	/**
	 * The row touched in the previous gesture and the one touched in this gesture; comparing them
	 * tells whether the open row is being touched again.
	 */
	private View mPreItemView;
	private View mCurrentItemView;

	/**
	 * Set true as soon as showRight posts its animation, before the row has finished moving, and
	 * false again when hiddenRight runs.
	 */
	private boolean mIsShown;

	/**
	 * Off by default, so footer and header rows refuse swiping until the setters at the end turn
	 * these on.
	 */
	private boolean mIsFooterCanSwipe = false;
	
	private boolean mIsHeaderCanSwipe = false;
	public SwipeListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SwipeListView(Context context) {
		super(context);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		float x = ev.getX();
		float y = ev.getY();

		switch (ev.getAction()) {
		// Each new gesture resets the direction and the anchor point that every later dx and dy is
		// measured from. When the touch hits no row, pointToPosition gives a negative value and
		// both row references keep their earlier values.
		case MotionEvent.ACTION_DOWN: {
           
			Log.e(TAG, "onInterceptTouchEvent : ACTION_DOWN");
			mIsHorizontal = null;
			mFirstX = x;
			mFirstY = y;

			int motionPosition = pointToPosition((int) mFirstX, (int) mFirstY);

			if (motionPosition >= 0) {
				View currentItemView = getChildAt(motionPosition - getFirstVisiblePosition());
				mPreItemView = mCurrentItemView;
				mCurrentItemView = currentItemView;
			}

			break;
		}

		case MotionEvent.ACTION_MOVE: {
			Log.e(TAG, "onInterceptTouchEvent : ACTION_MOVE");
			float dx = x - mFirstX;
			float dy = y - mFirstY;
			// The list takes the gesture from its children only once the finger has moved at least
			// 5 pixels on both axes; for example dx=-20, dy=2 still goes to the default handling.
			if (Math.abs(dx) < 5.0f || Math.abs(dy) < 5.0f){
				return super.onInterceptTouchEvent(ev);
			}
			else{
				return true;
			}
		}

		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP: {
			Log.e(TAG, "onInterceptTouchEvent : ACTION_UP ：ACTION_CANCEL");

			// An open row is closed when this gesture landed on another row or to the left of the
			// revealed strip; a tap inside the strip of the same open row leaves it open.
			if (mIsShown && (mPreItemView != mCurrentItemView || isHitCurItemLeft(x))) {
				System.out.println("1---> hiddenRight");
				Log.e(TAG, "情况一");
				hiddenRight(mPreItemView);
			}

			break;
		}
		}

		return super.onInterceptTouchEvent(ev);
	}

	
	//是否点在当前项左侧区域
	private boolean isHitCurItemLeft(float x) {
		// With a list 1080 pixels wide and the default strip of 300, any x below 780 counts as
		// left of the strip.
		return x < getWidth() - mRightViewWidth;
	}
 
	/**
	 * Settles the direction only when one axis passes 30 pixels and exceeds twice the other:
	 * dx=-40, dy=10 is horizontal, while dx=-40, dy=25 decides nothing and returns false so a
	 * later move tries again.
	 */
	private boolean judgeScrollDirection(float dx, float dy) {
		boolean result = false;

		if (Math.abs(dx) > 30 && Math.abs(dx) > Math.abs(dy) * 2) {
			mIsHorizontal = true;
			result = true;
		} else if (Math.abs(dy) > 30 && Math.abs(dy) > Math.abs(dx) * 2) {
			mIsHorizontal = false;
			result = true;
		}

		return result;
	}

	/**判断底部 是否可以滑动
	 */
	private boolean judgeFooterView(float x, float y) {
		boolean result = false;

		// A row may swipe when footer swiping is enabled or its position lies before the footers;
		// a point over no row gives a negative position, which also passes.
		if(mIsFooterCanSwipe) {
			result = true;
		}else if(pointToPosition((int) x, (int) y) < getCount() -getFooterViewsCount()) {
			result = true;
		}
		return result;
	}
	
	/**
	 * Counterpart of judgeFooterView for headers: passes when header swiping is on, the touch hit
	 * no row, or the position is at or past the header count; with one header, position 0 is
	 * refused and 1 is allowed.
	 */
	private boolean judgeHeaderView(float x, float y) {
		boolean result = false;

		if(mIsHeaderCanSwipe) {
			result = true;
		}else {
			int position = pointToPosition((int) x, (int) y);
			if(position <0 || position >= getHeaderViewsCount()) {
				result = true;
			}
		}
		
		return result;
	}
	
	
	
	/**
	 * Every event of a gesture is judged by its touch-down point, so a gesture that started on a
	 * refused header or footer row gets default ListView handling throughout, even if it drifts
	 * onto a data row.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		float x = ev.getX();
		float y = ev.getY();

        //头部或底部项不允许滑动时交给父类处理
		if(!judgeFooterView(mFirstX, mFirstY) || !judgeHeaderView(mFirstX, mFirstY) ) {
			return super.onTouchEvent(ev);
		}
		
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:{
			Log.e(TAG, "onTouch : ACTION_DOWN");
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			// Pull-to-refresh is blocked during moves and re-enabled only by a downward travel
			// above 30 pixels; a ViewPager swipe is allowed only for rightward drags while no row
			// is open.
			Constant.allowPullToRefresh  = false;
			float dx = x - mFirstX;
			float dy = y - mFirstY;
			//允许左右滑动
			if( dx > 0 && !mIsShown  ) {
				Constant.allowViewpager = true;
			}else {
				Constant.allowViewpager = false;
			}
			if(dy > 30) {
				Constant.allowPullToRefresh  = true;
			}
			// Until the direction is settled the move is handled as a normal list move; once
			// settled it stays fixed until the next ACTION_DOWN.
			if (mIsHorizontal == null && judgeScrollDirection(dx, dy) == false) {
				return super.onTouchEvent(ev);
			}
			if (mIsHorizontal) {
				if (mIsShown && mPreItemView != mCurrentItemView) {
					Log.e(TAG, "情况二");
					hiddenRight(mPreItemView);
				}
				// Dragging an already open row continues from its open offset: with a 300 strip,
				// moving the finger 100 right gives dx=-200 and the row scrolls to 200, partly
				// closing it.
				if (mIsShown && mPreItemView == mCurrentItemView) {
					dx -= mRightViewWidth;
				}

				// The row follows the finger only while dx lies strictly between -mRightViewWidth
				// and 0; beyond either end it keeps its last offset.
				if (dx < 0) {
					if (dx > -mRightViewWidth) {
						if (mCurrentItemView != null) {
							mCurrentItemView.scrollTo((int) -dx, 0);
						}
					}
				}
				return true;
			} else {
				if (mIsShown) {
					Log.e(TAG, "情况三");
					hiddenRight(mPreItemView);
				}
				return super.onTouchEvent(ev);
			}
		}

		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
		{
			Log.e(TAG, "onTouch : ACTION_UP : ACTION_CANCEL");
			// Release always restores both shared flags and drops the pressed highlight before
			// deciding where the row ends up.
			Constant.allowPullToRefresh  = true;
			Constant.allowViewpager = true;
			clearPressedState();
			// An open row released past half the width stays open; hiding it here would race the
			// showRight below.
			if (mIsShown && !(mIsHorizontal != null && mIsHorizontal == true && mFirstX - x > mRightViewWidth / 2)) {
				Log.e(TAG, "情况四");
				hiddenRight(mPreItemView);
			}
			// A horizontal release more than half the strip left of the down point opens the row:
			// down at 900 and up at 720 with width 300 travels 180, which exceeds 150 and opens;
			// up at 800 travels 100 and does not.
			if(mIsHorizontal != null && mIsHorizontal == true){
				if (mFirstX - x > mRightViewWidth / 2) {
					showRight(mCurrentItemView);
				} else {
					Log.e(TAG, "情况五");
				}

 
				// A copy marked ACTION_CANCEL goes to ListView so it ends its own tracking of this
				// gesture without treating it as a click, while the original event is consumed
				// here.
				MotionEvent ev2 = MotionEvent.obtain(ev);
				ev2.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(ev2);

				return true;
			}
		}

		// A non-horizontal ACTION_UP or ACTION_CANCEL falls through to here and reaches ListView
		// unchanged.
		default: {
			break;
		}
		}

		return super.onTouchEvent(ev);
	}

	/**
	 * Removes the pressed look from the touched row and from the list itself; does nothing while
	 * no row has been touched.
	 */
	private void clearPressedState() {
		if(mCurrentItemView == null) return;
		
		mCurrentItemView.setPressed(false);
		setPressed(false);
		refreshDrawableState();
	}
 
	/**
	 * Animates the row from its current offset to mRightViewWidth; a null view is ignored.
	 */
	private void showRight(View view) {
		 if(view == null) return;
		 // A new MoveHandler per call gives each animation its own step state; the handler binds
		 // to the Looper of the calling thread.
		 Message msg = new MoveHandler().obtainMessage();
		 msg.obj = view;  
	     msg.arg1 = view.getScrollX();  
	     msg.arg2 = mRightViewWidth;
	     msg.sendToTarget(); 
		mIsShown = true;
	}
	
	public View getmCurrentItemView() {
		return mCurrentItemView;
	}

	/**
	 * Animates the given row back to offset 0; returns without change while no row has been
	 * touched yet or when view is null.
	 */
	public void hiddenRight(View view) {
		Log.e(TAG, "hiddenRight");
		 if(mCurrentItemView == null || view == null) return;
		 Message msg = new MoveHandler().obtainMessage();
		 msg.obj = view;  
	     msg.arg1 = view.getScrollX();  
	     msg.arg2 = 0;
	     msg.sendToTarget(); 
		mIsShown = false;
	}

	//实现OnScrolllistener接口，用于父类实现事件监听
	private ZOnScrollStateChangedListener zOnScrollStateChangedListener;
	public interface ZOnScrollStateChangedListener{
		 void onScrollStateChanged(AbsListView v, int scrollState);
	}
    public void setzOnScrollStateChangedListener(ZOnScrollStateChangedListener listener){
    	this.zOnScrollStateChangedListener = listener;
    }
    
	/**
	 * Whatever listener is passed is discarded and the list registers itself instead, so outside
	 * code hears scroll changes only through the Z listener.
	 */
	@Override
	public void setOnScrollListener(OnScrollListener l) {
		super.setOnScrollListener(this);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}


	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Only the idle state is forwarded; every other state is dropped.
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_IDLE:
			//滑动停止时回调
			if(zOnScrollStateChangedListener != null){
				zOnScrollStateChangedListener.onScrollStateChanged(view, scrollState);
			}
			break;

		default:
			break;
		}
	}
 
	@SuppressLint("HandlerLeak")
	class MoveHandler extends Handler {  
		  
        int stepX = 0;  
        int fromX, toX;  
        View view; 
        
        private boolean mIsInAnimation = false;  
        
        private void animationOver() {  
        	mIsInAnimation = false;  
            stepX = 0;  
        }  
     
        @Override  
        public void handleMessage(Message msg) {  
            super.handleMessage(msg); 
            // Pull-to-refresh is blocked while each tick runs and re-enabled at the end of the
            // tick.
            Constant.allowPullToRefresh  = false;
            // A stepX of 0 marks a handler that has not started: the first message carries the
            // view and the from and to offsets, and later ones are the empty self-posted ticks.
            if (stepX == 0) {  
                if (mIsInAnimation)  
                    return;  
                  
                mIsInAnimation = true;  
              
                this.view = (View)msg.obj;  
                fromX = msg.arg1;  
                toX = msg.arg2;   
                // One tenth of the distance per tick, truncated toward zero: 0 to 300 gives 30,
                // 300 to 0 gives -30, 0 to 305 gives 30.
                stepX = (int) ((toX - fromX) * mDurationStep * 1.0 / mDuration);  
                if (stepX < 0 && stepX > -1) {  
                    stepX = -1;  
                } else if (stepX > 0 && stepX < 1) {  
                    stepX = 1;  
                }  
                // Distances under 10 pixels jump straight to the target, which also avoids a step
                // of 0 that would never reach it.
                if (Math.abs(toX - fromX) < 10) {  
                	Log.e(TAG, "Just Scroll");
                    view.scrollTo(toX, 0);  
                    animationOver();  
                    return;  
                }  
              
            }  
            fromX += stepX;  
            // A step past the target is clamped onto it and ends the animation; landing exactly on
            // it does not, so 0 to 300 by 30 takes one extra tick that is clamped back to 300.
            boolean isLastStep = (stepX > 0 && fromX > toX)  
                    || (stepX < 0 && fromX < toX);  
            if (isLastStep) {  
                fromX = toX;  
            }  
            view.scrollTo(fromX, 0);  
            // Invalidates the whole list rather than only the row, then schedules the next tick
            // mDurationStep ms later.
            invalidate();  
            if (!isLastStep) {  
                this.sendEmptyMessageDelayed(0, mDurationStep);  
            } else {  
                // 一次跳转结束时的动作  
                animationOver();  
            }  
            Constant.allowPullToRefresh  = true;
        }  
	}


	public int getRightViewWidth() {
		return mRightViewWidth;
	}

	public void setRightViewWidth(int mRightViewWidth) {
		this.mRightViewWidth = mRightViewWidth;
	}

	
	/**设置底部ListView Item项是否可以侧滑   */
	public void setFooterViewCanSwipe(boolean canSwipe) {
		this.mIsFooterCanSwipe = canSwipe;
	}
	
	public void setHeaderViewCanSwipe(boolean canSwipe) {
		this.mIsHeaderCanSwipe = canSwipe;
	}
	
	public void setFooterAndHeaderCanSwipe(boolean isFooterCanSwipe,boolean isHeaderCanSwipe) {
		this.mIsHeaderCanSwipe = isHeaderCanSwipe;
		this.mIsFooterCanSwipe = isFooterCanSwipe;
	}
}

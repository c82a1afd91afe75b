/*
 * Moves its own scroll offset between 0 and mHolderWidth to reveal the holder. Events arrive
 * through onRequireTouchEvent, not the view's own touch handling. A move becomes a slide once it
 * passes the touch slop horizontally and exceeds the vertical distance; after that, each move
 * scrolls by the finger's change. On release, a Scroller snaps the item to the nearer end, and
 * computeScroll drives that animation frame by frame.
 */
package net.syreno.overwrite;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

import net.syreno.leader.R;

/**
 * 可左滑的列表项：内容在左，右侧是滑开后露出的删除区（id holder）。
 * <p>
 * CustomSwipeListView把按在本项上的触摸事件交给onRequireTouchEvent。横向拖动时报告
 * onSlide(this, SLIDE_STATUS_START_SCROLL, 3)；松开时报告最终状态，并说明这次是点击（0）还是滑动（1）。
 * 拖过删除区一半宽度即停在打开状态，否则收回。
 */
public class SwipeItemView extends LinearLayout {
	public static final int SLIDE_STATUS_OFF = 0;
	public static final int SLIDE_STATUS_START_SCROLL = 1;
	public static final int SLIDE_STATUS_ON = 2;

	public interface OnSlideListener {
		/**
		 * status：0为关闭，1为开始滑动，2为打开；isSlide：0为点击，1为滑动，3为不记录
		 */
		void onSlide(View view, int status, int isSlide);
	}

	private LinearLayout mViewContent;
	private Scroller mScroller;
	private OnSlideListener mOnSlideListener;
	private int mHolderWidth;
	private int mTouchSlop;
	private float mDownX, mDownY, mLastX;
	/**
	 * Records the scroll at the press, so a tap can report whether the holder was open or closed
	 * at that moment.
	 */
	private int mDownScrollX;
	// 本次触摸是否已判定为横向滑动
	private boolean mSliding;

	public SwipeItemView(Context context) {
		super(context);
		setOrientation(LinearLayout.HORIZONTAL);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHolderWidth = getResources().getDimensionPixelSize(R.dimen.swipe_holder_width);
		View.inflate(context, R.layout.swipe_item_view, this);
		mViewContent = (LinearLayout) findViewById(R.id.swipe_view_content);
	}

	public void setContentView(View view) {
		mViewContent.addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setOnSlideListener(OnSlideListener onSlideListener) {
		mOnSlideListener = onSlideListener;
	}

	/** 收回删除区 */
	public void shrink() {
		if (getScrollX() != 0) {
			smoothScrollTo(0);
		}
	}

	public boolean isSliding() {
		return mSliding;
	}

	public void onRequireTouchEvent(MotionEvent event) {
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A press during a snap ends the animation at its target, so the new gesture starts
			// from a settled offset.
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
				scrollTo(mScroller.getFinalX(), 0);
			}
			mDownX = mLastX = x;
			mDownY = event.getY();
			mDownScrollX = getScrollX();
			mSliding = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mSliding && Math.abs(x - mDownX) > mTouchSlop
					&& Math.abs(x - mDownX) > Math.abs(event.getY() - mDownY)) {
				mSliding = true;
				slide(SLIDE_STATUS_START_SCROLL, 3);
			}
			if (mSliding) {
				// Moving the finger left raises scrollX. For example, scrollX 50, mLastX 300 and x
				// 280 give 70, which is then clamped to the range 0 to mHolderWidth.
				int scrollX = (int) (getScrollX() + mLastX - x);
				scrollTo(Math.max(0, Math.min(mHolderWidth, scrollX)), 0);
			}
			mLastX = x;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mSliding) {
				// Example: with mHolderWidth 200, a release at scrollX 120 passes 100 and opens
				// the item; at 100 or less it closes.
				int newScrollX = getScrollX() > mHolderWidth / 2 ? mHolderWidth : 0;
				smoothScrollTo(newScrollX);
				slide(newScrollX == 0 ? SLIDE_STATUS_OFF : SLIDE_STATUS_ON, 1);
			} else {
				// A tap reports the state the item had at the press and does not move it.
				slide(mDownScrollX == 0 ? SLIDE_STATUS_OFF : SLIDE_STATUS_ON, 0);
			}
			mSliding = false;
			break;
		}
	}

	private void slide(int status, int isSlide) {
		if (mOnSlideListener != null) {
			mOnSlideListener.onSlide(this, status, isSlide);
		}
	}

	private void smoothScrollTo(int destX) {
		int scrollX = getScrollX();
		// The duration is 3 ms per pixel, so 200 px takes 600 ms and a zero distance takes none.
		mScroller.startScroll(scrollX, 0, destX - scrollX, 0, Math.abs(destX - scrollX) * 3);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}
}

/*
 * Picks a row at each ACTION_DOWN and passes it every event of the gesture before ListView's own
 * handling.
 */
package net.syreno.overwrite;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * 行可左滑删除的ListView：每行是SwipeItemView。按下时记下手指下的行（mFocusedItemView），
 * 之后的触摸先交给该行，再交给ListView；该行横向滑动时不让列表上下滚动。
 */
public class CustomSwipeListView extends ListView {
	/**
	 * Being static, one focused row is shared by every CustomSwipeListView and stays referenced
	 * after the gesture ends.
	 */
	public static SwipeItemView mFocusedItemView;

	public CustomSwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			int position = pointToPosition((int) event.getX(), (int) event.getY());
			if (position != INVALID_POSITION) {
				// pointToPosition gives an adapter position, and subtracting
				// getFirstVisiblePosition turns it into a child index. The cast requires every row
				// view to be a SwipeItemView.
				mFocusedItemView = (SwipeItemView) getChildAt(position - getFirstVisiblePosition());
			} else {
				mFocusedItemView = null;
			}
		}
		if (mFocusedItemView != null) {
			mFocusedItemView.onRequireTouchEvent(event);
			if (event.getAction() == MotionEvent.ACTION_MOVE && mFocusedItemView.isSliding()) {
				return true;
			}
		}
		return super.onTouchEvent(event);
	}
}

/*
 * Adds pull-to-refresh and load-more to ListView. The header row is pushed out of sight by a
 * negative top padding. Dragging down while position 0 is visible reduces that padding, and
 * releasing past the header's height starts a refresh. Load-more runs on a footer tap, or on any
 * scroll stop with the last row visible. A listener returning true ends the busy state at once;
 * returning false leaves it busy until doneRefresh or doneMore.
 */
package net.syreno.overwrite;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import net.syreno.leader.R;

/**
 * 下拉刷新、加载更多的ListView
 * <p>
 * One header row (the pull-to-refresh text) is always there, so a row's position is one more than
 * its index; item ids pass through unchanged. The footer "加载更多" shows once a more-listener is
 * set and stays tappable. The state is set before a listener is called, so doneRefresh/doneMore
 * may be called inside it, and again at any time.
 */
public class DynamicListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * isRefresh: true for pull-down refresh, false for load more.
	 */
	public interface DynamicListViewListener {
		boolean onRefreshOrMore(DynamicListView dynamicListView, boolean isRefresh);
	}

	private DynamicListViewListener onRefreshListener, onMoreListener;
	private boolean doMoreWhenBottom = true;
	/**
	 * These are the busy flags. While a flag is set, doRefresh or doMore returns without calling
	 * its listener again, and pulling is ignored during a refresh.
	 */
	private boolean isRefreshing, isMoring;

	private View header;
	private TextView txtHeader, txtFooter;
	private int headerHeight;
	// 按下时的Y坐标，-1表示不在下拉
	private float downY = -1;
	private boolean overThreshold;

	public DynamicListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headerHeight = getResources().getDimensionPixelSize(R.dimen.dynamic_list_header_height);
		header = LayoutInflater.from(context).inflate(R.layout.dynamic_list_header, this, false);
		txtHeader = (TextView) header.findViewById(R.id.dynamic_list_header_text);
		// Padding the header by minus its own height hides it while it stays the first row.
		// doneRefresh restores this value.
		setHeaderPadding(-headerHeight);
		addHeaderView(header, null, false);
		txtFooter = (TextView) LayoutInflater.from(context).inflate(R.layout.dynamic_list_footer, this, false);
		txtFooter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				doMore();
			}
		});
		setOnScrollListener(this);
	}

	public void setOnRefreshListener(DynamicListViewListener listener) {
		this.onRefreshListener = listener;
	}

	public void setOnMoreListener(DynamicListViewListener listener) {
		this.onMoreListener = listener;
		// The footer is added only if none exists yet, so a second listener does not add it twice.
		// Passing null leaves an already added footer in place.
		if (listener != null && getFooterViewsCount() == 0) {
			addFooterView(txtFooter, null, false);
		}
	}

	/**
	 * true: 滑动到底部时自动加载更多；false: 只在点击底部"加载更多"时加载
	 */
	public void setDoMoreWhenBottom(boolean doMoreWhenBottom) {
		this.doMoreWhenBottom = doMoreWhenBottom;
	}

	/**
	 * 刷新完成
	 */
	public void doneRefresh() {
		isRefreshing = false;
		txtHeader.setText(R.string.dynamic_list_pull);
		setHeaderPadding(-headerHeight);
	}

	/**
	 * 加载更多完成
	 */
	public void doneMore() {
		isMoring = false;
		txtFooter.setText(R.string.dynamic_list_more);
	}

	private void doRefresh() {
		// With no listener, or with a refresh already running, the header is simply hidden again
		// so a finished pull does not leave it showing.
		if (onRefreshListener == null || isRefreshing) {
			setHeaderPadding(-headerHeight);
			return;
		}
		isRefreshing = true;
		txtHeader.setText(R.string.dynamic_list_refreshing);
		setHeaderPadding(0);
		if (onRefreshListener.onRefreshOrMore(this, true)) {
			doneRefresh();
		}
	}

	private void doMore() {
		if (onMoreListener == null || isMoring) {
			return;
		}
		isMoring = true;
		txtFooter.setText(R.string.dynamic_list_loading);
		if (onMoreListener.onRefreshOrMore(this, false)) {
			doneMore();
		}
	}

	private void setHeaderPadding(int top) {
		header.setPadding(0, top, 0, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (onRefreshListener != null && !isRefreshing) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
				overThreshold = false;
				break;
			case MotionEvent.ACTION_MOVE:
				// If the press began with the list scrolled down, downY is taken at the first move
				// that finds position 0 visible, and the pull is measured from there.
				if (downY < 0 && getFirstVisiblePosition() == 0) {
					downY = ev.getY();
				}
				if (downY >= 0) {
					// 下拉距离的一半作为头部露出的高度
					int pull = (int) ((ev.getY() - downY) / 2);
					if (pull > 0) {
						// Example: with headerHeight 100 and a drag of 260 px, pull is 130. Since
						// 130 > 100, overThreshold is set, the release text shows and the top
						// padding becomes 30.
						overThreshold = pull > headerHeight;
						txtHeader.setText(overThreshold ? R.string.dynamic_list_release : R.string.dynamic_list_pull);
						setHeaderPadding(pull - headerHeight);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (downY >= 0) {
					downY = -1;
					// Only ACTION_UP past the threshold refreshes. A CANCEL, or a release short of
					// the threshold, hides the header again.
					if (overThreshold && ev.getAction() == MotionEvent.ACTION_UP) {
						doRefresh();
					} else {
						doneRefresh();
					}
				}
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the header and footer rows. With 10 items plus both, the count is 12,
		// and the test passes when position 11, the footer, is visible.
		if (doMoreWhenBottom && scrollState == SCROLL_STATE_IDLE
				&& getCount() > 0 && getLastVisiblePosition() == getCount() - 1) {
			doMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}

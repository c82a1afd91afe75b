/*
 * Row of tab labels sharing one popup below the row. Clicking a tab swaps that tab's view into the
 * popup and highlights it, and clicking the open tab again closes it. setValue must run before the
 * other methods, since it builds the tabs and stores the caller's view list. The popup's dismiss
 * listener is the one place that clears the highlight, so every way of closing resets the
 * selection the same way.
 */
package net.syreno.expandtabview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

import net.syreno.leader.R;

/**
 * 筛选菜单栏：一排标签，点一个标签在下方弹出它的菜单，再点一次收起
 */
public class ExpandTabView extends LinearLayout {

	/**
	 * Index i of tabs matches index i of viewArray.
	 */
	private ArrayList<TextView> tabs = new ArrayList<TextView>();
	// 调用者传入的同一个列表，updateView在其中替换
	private ArrayList<View> viewArray;
	private PopupWindow popupWindow;
	private FrameLayout popupContent;
	// 当前展开的标签，-1表示没有展开
	private int selectPosition = -1;

	public ExpandTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		popupContent = new FrameLayout(context);
		// Popup as wide as the screen area it drops into and as tall as the current menu.
		popupWindow = new PopupWindow(popupContent, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				setSelectPosition(-1);
			}
		});
	}

	/**
	 * 每个标题一个标签，viewArray.get(i)是第i个标签的菜单
	 */
	public void setValue(ArrayList<String> textArray, ArrayList<View> viewArray) {
		this.viewArray = viewArray;
		// Rebuilds from scratch, so calling it again replaces the old tabs. viewArray needs at
		// least as many entries as textArray, or tapping a later tab throws.
		removeAllViews();
		tabs.clear();
		for (int i = 0; i < textArray.size(); i++) {
			TextView tab = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.expand_tab_toggle, this, false);
			tab.setText(textArray.get(i));
			// Final copy of the loop index for the click listener.
			final int position = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (selectPosition == position) {
						onPressBack();
					} else {
						show(position);
					}
				}
			});
			addView(tab);
			tabs.add(tab);
		}
	}

	private void show(int position) {
		// When the popup is open, dismissing fires the listener that resets selection to -1;
		// setSelectPosition at the end then marks the new tab, so this order must stay.
		popupWindow.dismiss();
		// A view can have only one parent, so the previous menu is detached before the new one is
		// added.
		popupContent.removeAllViews();
		View view = viewArray.get(position);
		popupContent.addView(view);
		popupWindow.showAsDropDown(this);
		setSelectPosition(position);
	}

	private void setSelectPosition(int position) {
		selectPosition = position;
		for (int i = 0; i < tabs.size(); i++) {
			// Every tab is repainted, e.g. position -1 leaves no tab highlighted.
			tabs.get(i).setBackgroundResource(i == position ? R.color.expand_tab_selected : R.color.expand_tab_unselected);
		}
	}

	/**
	 * 收起展开的菜单；有菜单展开时返回true
	 */
	public boolean onPressBack() {
		// Callers can use the result to decide whether the back press was consumed.
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
			return true;
		}
		return false;
	}

	public String getTitle(int position) {
		// position indexes the tabs made by setValue and is not range-checked.
		return tabs.get(position).getText().toString();
	}

	public void setTitle(String text, int position) {
		tabs.get(position).setText(text);
	}

	/**
	 * 换掉第position个标签的菜单
	 */
	public void updateView(int position, View view) {
		// Also changes the caller's list, since viewArray is that same object; if this tab is
		// open, the popup is shown again with the new view at once.
		viewArray.set(position, view);
		if (selectPosition == position) {
			show(position);
		}
	}
}

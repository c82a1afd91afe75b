/*
 * Three linked list columns: picking an entry in one column fills the next one through the loader,
 * and tapping a "全部" row or a third-column entry reports the chosen ids. Each column pairs a
 * MultiMenuItem list with a MenuAdapter whose row 0 is the "全部" label, so row n maps to list index
 * n - 1. firstId and secondId carry the current path between the click handlers, and the columns
 * below a changed level are cleared or refilled.
 */
package net.syreno.expandtabview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import net.syreno.leader.R;

/**
 * 三级筛选菜单：学部→年级→班级（或楼→楼层→房间）
 * <p>
 * Each column starts with "全部": tapping it chooses the level above (its ids, the rest null).
 * Tapping an item of the first or second column loads the next column through the
 * LoadGradeClassListener; tapping an item of the third column chooses all three ids.
 */
public class ViewMiddle extends LinearLayout {

	public interface OnSelectListener {
		void getValue(String firstId, String secondId, String thirdId);
	}

	/**
	 * 加载下一级菜单，可返回null（当作空列表）
	 */
	public interface LoadGradeClassListener {
		LinkedList<MultiMenuItem> getGradesByDivision(String divisionId);

		LinkedList<MultiMenuItem> getClasssByDivisionAndGrade(String divisionId, String gradeId);
	}

	private OnSelectListener mOnSelectListener;
	private LoadGradeClassListener loader;

	/**
	 * firstList is the caller's list as given; secondList and thirdList are owned here and
	 * refilled in place by setList and clear.
	 */
	private List<MultiMenuItem> firstList, secondList = new ArrayList<MultiMenuItem>(), thirdList = new ArrayList<MultiMenuItem>();
	private MenuAdapter firstAdapter, secondAdapter, thirdAdapter;
	// 当前选中的第一、二级id
	private String firstId, secondId;

	public ViewMiddle(Context context, List<MultiMenuItem> firstLevel, LoadGradeClassListener loader) {
		super(context);
		this.loader = loader;
		this.firstList = firstLevel;
		LayoutInflater.from(context).inflate(R.layout.expand_tab_middle, this, true);
		ListView lvFirst = (ListView) findViewById(R.id.expand_tab_first);
		ListView lvSecond = (ListView) findViewById(R.id.expand_tab_second);
		ListView lvThird = (ListView) findViewById(R.id.expand_tab_third);
		// Row 0 of the first column starts highlighted, matching firstId being null.
		firstAdapter = new MenuAdapter(context, names(firstList), 0);
		secondAdapter = new MenuAdapter(context, new ArrayList<String>(), -1);
		thirdAdapter = new MenuAdapter(context, new ArrayList<String>(), -1);
		lvFirst.setAdapter(firstAdapter);
		lvSecond.setAdapter(secondAdapter);
		lvThird.setAdapter(thirdAdapter);

		lvFirst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				firstAdapter.setSelected(position);
				// Every first-column tap empties the third column, since its classes belonged to
				// the earlier choice.
				clear(thirdList, thirdAdapter);
				if (position == 0) {
					firstId = null;
					clear(secondList, secondAdapter);
					select(null, null, null);
				} else {
					// position - 1 skips the "全部" row, e.g. row 3 takes firstList.get(2). A real
					// entry reports nothing yet; the listener fires only for "全部" rows or the
					// third column.
					firstId = firstList.get(position - 1).getId();
					// The loader is called synchronously on the UI thread within the click.
					setList(secondList, secondAdapter, ViewMiddle.this.loader.getGradesByDivision(firstId));
				}
			}
		});
		lvSecond.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				secondAdapter.setSelected(position);
				if (position == 0) {
					secondId = null;
					clear(thirdList, thirdAdapter);
					// Reports the first level alone, e.g. division d with 全部 grades gives (d,
					// null, null).
					select(firstId, null, null);
				} else {
					secondId = secondList.get(position - 1).getId();
					setList(thirdList, thirdAdapter, ViewMiddle.this.loader.getClasssByDivisionAndGrade(firstId, secondId));
				}
			}
		});
		lvThird.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				thirdAdapter.setSelected(position);
				// Row 0 reports the first two ids with a null third; row 2 reports the id of
				// thirdList.get(1).
				select(firstId, secondId, position == 0 ? null : thirdList.get(position - 1).getId());
			}
		});
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		mOnSelectListener = onSelectListener;
	}

	private void select(String first, String second, String third) {
		// With no listener set, taps only move highlights and load columns.
		if (mOnSelectListener != null) {
			mOnSelectListener.getValue(first, second, third);
		}
	}

	/**
	 * 换一列的数据（前面加"全部"）；items为null时当作空列表
	 */
	private void setList(List<MultiMenuItem> list, MenuAdapter adapter, List<MultiMenuItem> items) {
		// Refills the same list object the click handlers index into, keeping list and adapter
		// rows aligned by the one-row offset; the new column starts with no highlight.
		list.clear();
		if (items != null) {
			list.addAll(items);
		}
		adapter.setData(names(list), -1);
	}

	/**
	 * 清空一列（上一级还没选）
	 */
	private void clear(List<MultiMenuItem> list, MenuAdapter adapter) {
		list.clear();
		// Unlike setList, leaves the column with no rows at all, not even "全部", so it can't be
		// tapped until the level above is chosen.
		adapter.setData(new ArrayList<String>(), -1);
	}

	private List<String> names(List<MultiMenuItem> items) {
		List<String> names = new ArrayList<String>();
		// Always inserted first, which is why every handler subtracts one from the position.
		names.add(getContext().getString(R.string.expand_tab_all));
		for (MultiMenuItem item : items) {
			names.add(item.getName());
		}
		return names;
	}
}

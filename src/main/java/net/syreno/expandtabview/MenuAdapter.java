/*
 * Adapter for one menu column: it keeps its own copy of the strings and one selected index. Each
 * row is a recycled TextView whose background shows whether it is the selected row.
 */
package net.syreno.expandtabview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.syreno.leader.R;

/**
 * 筛选菜单一列的文字，选中的一行换底色
 */
class MenuAdapter extends BaseAdapter {
	private Context context;
	private List<String> texts = new ArrayList<String>();
	/**
	 * -1 matches no row, so nothing is highlighted.
	 */
	private int selected = -1;

	MenuAdapter(Context context, List<String> texts, int selected) {
		this.context = context;
		setData(texts, selected);
	}

	void setData(List<String> texts, int selected) {
		// Copies the caller's list instead of keeping it, so later edits to that list appear only
		// after another setData.
		this.texts.clear();
		this.texts.addAll(texts);
		this.selected = selected;
		notifyDataSetChanged();
	}

	void setSelected(int selected) {
		this.selected = selected;
		// Triggers getView again for visible rows so the highlight moves.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return texts.size();
	}

	@Override
	public Object getItem(int position) {
		return texts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv = (TextView) convertView;
		// Text and background are both reset on every call, so a recycled row never keeps an old
		// highlight.
		if (tv == null) {
			tv = (TextView) LayoutInflater.from(context).inflate(R.layout.expand_tab_item, parent, false);
		}
		tv.setText(texts.get(position));
		tv.setBackgroundResource(position == selected ? R.color.expand_tab_selected : R.color.expand_tab_unselected);
		return tv;
	}
}

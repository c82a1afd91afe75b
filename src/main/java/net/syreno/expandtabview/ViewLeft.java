/*
 * Single-column filter list: it starts with row 0 highlighted, and a tap moves the highlight and
 * reports the row index as a string together with its text to the listener.
 */
package net.syreno.expandtabview;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.Arrays;

/**
 * 单选筛选菜单（日期、时长、状态等），默认选中第一行"不限"
 */
public class ViewLeft extends ListView {

	public interface OnSelectListener {
		/**
		 * distance: 选中行的序号（"0"是第一行）；showText: 该行文字
		 */
		void getValue(String distance, String showText);
	}

	private OnSelectListener mOnSelectListener;

	public ViewLeft(Context context, final String[] items) {
		super(context);
		// The adapter copies the strings, while the reported text is read from items itself, so
		// later edits to items change only the reported text.
		final MenuAdapter adapter = new MenuAdapter(context, Arrays.asList(items), 0);
		setAdapter(adapter);
		setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				adapter.setSelected(position);
				// Without a listener only the highlight changes; with one, tapping the third row
				// passes "2" and items[2].
				if (mOnSelectListener != null) {
					mOnSelectListener.getValue(String.valueOf(position), items[position]);
				}
			}
		});
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		mOnSelectListener = onSelectListener;
	}
}

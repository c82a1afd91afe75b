package net.syreno.school.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.List;

import net.syreno.leader.R;
import net.syreno.orm.Contact;

/**
 * 留言通讯列表：按拼音首字母分组的联系人，每组第一行显示字母。保留调用者传入的列表本身。
 */
public class LiuyanContactListAdapter extends BaseAdapter implements SectionIndexer {
	private List<Contact> list;
	private Context mContext;

	public LiuyanContactListAdapter(Context mContext, List<Contact> list) {
		this.mContext = mContext;
		this.list = list;
	}

	/** 列表数据变化时（如过滤）换成新的列表 */
	public void updateListView(List<Contact> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.index_school_ly_contact_item, parent, false);
			holder = new ViewHolder();
			holder.tvLetter = (TextView) view.findViewById(R.id.contact_catalog);
			holder.tvName = (TextView) view.findViewById(R.id.contact_name);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		Contact contact = list.get(position);
		// 该字母的第一行显示字母
		if (position == getPositionForSection(getSectionForPosition(position))) {
			holder.tvLetter.setVisibility(View.VISIBLE);
			holder.tvLetter.setText(contact.getSortLetters());
		} else {
			holder.tvLetter.setVisibility(View.GONE);
		}
		holder.tvName.setText(contact.getName());
		return view;
	}

	static class ViewHolder {
		TextView tvLetter;
		TextView tvName;
	}

	/** 该位置联系人的首字母（char值） */
	@Override
	public int getSectionForPosition(int position) {
		return list.get(position).getSortLetters().charAt(0);
	}

	/** 首字母为section的第一个位置，没有时为-1 */
	@Override
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			if (list.get(i).getSortLetters().charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public Object[] getSections() {
		return null;
	}
}

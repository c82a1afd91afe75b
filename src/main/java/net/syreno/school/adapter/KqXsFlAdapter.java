/*
 * Shows a single-text list of attendance time categories, binding only each
 * RoomKqTimeFlListViemItem's name into a recycled row. Rows reuse a Holder stored as the view tag.
 */
package net.syreno.school.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.syreno.leader.R;
import net.syreno.orm.RoomKqTimeFlListViemItem;
import net.syreno.util.MyLog;

/*
 * 考勤时间分类适配器
 */
public class KqXsFlAdapter extends BaseAdapter {
	private static final String TAG = "KqXsFlAdapter";
	private LayoutInflater inflater;
	List<RoomKqTimeFlListViemItem> list  = new ArrayList<RoomKqTimeFlListViemItem>(); 
	private Context context;

	public KqXsFlAdapter(Context context,List<RoomKqTimeFlListViemItem> list) {
		try{
			this.context = context;
			this.list = list;
			this.inflater = LayoutInflater.from(context);
			// This log reads list.size(), so a null list throws here after both fields are already
			// set; the exception is only logged, and the adapter keeps the null list.
			Log.i("KqXsActivity", "KqXsFlAdapter==list.size():"+list.size()+",list:"+list);
		} catch (Exception e) {
			e.getLocalizedMessage();
			Log.e(TAG, e.getMessage(), e);
			MyLog.e(TAG, e.getMessage(), e);
			Log.e("KqXsFlAdapter", "---KqXsFlAdapter---", e);
		}
	}

	@Override
	public int getCount() {
		// Logs on each call, and the list view calls getCount repeatedly during layout.
		Log.i(TAG, "getCount:list.size()="+list.size());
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
	public View getView(int position, View convertView, ViewGroup parent) {
		//初始化组件，第一次运行时为空
		try {
			Holder holder;
			
			// The layout is inflated and its single TextView cached only for a new row; a recycled
			// row reuses its tagged Holder.
			if (convertView == null) {
				//加载布局
				convertView = inflater.inflate(R.layout.index_school_kqxs_fl_listviem_item,
								null);
			
				holder = new Holder();
				holder.nameTextView = (TextView) convertView.findViewById(R.id.tv_kqxs_name);
			
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			//给组件设置参数
			RoomKqTimeFlListViemItem item = list.get(position);
			holder.nameTextView.setText(item.getName());

		} catch (Exception e) {
			// On failure the error is logged and whatever view exists is returned, so one bad
			// record does not stop the list from drawing.
			Log.e(TAG, "getView----出错",e);
			
			return convertView;
				  
		}
		return convertView;

	}

	class Holder {
		public TextView nameTextView;
	}
}

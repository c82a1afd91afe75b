/*
 * Backs a list of school notices for an AdapterView, newest first. The constructor sorts the
 * caller's list in place and keeps that same list, so the caller can change it and then call
 * notifyDataSetChanged. That call first drops notices with duplicate ids, keeping the newest copy,
 * then re-sorts before the refresh. getView fills one row per notice: an image grid that opens
 * ImagePagerActivity at the tapped picture, and a button that opens SchoolNoticeActivity with the
 * whole notice. Both sort passes use MyComparator, and each step logs its errors rather than
 * throwing them.
 */
package net.syreno.school.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.syreno.common.MyData;
import net.syreno.image.ImagePagerActivity;
import net.syreno.image.MyGridAdapter;
import net.syreno.image.NoScrollGridView;
import net.syreno.leader.R;
import net.syreno.orm.SchoolNotice;
import net.syreno.util.QwyUtil;
import net.syreno.xxtz.SchoolNoticeActivity;

public class SchoolNoticeBaseAdapter extends BaseAdapter {
	private static final String TAG = "SchoolNoticeBaseAdapter";
	private LayoutInflater inflater;
	private int resourceId;
	/**
	 * Shared with the caller, not copied, so sorting and duplicate removal change the caller's
	 * list too.
	 */
	private List<SchoolNotice> list = new ArrayList<SchoolNotice>();
	Context context;

	public SchoolNoticeBaseAdapter(Context context,
			List<SchoolNotice> list,
			int resourceId) {
		this.context = context;
		this.list = list;
		this.resourceId = resourceId;
		inflater = LayoutInflater.from(context);

		// 按照 发送时间的 先后顺序 降序排列
		Collections.sort(list,new MyComparator());
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * The Holder is built only when a row is first inflated; a recycled row already carries it as
	 * its tag. Any exception is logged, and the row as it stands, or a blank View if there is none
	 * yet, is returned so one bad notice does not stop the list.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			Holder holder;
			if (convertView == null) {
				convertView = inflater.inflate(resourceId, null);
				holder = new Holder();
				holder.txtBJGGDateTime = (TextView) convertView
						.findViewById(R.id.bjgg_datetime_dormitory);
				holder.txtBJGGTitle = (TextView) convertView
						.findViewById(R.id.bjgg_title_dormitory);
				holder.txtBJGGDate = (TextView) convertView
						.findViewById(R.id.bjgg_date_dormitory);
				holder.txtBJGGGridView = (NoScrollGridView)convertView.findViewById(R.id.bjgg_gridview_img);
				holder.txtBJGGDetails = (TextView) convertView
						.findViewById(R.id.bjgg_details_dormitory);
				holder.txtBJGGYdqw = (Button) convertView.findViewById(R.id.bjgg_ydqw_dormitory);
				convertView.setTag(holder);
			}
			holder =  (Holder) convertView.getTag();
			final SchoolNotice schoolNotice = list.get(position);
			//设置时间格式
			Date insertTime = schoolNotice.getInsertTime();
			String txtBJGGDateTimeStr;
			// Chooses the date label by how close insertTime is to now. The same fmDate value
			// gives "今天 " plus fmHourMin, the same fmDateYy value gives fmDateMd1, and anything
			// older falls back to fmDateTime1.
			if(QwyUtil.fmDate.format(new Date()).equals(QwyUtil.fmDate.format(insertTime))){
				txtBJGGDateTimeStr = "今天 " + QwyUtil.fmHourMin.format(insertTime);
			} else if(QwyUtil.fmDateYy.format(new Date()).equals(QwyUtil.fmDateYy.format(insertTime))){
				txtBJGGDateTimeStr = QwyUtil.fmDateMd1.format(insertTime);
			} else {
				txtBJGGDateTimeStr = QwyUtil.fmDateTime1.format(insertTime);
			}
			
			holder.txtBJGGDateTime.setText(txtBJGGDateTimeStr);
			holder.txtBJGGTitle.setText(schoolNotice.getTitle());
			holder.txtBJGGDate.setText(QwyUtil.fmDateTime1.format(insertTime));
			String imgStr = schoolNotice.getImages();
			if(!QwyUtil.isNullAndEmpty(imgStr)){
				// 有图片
				String[] images1 = imgStr.split(",") ;
				// Each comma-separated name is prefixed with MyData.bjggImg and "centre/", so
				// "a.jpg,b.jpg" yields two full URLs. The array is final so that the click
				// listener can capture it.
				final String[] images = new String[ images1.length ];
				for(int i = 0 ; i < images1.length ; i++ ){
					images[i] = MyData.bjggImg + "centre/" + images1[i];
				}
				holder.txtBJGGGridView.setVisibility(View.VISIBLE);
				holder.txtBJGGGridView.setAdapter(new MyGridAdapter( images, context));
				//set Listener
				holder.txtBJGGGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
						imageBrower(position, images);
					}
				});
			} else {
				// 无图片
				holder.txtBJGGGridView.setVisibility(View.GONE);
			}
			
			holder.txtBJGGDetails.setText(schoolNotice.getDetails());
			// Also replaced on every bind. The notice reaches SchoolNoticeActivity as a
			// Serializable extra under the key "SchoolNotice".
			holder.txtBJGGYdqw.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					Intent it = new Intent(context, SchoolNoticeActivity.class);
					Bundle bn = new Bundle();
					bn.putSerializable("SchoolNotice", schoolNotice);
					it.putExtras(bn);
					context.startActivity(it);
				}
			});
			if(parent != null){
				Log.i(TAG,"---------控件个数: "+parent.getChildCount());
			}
			
			return convertView;
		}catch(Exception e){
			Log.e(TAG, "getView----报错", e);
		}
		return convertView != null ? convertView : new View(context);
	}

	/**
	 * Passes the full URL array under "image_urls" and the start index under "image_index".
	 */
	private void imageBrower(int position, String[] urls) {
		Intent intent = new Intent(context, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		context.startActivity(intent);
	}

	/**
	 * Stores a row's child views in its tag, so findViewById runs only once per inflated row.
	 */
	class Holder {
		public TextView txtBJGGDateTime;
		public TextView txtBJGGTitle;
		public TextView txtBJGGDate;
		public NoScrollGridView txtBJGGGridView;
		public TextView txtBJGGDetails;
		public Button txtBJGGYdqw;
	}
	
	
	/**
	 * Callers should call this after changing the list: it deduplicates and re-sorts before
	 * observers redraw. An exception while sorting is logged and skips the refresh.
	 */
	@Override
	public void notifyDataSetChanged() {
		try {
			removeSameSchoolNotice(list);
			
			Collections.sort(list,new MyComparator());
			super.notifyDataSetChanged();
		} catch (Exception e) {
			Log.e(TAG, "notifyDataSetChanged----报错", e);
		}
	}
	
	/**
	 * 删除相同的 通知 (id 重复的，保留 发布时间新的)
	 * @param list
	 */
	private void removeSameSchoolNotice(List<SchoolNotice> list) {
		try {
			List<SchoolNotice> removeList = new ArrayList<SchoolNotice>();
			if(!QwyUtil.isNullAndEmpty(list)){
				
				Map<String, SchoolNotice> map = new HashMap<String, SchoolNotice>();
				// Walks the list once, keeping in the map the newest notice seen so far for each
				// id and sending each loser to removeList. A tie keeps the later element because
				// of >=. Example: id 7 at time 5, then id 7 at time 9, puts the first one into
				// removeList. Removal runs only after the loop, so an exception during the walk
				// leaves the list unchanged.
				for(int i = 0; i <list.size() ; i++){
					SchoolNotice cr = list.get(i);
					SchoolNotice oldcr = map.get(cr.getId());
					if(QwyUtil.isNullAndEmpty(oldcr)){
						map.put(cr.getId(), cr);
					}else{
						Date uNew = cr.getInsertTime();
						Date uOld = oldcr.getInsertTime();
						if(uNew.getTime() >= uOld.getTime()){
							removeList.add(oldcr);
							map.put(cr.getId(), cr);
						}else{
							removeList.add(cr);
						}
					}
				}
				if(!QwyUtil.isNullAndEmpty(removeList)){
					for(SchoolNotice in : removeList){
						// list.remove(Object) drops the first element that equals each loser under
						// SchoolNotice.equals.
						list.remove(in);
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "removeSameSchoolNotice----报错", e);
		}
		
	}

	/**
	 * 将通知 按照 发送时间的 先后顺序 降序排列
	 *
	 */
	class MyComparator implements Comparator<SchoolNotice>{
		/**
		 * Newest first. Notices without an insertTime sort last.
		 */
		public int compare(SchoolNotice lhs, SchoolNotice rhs){
			int i = 0;
			try {
				Date d1 = lhs.getInsertTime();
				Date d2 = rhs.getInsertTime();
				// Two null times compare as equal; a null lhs alone returns 1, which puts it after
				// rhs. Example: times 9 and 5 return -1, so 9 comes first.
				if(d1 == null || d2 == null){
					i = d1 == d2 ? 0 : (d1 == null ? 1 : -1);
				} else if(d1.getTime() > d2.getTime()){
					i = -1;
				} else if(d1.getTime() == d2.getTime()){
					i = 0;
				}else {
					i = 1;
				}
			} catch (Exception e) {
				Log.e(TAG, "MyComparator----报错", e);
			}
			return i;
		}
		
	}
}

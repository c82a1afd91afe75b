/*
 * Binds each LsDetails record to a row in a class's student detail list, showing name, coloured
 * status, a combined year-and-class line, punch time, photo, room and note. Rows are recycled
 * through a Holder stored as the view tag, and every field is rewritten on each bind. It uses the
 * same view ids and status colouring as KqXsClassDetailAdapter but reads a different record type
 * and adds room and note lines.
 */
package net.syreno.school.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.syreno.leader.R;
import net.syreno.orm.LsDetails;
import net.syreno.util.QwyUtil;
import net.syreno.util.ShowImage;

/*
 * 班级学生详细记录
 */
public class LsXsClassDetailAdapter extends BaseAdapter {
	private static final String TAG = "JqXsClassDetailAdapter";
	private LayoutInflater inflater;
	List<LsDetails> list  = new ArrayList<LsDetails>(); 
	private Context context;

	public LsXsClassDetailAdapter(Context context,List<LsDetails> list) {
		this.context = context;
		// The list is held by reference, so later changes to the caller's list are what getCount
		// and getView read.
		this.list = list;
		this.inflater = LayoutInflater.from(context);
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
		// The id is the position itself, so it is not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		//初始化组件，第一次运行时为空
		try {
			Holder holder;
			
			if (convertView == null) {
				//加载布局
				convertView = inflater.inflate(R.layout.index_school_lsxs_class_detail_listviem_item,
								null);
			
				holder = new Holder();
				holder.tv_stu_nameTextView = (TextView) convertView.findViewById(R.id.tv_stu_name);
				holder.tv_kq_statusTextView = (TextView) convertView.findViewById(R.id.tv_kq_status);
				holder.tv_kq_typeTextView = (TextView) convertView.findViewById(R.id.tv_kq_type);
				holder.tv_kq_timeTextView = (TextView) convertView.findViewById(R.id.tv_kq_time);
				holder.iv_stu_imgImageView = (ImageView) convertView.findViewById(R.id.iv_stu_img);
				holder.tv_kq_roomTextView = (TextView) convertView.findViewById(R.id.tv_kq_room);
				holder.tv_kq_noteTextView = (TextView) convertView.findViewById(R.id.tv_kq_note);
			
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			LsDetails item = list.get(position);
			holder.tv_stu_nameTextView.setText(item.getName());
			// Only the exact status 正常 is grey; every other value, including null, is orange, and
			// both branches set the colour so recycled rows are recoloured.
			if("正常".equals(item.getStatus())){
				int cor = context.getResources().getColor(R.color.gray_b3);
				holder.tv_kq_statusTextView.setTextColor(cor);
			}else{
				int cor = context.getResources().getColor(R.color.orange_fdae4a);
				holder.tv_kq_statusTextView.setTextColor(cor);
			}
			holder.tv_kq_statusTextView.setText(item.getStatus());
			// getYesr() and getClass_() are joined with + before objectToString; if both are
			// Strings they are concatenated with no separator between them.
			holder.tv_kq_typeTextView.setText(QwyUtil.objectToString(item.getYesr()+item.getClass_()));
			String rdTime = QwyUtil.objectToString(item.getRdTime());
			// Here no status clears the time. Any non-empty rdTime is parsed with fmDateTime and
			// shown in fmTime format. A value that does not parse is shown as it was received.
			if(!QwyUtil.isNullAndEmpty(rdTime)){
				try {
					Date dt = QwyUtil.fmDateTime.parse(rdTime);
					rdTime = QwyUtil.fmTime.format(dt);
				} catch (Exception pe) {
					Log.e(TAG, "getView----rdTime", pe);
				}
			}
			holder.tv_kq_timeTextView.setText("打卡时间："+rdTime);
			// The photo is requested on every bind, keyed on the student number.
			ShowImage.showServerPicByGlide(context, holder.iv_stu_imgImageView, "stu", item.getStuNo(), "1");
			// Room and note are prefixed with the labels 宿舍： and 备注：, each value passed through
			// objectToString first.
			holder.tv_kq_roomTextView.setText("宿舍："+QwyUtil.objectToString(item.getRoomNote()));
			holder.tv_kq_noteTextView.setText("备注："+QwyUtil.objectToString(item.getNote()));

		} catch (Exception e) {
			// Any binding exception is logged, and the row is returned as far as it was filled.
			Log.e(TAG, "getView----出错",e);
			
			return convertView ;
				  
		}
		return convertView;

	}

	/**
	 * Caches the seven child views of one row so findViewById runs only when the row is first
	 * inflated.
	 */
	class Holder {
		public TextView tv_stu_nameTextView;
		public TextView tv_kq_statusTextView;
		public TextView tv_kq_typeTextView;
		public TextView tv_kq_timeTextView;
		
		public TextView tv_kq_roomTextView;
		public TextView tv_kq_noteTextView;
		
		public ImageView iv_stu_imgImageView;
	}
}

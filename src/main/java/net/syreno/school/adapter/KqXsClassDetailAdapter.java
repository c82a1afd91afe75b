/*
 * Binds one list row per RoomKqTimeDetails record for a class attendance detail list, showing the
 * student's name, status, attendance type, punch time and photo. getView inflates the row layout
 * only when no recycled view is passed in. It caches the child views in a Holder stored as the
 * view's tag, then fills every field from the record at that position. Status colour and
 * punch-time text both depend on the status string, and each bind sets both again, so a recycled
 * row never keeps the previous record's values.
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
import net.syreno.orm.RoomKqTimeDetails;
import net.syreno.util.QwyUtil;
import net.syreno.util.ShowImage;

/*
 * 考勤班级详细记录
 */
public class KqXsClassDetailAdapter extends BaseAdapter {
	private static final String TAG = "KqXsTjAdapter";
	private LayoutInflater inflater;
	List<RoomKqTimeDetails> list  = new ArrayList<RoomKqTimeDetails>(); 
	private Context context;

	public KqXsClassDetailAdapter(Context context,List<RoomKqTimeDetails> list) {
		this.context = context;
		// The caller's list is kept by reference rather than copied, so the initial ArrayList is
		// discarded and a null list would make getCount throw.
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
		// The id is simply the position, so ids shift whenever records are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		//初始化组件，第一次运行时为空
		try {
			Holder holder;
			
			if (convertView == null) {
				//加载布局
				convertView = inflater.inflate(R.layout.index_school_kqxs_class_detail_listviem_item,
								null);
			
				holder = new Holder();
				holder.tv_stu_nameTextView = (TextView) convertView.findViewById(R.id.tv_stu_name);
				holder.tv_kq_statusTextView = (TextView) convertView.findViewById(R.id.tv_kq_status);
				holder.tv_kq_typeTextView = (TextView) convertView.findViewById(R.id.tv_kq_type);
				holder.tv_kq_timeTextView = (TextView) convertView.findViewById(R.id.tv_kq_time);
				holder.iv_stu_imgImageView = (ImageView) convertView.findViewById(R.id.iv_stu_img);
			
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			RoomKqTimeDetails item = list.get(position);
			holder.tv_stu_nameTextView.setText(item.getName());
			// Any status other than exactly 正常, including null, gets the orange colour; both
			// branches set a colour, so a recycled row never keeps the old one.
			if("正常".equals(item.getStatus())){
				int cor = context.getResources().getColor(R.color.gray_b3);
				holder.tv_kq_statusTextView.setTextColor(cor);
			}else{
				int cor = context.getResources().getColor(R.color.orange_fdae4a);
				holder.tv_kq_statusTextView.setTextColor(cor);
			}
			holder.tv_kq_statusTextView.setText(item.getStatus());
			// Shows the note text with 考勤 appended after it.
			holder.tv_kq_typeTextView.setText(QwyUtil.objectToString(item.getNote())+"考勤");
			String rdTime = QwyUtil.objectToString(item.getRdTime());
			// These four statuses always show an empty punch time, whatever rdTime holds.
			// Otherwise a non-empty rdTime is parsed with fmDateTime and shown with fmTime. A
			// value fmDateTime cannot parse is shown as it was received.
			if("请假".equals(item.getStatus())){
				rdTime = "";
			}else if("就寝未归".equals(item.getStatus())){
				rdTime = "";
			}else if("挂失".equals(item.getStatus())){
				rdTime = "";
			}else if("旷课".equals(item.getStatus())){
				rdTime = "";
			}else if(!QwyUtil.isNullAndEmpty(rdTime)){
				try {
					Date dt = QwyUtil.fmDateTime.parse(rdTime);
					rdTime = QwyUtil.fmTime.format(dt);
				} catch (Exception pe) {
					Log.e(TAG, "getView----rdTime", pe);
				}
			}
			holder.tv_kq_timeTextView.setText("打卡时间："+rdTime);
			// The photo is requested again on every bind, keyed on the student number.
			ShowImage.showServerPicByGlide(context, holder.iv_stu_imgImageView, "stu", item.getStuNo(), "1");

		} catch (Exception e) {
			// Any exception while binding is logged, and the row is returned as far as it was
			// filled; if inflation itself threw, convertView is still whatever was passed in.
			Log.e(TAG, "getView----出错",e);
			
			return convertView ;
				  
		}
		return convertView;

	}

	/**
	 * Caches the row's child views as its tag, so findViewById runs once per inflated row rather
	 * than on every bind.
	 */
	class Holder {
		public TextView tv_stu_nameTextView;
		public TextView tv_kq_statusTextView;
		public TextView tv_kq_typeTextView;
		public TextView tv_kq_timeTextView;
		public ImageView iv_stu_imgImageView;
	}
}

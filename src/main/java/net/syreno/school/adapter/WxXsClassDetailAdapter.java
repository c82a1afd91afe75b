/*
 * Shows one row per student record of a class: name, photo looked up by student number, status,
 * clock-in time, dormitory and note. The type string given to the constructor decides what the
 * third text field shows: "1" gives the room note, and "0" gives the year joined with the class.
 * getView reuses inflated rows through a Holder kept in each view's tag. It logs any error instead
 * of throwing it.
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
import net.syreno.orm.JqDetails;
import net.syreno.util.QwyUtil;
import net.syreno.util.ShowImage;

public class WxXsClassDetailAdapter extends BaseAdapter {
	private static final String TAG = "WxXsClassDetailAdapter";
	private LayoutInflater inflater;
	/**
	 * Held by reference and never sorted or changed here, so rows keep the caller's order.
	 */
	List<JqDetails> list = new ArrayList<JqDetails>();
	private Context context;
	/**
	 * Only "1" and "0" are acted on in getView; with any other value, the type field's text is
	 * never set.
	 */
	private String type;


	public WxXsClassDetailAdapter(Context context, List<JqDetails> list,String type) {
		this.context = context;
		this.list = list;
		this.type = type;
		inflater = LayoutInflater.from(context);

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
	 * Inflates the fixed item layout only when no recycled view is given; otherwise it reads the
	 * Holder back from the tag. On any exception it logs and returns convertView as it stands.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		try {
			if (convertView == null) {
				convertView = inflater
						.inflate(R.layout.index_school_wxxs_class_detail_listviem_item, null);
				holder = new Holder();
				holder.tv_stu_nameTextView = (TextView) convertView
						.findViewById(R.id.tv_stu_name);
				holder.tv_kq_statusTextView = (TextView) convertView
						.findViewById(R.id.tv_kq_status);
				holder.tv_kq_typeTextView = (TextView) convertView
						.findViewById(R.id.tv_kq_type);
				holder.tv_kq_timeTextView = (TextView) convertView
						.findViewById(R.id.tv_kq_time);
				holder.iv_stu_imgImageView = (ImageView) convertView
						.findViewById(R.id.iv_stu_img);
				holder.tv_kq_roomTextView = (TextView) convertView
						.findViewById(R.id.tv_kq_room);
				holder.tv_kq_noteTextView = (TextView) convertView
						.findViewById(R.id.tv_kq_note);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			JqDetails  item = list.get(position);
			
			holder.tv_stu_nameTextView.setText(item.getName());
			// The status is grey only when it exactly equals "正常"; any other value, including
			// null, is orange. The color is set on every bind, so a recycled row never keeps its
			// old color.
			if("正常".equals(item.getStatus())){
				int cor = context.getResources().getColor(R.color.gray_b3);
				holder.tv_kq_statusTextView.setTextColor(cor);
			}else{
				int cor = context.getResources().getColor(R.color.orange_fdae4a);
				holder.tv_kq_statusTextView.setTextColor(cor);
			}
			holder.tv_kq_statusTextView.setText(item.getStatus());
			if("1".equals(type)){
				holder.tv_kq_typeTextView.setText(QwyUtil.objectToString(item.getRoomNote()));
			}else if("0".equals(type)){
				holder.tv_kq_typeTextView.setText(QwyUtil.objectToString(String.valueOf(item.getYesr()) + item.getClass_()));
			}
			
			// objectToString runs first, so a missing time is turned into a string before the
			// empty check and the prefix are applied.
			String rdTime = QwyUtil.objectToString(item.getRdTime());
			// An empty time is shown as is. A value that fmDateTime cannot parse is also shown
			// as it was received.
			if(!QwyUtil.isNullAndEmpty(rdTime)){
				try {
					Date dt = QwyUtil.fmDateTime.parse(rdTime);
					rdTime = QwyUtil.fmTime.format(dt);
				} catch (Exception e) {
					Log.e(TAG, "getView----rdTime", e);
				}
			}
			holder.tv_kq_timeTextView.setText("打卡时间："+rdTime);
			// Called on every bind with this row's student number, passing the fixed arguments
			// "stu" and "1".
			ShowImage.showServerPicByGlide(
					context,
					holder.iv_stu_imgImageView,
					"stu",
					item.getStuNo(),
					"1");
			holder.tv_kq_roomTextView.setText("宿舍："+QwyUtil.objectToString(item.getRoomNote()));
			holder.tv_kq_noteTextView.setText("备注："+QwyUtil.objectToString(item.getNote()));
			return convertView;
		} catch (Exception e) {
			Log.e(TAG, "getView----出错", e);
			return convertView;
		}
	}

	/**
	 * Holds the seven child views found when the row layout is inflated.
	 */
	class Holder {
		public TextView tv_stu_nameTextView;
		public TextView tv_kq_statusTextView;
		public TextView tv_kq_typeTextView;
		public TextView tv_kq_timeTextView;
		public ImageView iv_stu_imgImageView;
		public TextView tv_kq_roomTextView;
		public TextView tv_kq_noteTextView;
	}
}

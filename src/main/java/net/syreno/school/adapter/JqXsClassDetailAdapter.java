/*
 * Fills a list with one row per JqDetails record, reusing each inflated row through a Holder kept
 * in the view's tag. Every row shows the student's name, a colored status, a second line chosen by
 * the adapter's type, a shortened punch time, a photo fetched by student number, the room and the
 * note. The adapter keeps the caller's list object itself, so getCount and getView always read
 * that same list.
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

public class JqXsClassDetailAdapter extends BaseAdapter {
  private static final String TAG = "JqXsClassDetailAdapter";
	/**
	 * The empty list here is replaced in the constructor by the caller's list, not by a copy of
	 * it.
	 */
	List<JqDetails> list = new ArrayList<JqDetails>();
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Only "1" (room note) and "0" (year plus class) change the type column; any other value
	 * leaves that view untouched.
	 */
	private String type;
	public JqXsClassDetailAdapter(Context context, List<JqDetails> list,String type) {
		super();
		this.context = context;
		this.list = list;
		this.type = type;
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
		// The position doubles as the id, so an id names a slot rather than a record and changes
		// when the list is reordered.
		return position;
	}
	
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	   try {
		Holder holder = null;
		// A null convertView means there is no row to recycle, so the layout is inflated once and
		// its views are cached in a Holder; recycled rows skip every findViewById call.
		if(null == convertView){
			convertView = inflater.inflate(R.layout.index_school_jqxs_class_detail_listviem_item, null);
			holder = new Holder();
			holder.tv_stu_nameTextView = (TextView) convertView.findViewById(R.id.tv_stu_name);
			holder.tv_kq_statusTextView = (TextView) convertView.findViewById(R.id.tv_kq_status);
			holder.tv_kq_typeTextView = (TextView) convertView.findViewById(R.id.tv_kq_type);
			holder.tv_kq_timeTextView = (TextView) convertView.findViewById(R.id.tv_kq_time);
			holder.iv_stu_imgImageView = (ImageView) convertView.findViewById(R.id.iv_stu_img);
			holder.tv_kq_roomTextView = (TextView) convertView.findViewById(R.id.tv_kq_room);
			holder.tv_kq_noteTextView = (TextView) convertView.findViewById(R.id.tv_kq_note);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		
		JqDetails judetails = list.get(position);
		holder.tv_stu_nameTextView.setText(judetails.getName());
		// The status is compared against one fixed text; a null or any other status takes the
		// orange branch.
		if("正常".equals(judetails.getStatus())){
			 int cor = context.getResources().getColor(R.color.gray_b3);
		     holder.tv_kq_statusTextView.setTextColor(cor);
		}else{
			 int cor = context.getResources().getColor(R.color.orange_fdae4a);
		     holder.tv_kq_statusTextView.setTextColor(cor);
		}
		holder.tv_kq_statusTextView.setText(judetails.getStatus());
		// With a type other than "1" or "0", a recycled row keeps whatever text its previous
		// record left in this view.
		if("1".equals(type)){
			holder.tv_kq_typeTextView.setText(QwyUtil.objectToString(judetails.getRoomNote()));
		}else if("0".equals(type)){
			holder.tv_kq_typeTextView.setText(QwyUtil.objectToString(String.valueOf(judetails.getYesr())+judetails.getClass_()));
		}
		String rdTime = QwyUtil.objectToString(judetails.getRdTime());
		// An empty time is shown as is. Otherwise it is reparsed from fmDateTime into the shorter
		// fmTime form. A parse failure leaves the time string as it came.
		if(!QwyUtil.isNullAndEmpty(rdTime)){
			try {
				Date dt=QwyUtil.fmDateTime.parse(rdTime);
				rdTime=QwyUtil.fmTime.format(dt);
			} catch (Exception pe) {
				Log.e(TAG, "getView----rdTime", pe);
			}
		}
		holder.tv_kq_timeTextView.setText("打卡时间："+rdTime);
		// The photo is looked up by the student number, so a row whose record has no number still
		// starts a load with that value.
		ShowImage.showServerPicByGlide(context, holder.iv_stu_imgImageView, "stu",judetails.getStuNo(),"1");
		holder.tv_kq_roomTextView.setText("宿舍："+QwyUtil.objectToString(judetails.getRoomNote()));
		holder.tv_kq_noteTextView.setText("备注："+QwyUtil.objectToString(judetails.getNote()));
		return convertView;
		
	  } catch (Exception e) {
			// On any error the row comes back as it stands after logging.
			Log.e(TAG, "getView----出错", e);
		}
		// Only reached after an exception, and convertView may then still be null or only partly
		// bound.
		return convertView;
	}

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

/*
 * Builds the rows of an attendance statistics list, where each RoomKqTimeStatisticalParameter
 * shows a name and counts for eight categories. Tapping a count cell calls the four-argument
 * kqxtTjDetail with the row name and a category label. That method maps the label to a status code
 * and opens KqXsClassDetailActivity with the item, a title and the code. Tapping the detail text
 * calls the two-argument kqxtTjDetail, which opens either the class detail screen or
 * KqXsTjActivity, depending on the item's type. In both paths the typeSk given at construction is
 * written onto the item just before it is sent.
 */
package net.syreno.school.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.syreno.common.MyToast;
import net.syreno.leader.R;
import net.syreno.orm.RoomKqTimeStatisticalParameter;
import net.syreno.school.KqXsClassDetailActivity;
import net.syreno.school.KqXsTjActivity;
import net.syreno.util.MyLog;

/*
 * 考勤统计分类
 */
public class KqXsTjAdapter extends BaseAdapter {
	private static final String TAG = "KqXsTjAdapter";
	private LayoutInflater inflater;
	List<RoomKqTimeStatisticalParameter> list  = new ArrayList<RoomKqTimeStatisticalParameter>(); 
	private Context context;
	/**
	 * Copied onto the item in both kqxtTjDetail overloads before it is serialized, so the opened
	 * screen always receives this adapter's typeSk rather than any earlier value on the item.
	 */
	private String typeSk ;
	public KqXsTjAdapter(Context context,List<RoomKqTimeStatisticalParameter> list,String typeSk) {
		this.context = context;
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		this.typeSk =typeSk;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		//初始化组件，第一次运行时为空
		try {
			Holder holder;
			
			// A new row inflates the layout and caches all ten TextViews and eight cell layouts; a
			// recycled row takes them from its tag.
			if (convertView == null) {
				//加载布局
				convertView = inflater.inflate(R.layout.index_school_kqxs_tj_listviem_item,
								null);
			
				holder = new Holder();
				holder.nameTextView = (TextView) convertView.findViewById(R.id.kqxt_tj_name);
				holder.kqxtTjDetail = (TextView) convertView.findViewById(R.id.kqxt_tj_detail);
				holder.ydTextView = (TextView) convertView.findViewById(R.id.kqxt_tj_yd);
				holder.sdTextView = (TextView)  convertView.findViewById(R.id.kqxt_tj_sd);
				holder.qxTextView = (TextView)  convertView.findViewById(R.id.kqxt_tj_qx);
				holder.cdTextView =  (TextView) convertView.findViewById(R.id.kqxt_tj_cd);
				holder.ztTextView =  (TextView) convertView.findViewById(R.id.kqxt_tj_zt);
				holder.qjTextView =  (TextView) convertView.findViewById(R.id.kqxt_tj_qj);
				holder.gsTextView =  (TextView) convertView.findViewById(R.id.kqxt_tj_gs);
				holder.cqlTextView =  (TextView) convertView.findViewById(R.id.kqxt_tj_cql);
				
				holder.ydLinearLayout = (LinearLayout)convertView.findViewById(R.id.kqxt_tj_yd_linearLayout);
				holder.sdLinearLayout = (LinearLayout)convertView.findViewById(R.id.kqxt_tj_sd_linearLayout);
				holder.qxLinearLayout = (LinearLayout)convertView.findViewById(R.id.kqxt_tj_qx_linearLayout);
				holder.cdLinearLayout = (LinearLayout)convertView.findViewById(R.id.kqxt_tj_cd_linearLayout);
				holder.ztLinearLayout = (LinearLayout)convertView.findViewById(R.id.kqxt_tj_zt_linearLayout);
				holder.qjLinearLayout = (LinearLayout)convertView.findViewById(R.id.kqxt_tj_qj_linearLayout);
				holder.gsLinearLayout = (LinearLayout)convertView.findViewById(R.id.kqxt_tj_gs_linearLayout); 
				holder.cqlLinearLayout = (LinearLayout)convertView.findViewById(R.id.kqxt_tj_cql_linearLayout);
			
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			
			
			// Kept final so the anonymous click listeners below capture this row's record and
			// name; because every listener is set again on each bind, a recycled row never keeps
			// handlers for a previous record.
			final RoomKqTimeStatisticalParameter item = list.get(position);
			final String nameStr = item.getStrName();
			holder.nameTextView.setText(nameStr);
			
			// Tapping the name only logs the clicked view; it does not navigate anywhere.
			holder.nameTextView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Log.e(TAG, arg0+"");
					
				}
			});
			// The detail text opens the next screen through the two-argument overload, which
			// decides the target from the item's type.
			holder.kqxtTjDetail.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					kqxtTjDetail(context,item);
				}
			});
			
			
			// The count is joined with "" so setText receives text; if the getter returns a
			// number, passing it directly would be treated as a string resource id.
			holder.ydTextView.setText(item.getYd()+"");
			holder.ydLinearLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// The category label passed here selects the status code inside kqxtTjDetail
					// and also ends the title; the toast is shown after the activity start is
					// requested.
					kqxtTjDetail(context,item,nameStr,"需打卡");
					
					MyToast.showMyToast(context, "需打卡");
				}
			});

			holder.sdTextView.setText(item.getSd()+"");
			holder.sdLinearLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// 出勤 maps to status "0" in kqxtTjDetail.
					kqxtTjDetail(context,item,nameStr,"出勤");
					
					MyToast.showMyToast(context, "出勤");
				}
			});

			holder.qxTextView.setText(item.getQx()+"");
			holder.qxLinearLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					kqxtTjDetail(context,item,nameStr,"旷课");
					
					MyToast.showMyToast(context, "旷课");
				}
			});

			holder.cdTextView.setText(item.getCd()+"");
			holder.cdLinearLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					kqxtTjDetail(context,item,nameStr,"迟到");
					
					MyToast.showMyToast(context, "迟到");
				}
			});

			holder.ztTextView.setText(item.getZt()+"");
			holder.ztLinearLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					kqxtTjDetail(context,item,nameStr,"早退");
					
					MyToast.showMyToast(context, "早退");
				}
			});

			holder.qjTextView.setText(item.getQj()+"");
			holder.qjLinearLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					kqxtTjDetail(context,item,nameStr,"请假");
					
					MyToast.showMyToast(context, "请假");
				}
			});

			holder.gsTextView.setText(item.getGs()+"");
			holder.gsLinearLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					kqxtTjDetail(context,item,nameStr,"挂失");
					
					MyToast.showMyToast(context, "挂失");
				}
			});

			holder.cqlTextView.setText(item.getCql()+"");
			holder.cqlLinearLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// 出勤率 is passed through unchanged as the status value instead of a numeric
					// code.
					kqxtTjDetail(context,item,nameStr,"出勤率");
					
					MyToast.showMyToast(context, "出勤率");
				}
			});

		} catch (Exception e) {
			// Any exception while binding is logged and the partly filled row is returned, so the
			// rest of the list still draws.
			Log.e(TAG, "getView----出错",e);
			
			return convertView;
				  
		}
		return convertView;

	}
	/**
	 * Opens the class detail screen for one category of a row. For a row named A and the label 迟到,
	 * the title is "A--迟到" and the status is "1". 需打卡, like any label not listed, leaves status as
	 * "". The extras go under "kqtj", "title" and "status", and the receiving activity must read
	 * those same keys.
	 */
	public void kqxtTjDetail(Context context,RoomKqTimeStatisticalParameter item,String nameStr,String name){
		Intent intent = new Intent(context, KqXsClassDetailActivity.class); 
		Bundle bn = new Bundle();
		String title = nameStr+"--"+name;
		// This mutates the adapter's own list element, so the typeSk stays on the item after
		// navigation.
		item.setTypeSk(typeSk);
		bn.putSerializable("kqtj", item);
		String status = "";
		if("出勤".equals(name)){
			status = "0";
		}else if("迟到".equals(name)){
			status = "1";
		}else if("早退".equals(name)){
			status = "4";
		}else if("旷课".equals(name)){
			status = "6";
		}else if("请假".equals(name)){
			status = "2";
		}else if("挂失".equals(name)){
			status = "5";
		}else if("需打卡".equals(name)){
			status = "";
		}else if("出勤率".equals(name)){
			status = "出勤率";
		}
		bn.putString("title", title);
		// The status String is stored with putSerializable, so it is in the bundle as a
		// Serializable under "status".
		bn.putSerializable("status", status);
		intent.putExtras(bn);
		
		context.startActivity(intent);
	}
	/**
	 * Only type "3" opens the class detail screen, titled with the item's strName and sent with no
	 * status extra. Any other type, including null, opens KqXsTjActivity with only the item.
	 */
	public void kqxtTjDetail(Context context,RoomKqTimeStatisticalParameter item){
		try{
			item.setTypeSk(typeSk);
			if("3".equals(item.getType())){
				Intent intent = new Intent(context, KqXsClassDetailActivity.class); 
				Bundle bn = new Bundle();
				bn.putSerializable("kqtj", item);
				String title = item.getStrName();
				bn.putString("title", title);
				intent.putExtras(bn);
				
				context.startActivity(intent);
			}else{
				Intent intent = new Intent(context, KqXsTjActivity.class); 
				Bundle bn = new Bundle();
				bn.putSerializable("kqtj", item);
				intent.putExtras(bn);
				
				context.startActivity(intent);
			}
		} catch (Exception e) {
			// Exceptions from the setter or startActivity are logged to both Log and MyLog, and
			// the tap then does nothing else.
			e.getLocalizedMessage();
			Log.e(TAG, e.getMessage(), e);
			MyLog.e(TAG, e.getMessage(), e);
		  }
	}
	
	/**
	 * Holds the eight clickable count cells and their TextViews, plus the name and detail text,
	 * looked up once per inflated row.
	 */
	class Holder {
		public LinearLayout ydLinearLayout;
		public LinearLayout sdLinearLayout;
		public LinearLayout qxLinearLayout;
		public LinearLayout cdLinearLayout;
		public LinearLayout ztLinearLayout;
		public LinearLayout qjLinearLayout;
		public LinearLayout gsLinearLayout;
		public LinearLayout cqlLinearLayout;
		
		public TextView nameTextView;
		public TextView kqxtTjDetail;
		public TextView ydTextView;
		public TextView sdTextView;
		public TextView qxTextView;
		public TextView cdTextView;
		public TextView ztTextView;
		public TextView qjTextView;
		public TextView gsTextView;
		public TextView cqlTextView;
	}
}

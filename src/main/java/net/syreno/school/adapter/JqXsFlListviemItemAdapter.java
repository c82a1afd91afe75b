/*
 * Binds dormitory statistics records to list rows, each row showing a name, a detail link and six
 * count tiles. A tap on a tile calls the static jqxtTjDetail with that tile's label. That method
 * turns the label into a status key and opens JqXsClassDetailActivity with a combined title. A tap
 * on the detail link calls the instance jqxtTjDetail, which picks the next screen from the
 * record's room id, then its class id. The adapter's type is passed on as the "showType" extra to
 * every screen opened, and each tile label serves both as toast text and as a lookup key, so the
 * labels in getView must match those tested in the static method.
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
import net.syreno.orm.JqStatisticalParameter;
import net.syreno.school.JqXsClassDetailActivity;
import net.syreno.school.JqXsTjDetailActivity;
import net.syreno.util.QwyUtil;

public class JqXsFlListviemItemAdapter extends BaseAdapter {
  private static final String TAG = "JqXsFlListviemItemAdapter";
	/**
	 * The constructor replaces this with the caller's own list, so later changes to that list show
	 * up here.
	 */
	List<JqStatisticalParameter> list = new ArrayList<JqStatisticalParameter>();
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Not read by getView itself; only passed through unchanged as "showType".
	 */
	private String type;
	public JqXsFlListviemItemAdapter(Context context, List<JqStatisticalParameter> list,String type) {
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
		return position;
	}
	
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	   try {
		Holder holder = null;
		// A null convertView means a new row: the layout is inflated and all fifteen views are
		// cached in a Holder set as the tag, so recycled rows reuse them.
		if(null == convertView){
			convertView = inflater.inflate(R.layout.index_school_jqxs_tj_listviem_item, null);
			holder = new Holder();
			holder.nameTextView = (TextView) convertView.findViewById(R.id.jqxs_tj_item_name);
			holder.jqxtTjDetail = (TextView) convertView.findViewById(R.id.jqxs_tj_item_detail);
			holder.jqxsYjqTextView = (TextView) convertView.findViewById(R.id.jqxs_tj_item_yjq);
			holder.jqxsSTextView = (TextView) convertView.findViewById(R.id.jqxs_tj_item_s);
			holder.jqxsZcTextView = (TextView) convertView.findViewById(R.id.jqxs_tj_item_zc);
			holder.jqxsCdTextView = (TextView) convertView.findViewById(R.id.jqxs_tj_item_cd);
			holder.jqxsWgTextView = (TextView) convertView.findViewById(R.id.jqxs_tj_item_wg);
			holder.jqxsJqlTextView = (TextView) convertView.findViewById(R.id.jqxs_tj_item_jql);
			holder.jqxsJqlNameTextView = (TextView) convertView.findViewById(R.id.jqxs_tj_item_jql_name);
			holder.jqxsYjqLinearLayout = (LinearLayout) convertView.findViewById(R.id.jqxs_tj_item_yjq_linearLayout);
			holder.jqxsSLinearLayout = (LinearLayout) convertView.findViewById(R.id.jqxs_tj_item_s_linearLayout);
			holder.jqxsZcLinearLayout = (LinearLayout) convertView.findViewById(R.id.jqxs_tj_item_zc_linearLayout);
			holder.jqxsCdLinearLayout = (LinearLayout) convertView.findViewById(R.id.jqxs_tj_item_cd_linearLayout);
			holder.jqxsWgLinearLayout = (LinearLayout) convertView.findViewById(R.id.jqxs_tj_item_wg_linearLayout);
			holder.jqxsJqlLinearLayout = (LinearLayout) convertView.findViewById(R.id.jqxs_tj_item_jql_linearLayout);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		
		final JqStatisticalParameter jqStatisticalParameter = list.get(position);
		final String nameStr = jqStatisticalParameter.getStrName();
		holder.nameTextView.setText(nameStr);
		// This listener only logs the clicked view and opens nothing.
		holder.nameTextView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.e(TAG, ""+v);
			}
		});
		
		// Only the exact string "0" hides the link; null or any other status shows it.
		if("0".equals(jqStatisticalParameter.getStatus())){
			holder.jqxtTjDetail.setVisibility(View.GONE);
		}else{
			holder.jqxtTjDetail.setVisibility(View.VISIBLE);
			// Listeners are set again on every bind, which replaces the old ones, so a recycled
			// row always acts on its current record.
			holder.jqxtTjDetail.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					jqxtTjDetail(context, jqStatisticalParameter,type);
				}
			});
		}
		
		
		// The label is never shown in the tile; it goes to the toast and to the static
		// jqxtTjDetail, which maps it to "yingjiuqin", so changing one copy of the text without
		// the other leaves the status empty.
		String yjqName = "应就寝人数";
		holder.jqxsYjqTextView.setText(jqStatisticalParameter.getYingJiuQin());
		holder.jqxsYjqLinearLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				   // The activity is started before the toast is shown, so the toast appears over
				   // the new screen.
				   jqxtTjDetail(context, jqStatisticalParameter,nameStr,yjqName,type);
				   MyToast.showMyToast(context, yjqName);
			}
		});
		
		
		String sName = "实就寝人数";
		holder.jqxsSTextView.setText(jqStatisticalParameter.getShiJiuQin());
		holder.jqxsSLinearLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				   jqxtTjDetail(context, jqStatisticalParameter,nameStr,sName,type);
				   MyToast.showMyToast(context, sName);
			}
		});
		
		
		String zcName = "正常就寝人数";
		holder.jqxsZcTextView.setText(jqStatisticalParameter.getZcJiuQin());
		holder.jqxsZcLinearLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				   jqxtTjDetail(context, jqStatisticalParameter,nameStr,zcName,type);
				   MyToast.showMyToast(context, zcName);
			}
		});
		
		
		// The status key for this label is "chidao", so the screen that opens gets one key for all
		// three cases named in the label.
		String cdName = "迟到/请假/挂失";
		holder.jqxsCdTextView.setText(jqStatisticalParameter.getChiDao());
		holder.jqxsCdLinearLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				jqxtTjDetail(context, jqStatisticalParameter,nameStr,cdName,type);
				MyToast.showMyToast(context, cdName);
			}
		});
		
		
		String wgName = "未归人数";
		holder.jqxsWgTextView.setText(jqStatisticalParameter.getWeiGui());
		holder.jqxsWgLinearLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				   jqxtTjDetail(context, jqStatisticalParameter,nameStr,wgName,type);
				   MyToast.showMyToast(context, wgName);
			}
		});
		
		// This is the one tile whose label is also written into its own name view, as well as
		// being used as the key "jiuqinlv".
		String jqlName = "就寝率";
		holder.jqxsJqlNameTextView.setText(jqlName);
		holder.jqxsJqlTextView.setText(jqStatisticalParameter.getJiuQinLv());
		holder.jqxsJqlLinearLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				   jqxtTjDetail(context, jqStatisticalParameter,nameStr,jqlName,type);
				   MyToast.showMyToast(context, jqlName);
			}
		});
		return convertView;
		
	  } catch (Exception e) {
			Log.e(TAG, "getView----出错", e);
		}
		return convertView;
	}
	
	
	/**
	 * Builds the title as nameStr + "--" + name; for example, nameStr "Class 3" with the rate
	 * label gives "Class 3--" followed by that label and the status "jiuqinlv". Labels are
	 * compared by exact text, and a label that matches no branch leaves the status "".
	 */
	public static void jqxtTjDetail(Context context, JqStatisticalParameter jqStatisticalParameter,String nameStr,String name,String showType) {
		Intent intent = new Intent(context, JqXsClassDetailActivity.class);
		Bundle bn = new Bundle();
		
		String title = nameStr+"--"+name;
		bn.putSerializable("parameter", jqStatisticalParameter);
		// Stays "" when no label matches, and that empty value is still put into the bundle.
		String status = "";
		if("应就寝人数".equals(name)){
			status = "yingjiuqin";
		}else if("实就寝人数".equals(name)){
			status = "shijiuqin";
		}else if("正常就寝人数".equals(name)){
			status = "zhengchangjiuqin";
		}else if("迟到/请假/挂失".equals(name)){
			status = "chidao";
		}else if("未归人数".equals(name)){
			status = "weigui";
		}else if("挂失".equals(name)){
			status = "guashi";
		}else if("就寝率".equals(name)){
			status = "jiuqinlv";
		}
		
		bn.putString("title", title);
		bn.putString("status", status);
		bn.putString("showType", showType);
		intent.putExtras(bn);
		context.startActivity(intent);
    }
	/**
	 * The room id is tested before the class id, so a record carrying both opens the room view.
	 * Only a record with neither goes to the statistics screen, and that screen gets no "title"
	 * extra.
	 */
	public void jqxtTjDetail(Context context, JqStatisticalParameter jqStatisticalParameter,String showType) {
		String classId = jqStatisticalParameter.getClassId();//班级id
		String roomId = jqStatisticalParameter.getRoomId();
		
		if(!QwyUtil.isNullAndEmpty(roomId)){
			//进入宿舍楼层详情查询
			Log.i(TAG, "showType="+showType +",进入宿舍楼层详情查询="+jqStatisticalParameter);
			Intent intent = new Intent(context, JqXsClassDetailActivity.class);
			Bundle bn = new Bundle();
			bn.putSerializable("parameter", jqStatisticalParameter);
			bn.putString("showType", showType);
			String title = jqStatisticalParameter.getStrName();
			bn.putString("title", title);
			intent.putExtras(bn);
			context.startActivity(intent);
		}else if(!QwyUtil.isNullAndEmpty(classId)){
			//进入班级详情查询
			Log.i(TAG, "showType="+showType +",进入班级详情查询="+jqStatisticalParameter);
			Intent intent = new Intent(context, JqXsClassDetailActivity.class);
			Bundle bn = new Bundle();
			bn.putSerializable("parameter", jqStatisticalParameter);
			bn.putString("showType", showType);
			String title = jqStatisticalParameter.getStrName();
			bn.putString("title", title);
			intent.putExtras(bn);
			context.startActivity(intent);
		}else{
			//进入统计查询
			Log.i(TAG, "showType="+showType +",进入统计查询="+jqStatisticalParameter);
			// This branch puts only "parameter" and "showType" in the bundle; it adds no title and
			// no status.
			Intent intent = new Intent(context, JqXsTjDetailActivity.class);
			Bundle bn = new Bundle();
			bn.putSerializable("parameter", jqStatisticalParameter);
			bn.putString("showType", showType);
			intent.putExtras(bn);
			context.startActivity(intent);
		}
  }

	/**
	 * Caches the row's views between binds; it is created in getView and read back from the row's
	 * tag.
	 */
	class Holder {
		public TextView nameTextView;
		public TextView jqxtTjDetail;
		public TextView jqxsYjqTextView;
		public TextView jqxsSTextView;
		public TextView jqxsZcTextView;
		public TextView jqxsCdTextView;
		public TextView jqxsWgTextView;
		public TextView jqxsJqlTextView;
		public TextView jqxsJqlNameTextView;
		public LinearLayout jqxsYjqLinearLayout;
		public LinearLayout jqxsSLinearLayout;
		public LinearLayout jqxsZcLinearLayout;
		public LinearLayout jqxsCdLinearLayout;
		public LinearLayout jqxsWgLinearLayout;
		public LinearLayout jqxsJqlLinearLayout;
	}
}

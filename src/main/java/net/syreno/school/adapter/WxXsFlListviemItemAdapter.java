/*
 * Shows a list of bedtime statistics rows (JqStatisticalParameter) in a ListView, with one
 * inflated row per entry holding a name, five figures, a rate and a detail link. getView reuses
 * rows through a Holder kept as the view tag and attaches click listeners that lead to one of two
 * jqxtTjDetail overloads. The static five-argument overload maps the tapped column label to a
 * status code and opens WxXsClassDetailActivity. The three-argument overload chooses its target
 * activity from the item's room or class id. The type given to the constructor is passed on as
 * "showType" in every intent.
 */
package net.syreno.school.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.syreno.common.MyToast;
import net.syreno.leader.R;
import net.syreno.orm.JqStatisticalParameter;
import net.syreno.school.WxXsClassDetailActivity;
import net.syreno.school.WxXsTjDetailActivity;
import net.syreno.util.QwyUtil;

/**
 * Listview设置
 */
public class WxXsFlListviemItemAdapter extends BaseAdapter {
	private static final String TAG="WxXsFlListviemItemAdapter";
	private LayoutInflater inflater;
	/**
	 * The constructor replaces this empty list with the caller's list object, so later changes the
	 * caller makes to that list show up here once the view is refreshed.
	 */
	List<JqStatisticalParameter> list = new ArrayList<JqStatisticalParameter>();
	private String type;//标记查询类型（日统计和月统计）
	private Context context;

	public WxXsFlListviemItemAdapter(Context context, List<JqStatisticalParameter> list ,String type) {
		this.context = context;
		this.list = list;
		this.type = type;
		this.inflater = LayoutInflater.from(context); // 从XML中加载顶层视图，并转换对象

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
		// The id is only the position, so it does not stay attached to an item when the list is
		// reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The whole binding runs inside this try. On any exception the error is logged and
		// whatever convertView holds at that moment is returned, which may be a row that is only
		// partly bound.
		try {
		Holder holder;

		// A row is inflated only when the ListView offers no recycled view. With a null parent,
		// the root layout's size attributes are not resolved against the ListView.
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.index_school_wxxs_tj_listviem_item, null);

			//加载TextView到holder中

			
			holder = new Holder();
			holder.nameTextView = (TextView) convertView.findViewById(R.id.jqxs_tj_item_name);
			holder.jqxtTjDetail = (TextView) convertView.findViewById(R.id.jqxs_tj_item_detail);
			holder.jqxsYjqTextView = (TextView) convertView.findViewById(R.id.jqxs_tj_item_yjq);
			holder.jqxsSTextView = (TextView) convertView.findViewById(R.id.jqxs_tj_item_s);
			holder.jqxsZcTextView = (TextView) convertView.findViewById(R.id.jqxs_tj_item_zc);
			holder.jqxsCdTextView = (TextView) convertView.findViewById(R.id.jqxs_tj_item_cd);
			holder.jqxsWgTextView = (TextView) convertView.findViewById(R.id.jqxs_tj_item_wg);
			holder.jqxsJqlTextView= (TextView) convertView.findViewById(R.id.jqxs_tj_item_jql);
			holder.jqxsJqlNameTextView= (TextView) convertView.findViewById(R.id.jqxs_tj_item_jql_name); 
			
			//涉及点击跳转事件的添加点击事件
			holder.jqxsYjqLinearLayout= (LinearLayout) convertView.findViewById(R.id.jqxs_tj_item_yjq_linearLayout);
			holder.jqxsSLinearLayout= (LinearLayout) convertView.findViewById(R.id.jqxs_tj_item_s_linearLayout);
			holder.jqxsZcLinearLayout= (LinearLayout) convertView.findViewById(R.id.jqxs_tj_item_zc_linearLayout);
			holder.jqxsCdLinearLayout= (LinearLayout) convertView.findViewById(R.id.jqxs_tj_item_cd_linearLayout); 
			holder.jqxsWgLinearLayout= (LinearLayout) convertView.findViewById(R.id.jqxs_tj_item_wg_linearLayout);
			holder.jqxsJqlLinearLayout= (LinearLayout) convertView.findViewById(R.id.jqxs_tj_item_jql_linearLayout); 
			
			// The else branch below depends on this tag to get the cached views back without
			// calling findViewById again.
			convertView.setTag(holder);	//把holder绑定到view上
		}

		else {
			holder = (Holder) convertView.getTag();
		}
		//统计列表
		final JqStatisticalParameter item = list.get(position);

		final String nameStr =  item.getStrName();
		//部门或者年级名称
		holder.nameTextView.setText(nameStr);
		holder.nameTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Log.e(TAG, ""+arg0);
			}});
			// 点击跳转详情界面
			if("0".equals(item.getStatus())){//status为0时隐藏详情入口
				holder.jqxtTjDetail.setVisibility(View.GONE);
			}else{//显示详情入口并添加跳转点击事件
				holder.jqxtTjDetail.setVisibility(View.VISIBLE);
				holder.jqxtTjDetail.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						// This calls the three-argument overload, which routes by room id, then
						// class id, then falls back to the statistics screen.
						jqxtTjDetail(context, item,type);
					}
				});
			}
		
		holder.jqxsYjqTextView.setText(item.getYingJiuQin());
		// The label passed as name_item has to match one of the strings compared in the static
		// overload exactly. For example, a row named "A" gives title "A--应就寝人数" and status
		// "yingjiuqin".
		holder.jqxsYjqLinearLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				jqxtTjDetail(context, item, nameStr,"应就寝人数",type);
				// The toast is shown after startActivity has been called.
				MyToast.showMyToast(context, "应就寝人数");
			}
		});
		
		holder.jqxsSTextView.setText(item.getShiJiuQin());
		holder.jqxsSLinearLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				jqxtTjDetail(context, item, nameStr,"实就寝人数",type);
				MyToast.showMyToast(context, "实就寝人数");
			}
		});
		
		holder.jqxsZcTextView.setText(item.getZcJiuQin());
		holder.jqxsZcLinearLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				jqxtTjDetail(context, item, nameStr,"正常就寝人数",type);
				MyToast.showMyToast(context, "正常就寝人数");
			}
		});
		
		holder.jqxsCdTextView.setText(item.getChiDao());
		holder.jqxsCdLinearLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				jqxtTjDetail(context, item, nameStr,"迟到/请假/挂失",type);
				MyToast.showMyToast(context, "迟到/请假/挂失");
			}
		});
		
		holder.jqxsWgTextView.setText(item.getWeiGui());
		holder.jqxsWgLinearLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				jqxtTjDetail(context, item, nameStr,"未归人数",type);
				MyToast.showMyToast(context, "未归人数");
			}
		});
		
		// This fixed label is set again on every bind, so a recycled row always shows it.
		holder.jqxsJqlNameTextView.setText("就寝率");
		holder.jqxsJqlTextView.setText(item.getJiuQinLv());
		holder.jqxsJqlLinearLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				String name="就寝率";
				jqxtTjDetail(context, item, nameStr,name,type);
				MyToast.showMyToast(context, name);
			}
		});
		
		return convertView;
		}catch(Exception e){
			Log.e(TAG, "getView----出错", e);
		 return convertView;
		} 
	}


	/**
	 * Holds the views looked up once per inflated row, so rebinding a recycled row needs no
	 * findViewById calls.
	 */
	class Holder {
		public LinearLayout jqxsCdLinearLayout;
		public TextView jqxsCdTextView;
		public LinearLayout jqxsJqlLinearLayout;
		public TextView jqxsJqlNameTextView;
		public TextView jqxsJqlTextView;
		public LinearLayout jqxsSLinearLayout;
		public TextView jqxsSTextView;
		public LinearLayout jqxsWgLinearLayout;
		public TextView jqxsWgTextView;
		public LinearLayout jqxsYjqLinearLayout;
		public TextView jqxsYjqTextView;
		public LinearLayout jqxsZcLinearLayout;
		public TextView jqxsZcTextView;
		public TextView jqxtTjDetail;
		public TextView nameTextView;
	}
	
	
	
	
	/**
	 * 宿舍列表跳转宿舍信息界面
	 * @param context
	 * @param item 统计参数
	 * @param name 到哪一栋
	 * @param name_item 点击哪一个栏目用来区分跳转的监控列表是哪一个
	 * @param showType　日统计还是月统计（设置返回的时间类型）
	 */
	public static void jqxtTjDetail(Context context,JqStatisticalParameter item,String name,String name_item,String showType){
		
		// This overload always opens WxXsClassDetailActivity, whatever room or class id the item
		// carries.
		Intent intent=new Intent(context,WxXsClassDetailActivity.class);
		Bundle bn=new Bundle();
		//title 到哪一栋_点击哪一个栏目（title标题）
		String title=name+"--"+name_item;
		bn.putSerializable("parameter",item);
		// Each comparison calls equals on the constant string, so a null or unmatched name_item
		// does not throw and leaves status as the empty string.
		String status="";

		if("应就寝人数".equals(name_item)){//应就寝人数
			status="yingjiuqin";
		}else if("实就寝人数".equals(name_item)){//实就寝人数
			status="shijiuqin";
		}else if("正常就寝人数".equals(name_item)){//正常就寝人数
			status="zhengchangjiuqin";
		}else if("迟到/请假/挂失".equals(name_item)){//迟到/请假/挂失
			status="chidao";
		}else if("未归人数".equals(name_item)){//未归人数
			status="weigui";
		}else if("挂失".equals(name_item)){//挂失
			status="guashi";
		}else if("就寝率".equals(name_item)){//就寝率
			status="jiuqinlv";
		}
		
		// The bundle ends up with four extras: parameter, title, status and showType.
		bn.putString("title",title);//标题
		bn.putString("status", status);//点击哪一个栏目用来区分跳转的监控列表是哪一个
		bn.putString("showType", showType);//日统计还是月统计（设置返回的时间类型）
		intent.putExtras(bn);
		context.startActivity(intent);
	}
	
	/**
	 * 统计返回界面跳转
	 * @param context
	 * @param item 传回的所有信息（用于封装跳转所用的信息
	 * @param showType 日统计还是月统计（设置返回的时间类型）
	 */
	public void jqxtTjDetail(Context context,JqStatisticalParameter item,String showType){
		//有room_id,跳转到宿舍楼层详情页面
		if(!QwyUtil.isNullAndEmpty(item.getRoomId())){
			// The room id is checked first, so an item that has both a room id and a class id
			// takes this branch.
			Log.i(TAG, "showType="+showType+",进入宿舍楼层详情查询="+item);
			Intent intent=new Intent(context,WxXsClassDetailActivity.class);
			Bundle bn=new Bundle();
			bn.putSerializable("parameter",item);
			bn.putString("showType", showType);
			String title=item.getStrName();
			bn.putString("title",title);//标题
			intent.putExtras(bn);
			context.startActivity(intent);
		}else if(!QwyUtil.isNullAndEmpty(item.getClassId())){//有class_id,跳转到班级详情页面
			Log.i(TAG, "showType="+showType+",进入班级详情查询="+item);
			Intent intent=new Intent(context,WxXsClassDetailActivity.class);
			Bundle bn=new Bundle();
			bn.putSerializable("parameter",item);
			bn.putString("showType", showType);
			String title=item.getStrName();
			bn.putString("title",title);//标题
			intent.putExtras(bn);
			context.startActivity(intent);
		}else{
		Log.i(TAG, "showType="+showType+",进入统计查询="+item);
		// This fallback applies when neither id passes the checks above. It opens the statistics
		// detail screen and sends no title or status extra.
		Intent intent=new Intent(context,WxXsTjDetailActivity.class);
		Bundle bn=new Bundle();
		bn.putSerializable("parameter",item); 
		bn.putString("showType", showType);
		intent.putExtras(bn);
		context.startActivity(intent);
		}
	}

}

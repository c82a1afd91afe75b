/*
 * Shows a list of 午休 statistics rows for one date and filter passed in by the launching intent.
 * onCreate checks the passed JqStatisticalParameter, show type and date, then posts
 * runnableGetServerJqTj to a background looper. The runnable calls WxXsDataManager.getWxCount,
 * parses the JSON reply into a fresh list, and sends it to the main-thread handler, whose
 * dealResult copies it into the adapter's list. Picking a new date through ChooseDateActivity
 * clears the list and reruns the same runnable, and pull-to-refresh goes through
 * SubjectUtil.closeTheRefresh. The worker thread is started in the constructor and quit in
 * onDestroy.
 */
package net.syreno.school;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import net.syreno.choosedate.ChooseDateActivity;
import net.syreno.common.MyData;
import net.syreno.common.MyToast;
import net.syreno.common.PublicTopActivity;
import net.syreno.common.RefreshImage;
import net.syreno.dataManager.WxXsDataManager;
import net.syreno.leader.R;
import net.syreno.orm.JqStatisticalParameter;
import net.syreno.overwrite.DynamicListView;
import net.syreno.school.adapter.WxXsFlListviemItemAdapter;
import net.syreno.subject.SubjectUtil;
import net.syreno.util.QwyUtil;

/**
 * 午休统计明细列表
 */
public class WxXsTjDetailActivity extends PublicTopActivity  implements DynamicListView.DynamicListViewListener{
	//由外部传进来的统计参数
	public static final String PARAMETER = "parameter";
	/**
	 * 显示方式，1表示显示统计总计
	 */
	public static final String SHOW_TYPE = "showType";
	
	private static final String TAG = "WxXsTjDetailActivity";
	/**
	 * Backing list shared with the adapter. The runnable never writes to it; it builds its own
	 * list and hands it over in msg.obj.
	 */
	private List<JqStatisticalParameter> list = new ArrayList<JqStatisticalParameter>();
	
	/**
	 * Started in the constructor, so subThreadHandler has a running looper before onCreate posts
	 * to it.
	 */
	private HandlerThread handlerThread;
	private Handler subThreadHandler;
	@SuppressLint("HandlerLeak")
	private Handler handler;
	private JqStatisticalParameter parameter;
	private String showType;
	
	private DynamicListView listView;
	private WxXsFlListviemItemAdapter adapter;
	//当前查询日期
	private String mSearchDate;
	private ImageView ivSelectDate;
	//绑定控件id
	private int listViewId = R.id.dynamic_listview;
	private int imgRefreshId = R.id.refresh_img;
	private int rlRefreshId = R.id.refresh_layout;
	//当前日期控件
	private TextView tvCurrDate;
	private int tvCurrDateId = R.id.tv_curr_date;
	private int ivSelectDateId = R.id.iv_select_date;
	private ImageView imgRefresh;
	private RelativeLayout rlRefresh;
	private RefreshImage refresh;

	public WxXsTjDetailActivity(){
		handlerThread = new HandlerThread(TAG);
		handlerThread.start();
		
		// Only runs posted Runnables; handleMessage just delegates to the base class and logs
		// anything it throws.
		subThreadHandler = new Handler(handlerThread.getLooper()){
			public void handleMessage(Message msg) {
				try {
					super.handleMessage(msg);
				} catch (Exception e) {
					Log.e(TAG, "subThreadHandler----出错", e);
				}
			}
		};
		
		handler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				try {
					super.handleMessage(msg);
					dealResult(msg);
				} catch (Exception e) {
					Log.e(TAG, "handler----出错", e);
				}
			};
		};
		
	
	}
	
	/**
	 * Runs on the worker thread. On any exception it sends what = -1, which dealResult turns into
	 * an error toast.
	 */
	private Runnable runnableGetServerJqTj = new Runnable() {
		
		@Override
		public void run() {
			try {
				String tjType ;
				// The grouping depends on the filter: with neither a floor id nor a hostel id set,
				// rows are grouped by division; with either one set, by building.
				if(QwyUtil.isNullAndEmpty(parameter.getFloorId()) && QwyUtil.isNullAndEmpty(parameter.getHostelId())){
					//按学部进行统计
					tjType = "division";
				}else{
					//按楼栋进行统计
					tjType = "building";
				}
				@SuppressWarnings("unchecked")
				Map<String, Object> map = WxXsDataManager.getWxCount(mSearchDate, 
						parameter.getDivisionId(), parameter.getYesrId(), parameter.getClassId(),
						parameter.getHostelId(), parameter.getFloorId(),"2", tjType, "4");
				// Tags the reply so dealResult can recognise it; the tag travels inside the
				// message bundle.
				map.put(MyData.MSG_TYPE, "runnableGetServerJqTj");
				List<JqStatisticalParameter> tempList = new ArrayList<JqStatisticalParameter>();
				// Concatenating with "" turns a missing key into the text "null", so the "ok"
				// check below fails instead of throwing.
				String end = "" + map.get("end");
				Gson gson = QwyUtil.createGson();
				// Show type "1" puts a total row first in the list. It is named after the passed
				// parameter and given status "0", and it is added whatever the end value is.
				if("1".equals(showType)){
					String countAllStr = "" + map.get("countAll");
					JqStatisticalParameter countAll = gson.fromJson(countAllStr, JqStatisticalParameter.class);
					if(countAll != null){
						countAll.setStrName(parameter.getStrName());
						//0表示总计
						countAll.setStatus("0");
						tempList.add(countAll);
					}
					
				}
				// Only "ok" parses the data rows. For "noData" the list holds at most the total
				// row.
				if ("ok".equals(end)) {
					//有结果
					String data = "" + map.get("data");
					List<JqStatisticalParameter> resultList = gson.fromJson(data,new TypeToken<List<JqStatisticalParameter>>(){}.getType());
					if(!QwyUtil.isNullAndEmpty(resultList)){
						tempList.addAll(resultList);
					}
				}
				// The bundle carries the map's end and message strings for dealResult; the parsed
				// rows ride in obj.
				Message msg = QwyUtil.mapParseToMessage(map);
				msg.obj = tempList;
				handler.sendMessage(msg);
			} catch (Exception e) {
				Log.e(TAG, "runnableGetServerJqTj---异常", e);
				handler.sendEmptyMessage(-1);
			}
			
		}
	};
	

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//初始化控件
		initWidget();
		//绑定监听
		initListener();
		//获取外部传进来的值
		Bundle bundle = this.getIntent().getExtras();
		parameter = (JqStatisticalParameter) bundle.getSerializable(PARAMETER);
		showType = bundle.getString(SHOW_TYPE);
		// Each check shows a toast and finishes the screen, so mSearchDate is set only after all
		// three pass.
		if(QwyUtil.isNullAndEmpty(parameter)){
			MyToast.showMyToast(this, "传递参数为空");
			finish();
			return;
		}
		if(QwyUtil.isNullAndEmpty(showType)){
			MyToast.showMyToast(this, "显示类型为空");
			finish();
			return;
		}
		if(QwyUtil.isNullString(parameter.getData())){
			MyToast.showMyToast(this, "统计日期为空");
			finish();
			return;
		}else{
			mSearchDate = parameter.getData();
		}
		
		adapter = new WxXsFlListviemItemAdapter(this, list,showType);
		listView.setAdapter(adapter);
		if(!QwyUtil.isNullString(parameter.getStrName())){
			txtTopTitle.setText(parameter.getStrName());
		}else {
			txtTopTitle.setText("午休记录");
		}
		tvCurrDate.setText(QwyUtil.dateFormatChinese(mSearchDate));
		
		// The spinner started here is stopped in dealResult once the reply arrives.
		refresh.startFresh();
		
		//去服务器获取
		subThreadHandler.post(runnableGetServerJqTj);
	}
	
	/**
	 * 绑定控件
	 */
	private void initWidget(){
		listView = (DynamicListView) findViewById(listViewId);
		imgRefresh = (ImageView) findViewById(imgRefreshId);
		rlRefresh = (RelativeLayout) findViewById(rlRefreshId);
		tvCurrDate = (TextView) findViewById(tvCurrDateId);
		ivSelectDate = (ImageView) findViewById(ivSelectDateId);
		refresh = new RefreshImage(this, imgRefresh,rlRefresh);
	}
	/**
	 * 绑定监听
	 */
	private void initListener(){
		ivSelectDate.setOnClickListener(this);
		listView.setOnRefreshListener(this);
		listView.setDoMoreWhenBottom(false);
		listView.setOnMoreListener(this);
	}
	

	@Override
	public void onClick(View v) {
		try {
			Intent intent;
			int id = v.getId();
			if (id == ivSelectDateId) {// 选择日期
				intent = new Intent(this, ChooseDateActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("initDate", mSearchDate);
				intent.putExtras(bundle);
				// Request code 2 is the only code onActivityResult handles.
				startActivityForResult(intent, 2);
			}
			// Still passes every click to the base class, so its own views keep working.
			super.onClick(v);
		} catch (Exception e) {
			Log.e(TAG, "onClick---异常", e);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intentFromDate) {
		super.onActivityResult(requestCode, resultCode, intentFromDate);
		if (resultCode == RESULT_OK
				&& requestCode == 2) {
			String newSelectDate = intentFromDate.getStringExtra("date");
			// An empty date, or the date already shown, skips the reload.
			if(QwyUtil.isNullString(newSelectDate) || mSearchDate.equals(newSelectDate)){
				return;
			}
			//开始查询
			mSearchDate = newSelectDate;
			tvCurrDate.setText(QwyUtil.dateFormatChinese(newSelectDate));
			// Clears the old date's rows before querying, so they are not shown while the new
			// query runs.
			list.clear();
			adapter.notifyDataSetChanged();
			refresh.startFresh();
			subThreadHandler.post(runnableGetServerJqTj);
		}
	}
	
	/**
	 * 设置布局
	 */
	@Override
	protected int getLayoutResId() {
		return R.layout.public_head_and_listview_and_date;
	}

	//处理返回信息
	private void dealResult(Message msg){
		try {
			Bundle bn = msg.getData();
			// A what of -1 comes from the runnable's catch block; that message has no bundle
			// fields.
			if (msg.what == -1) {
				MyToast.showMyToast(this, "查询出现异常，请重新尝试");
				return;
			}
			String type = bn.getString(MyData.MSG_TYPE);
			String end = bn.getString("end");
			String message = bn.getString("message");
			if ("runnableGetServerJqTj".equals(type)) {
				@SuppressWarnings("unchecked")
				List<JqStatisticalParameter> jqdetailList = (List<JqStatisticalParameter>) msg.obj;
				// An "ok" reply with an empty list leaves the current rows as they are and shows
				// no toast.
				if("ok".equals(end)){//能够获取到服务器上的信息
					if(!QwyUtil.isNullAndEmpty(jqdetailList)){
						list.clear();
						list.addAll(jqdetailList);
						adapter.notifyDataSetChanged();
						
						MyToast.showMyToast(this, "刷新成功");
					}
				}else if("noData".equals(end)){
					//无数据
					if(!QwyUtil.isNullAndEmpty(jqdetailList)){
						list.clear();
						list.addAll(jqdetailList);
						adapter.notifyDataSetChanged();
					}
					// With show type "1" the total row may still be in the list, so the "no data"
					// toast shows only when nothing at all came back.
					if(QwyUtil.isNullAndEmpty(list)){
						MyToast.showMyToast(this, "暂无数据");
					}
				}else{
					// Any other end value shows the server's message text.
					MyToast.showMyToast(this, message);
				}
				refresh.shutdownScheduledExecutorService();
			}
			
			// Also stops the spinner whenever rows are on screen, even for a message this method
			// did not handle.
			if(!QwyUtil.isNullAndEmpty(list)) {
				refresh.shutdownScheduledExecutorService();
			}
			
		} catch (Exception e) {
			Log.e(TAG, "dealResult----出错", e);
			MyToast.showMyToast(this, "查询出现异常，请重新尝试");
			refresh.shutdownScheduledExecutorService();
		}finally{
			// Runs on every path, including errors, so the list's refresh state is always closed.
			SubjectUtil.closeTheRefresh(refresh, listView);
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	

	@Override
	protected void onStop() {
		super.onStop();
		// Drops only a queued, not yet started run. A run already in progress still posts its
		// result to handler.
		subThreadHandler.removeCallbacks(runnableGetServerJqTj);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Quits the worker looper; runnables still queued are discarded.
		handlerThread.quit();
	}
	
	/**
	 * 刷新标志
	 */
	boolean isFresh = false;
	
	/**
	 * 用于生成检测元素的标示的数字
	 */
	AtomicLong runnableLong = new AtomicLong();;
	
	/**
	 * 原来runnable的name
	 */
	String runnableLongName = "";
	/**
	 * 刷新请求提交服务器
	 */
	@Override
	public boolean onRefreshOrMore(DynamicListView dynamicListView, boolean isRefresh) {
		// A refresh resets the counter whenever the parameter's name differs from the last one
		// seen, then hands the worker handler, the runnable and the counter to
		// SubjectUtil.closeTheRefresh.
		if(isRefresh){//刷新信息
			try {
				isFresh = true;
				synchronized (list.toString()) {
					if(!("" + parameter.getStrName()).equals(runnableLongName)){//不一样则重新赋值
						runnableLong = new AtomicLong();
						runnableLongName = "" + parameter.getStrName();
					}
				SubjectUtil.closeTheRefresh(subThreadHandler, runnableGetServerJqTj, runnableLong, refresh, listView, this);
				}
			} catch (Exception e) {
				Log.e(TAG, "刷新学生就寝", e);
			}
		}else{
			// Load-more has nothing to fetch, so it only stops the spinner and ends the list's
			// more state.
			refresh.shutdownScheduledExecutorService();
			listView.doneMore();
		}
		return false;
	}
}

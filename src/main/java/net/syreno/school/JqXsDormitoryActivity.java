/*
 * Loads the student bedtime statistics for one date and lists them either by division or by
 * building, depending on a display config value. A background HandlerThread runs the query
 * runnable, which calls JqXsDataManager.getJQTJ. The runnable parses the JSON "countAll" summary
 * into a top row with status "0", adds any "data" rows after it, and sends the result to the
 * main-thread handler. dealResult then replaces the shared list, notifies the adapter and closes
 * the refresh indicator. Choosing a new date through ChooseDateActivity, or pulling the list down,
 * runs the query again.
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
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import net.syreno.choosedate.ChooseDateActivity;
import net.syreno.common.MyData;
import net.syreno.common.MyToast;
import net.syreno.common.RefreshImage;
import net.syreno.dataManager.JqXsDataManager;
import net.syreno.leader.R;
import net.syreno.orm.JqStatisticalParameter;
import net.syreno.overwrite.DynamicListView;
import net.syreno.school.adapter.JqXsFlListviemItemAdapter;
import net.syreno.subject.SubjectUtil;
import net.syreno.util.QwyUtil;

/**
 *学生就寝统计
 *按日期查询各年级或各楼栋的就寝统计数据
 */
public class JqXsDormitoryActivity extends JqXsTopActivuty implements DynamicListView.DynamicListViewListener{
	//用于调试的日志tag
	private static final String TAG = "JqXsDormitoryActivity";
	//当前查询的日期
	private String searchDate;
	//显示数据的列表
	private List<JqStatisticalParameter> list = new ArrayList<JqStatisticalParameter>();
	//自定义线程的HandlerThread
	private HandlerThread handlerThread = new HandlerThread(TAG);
	{
		//启动自定义的线程
		handlerThread.start();
	}
	//从指定的线程中获取handler
	private Handler subThreadHandler = new Handler(handlerThread.getLooper()){
		// Runnables posted to this handler are run by dispatchMessage and never reach this method,
		// so this catch does not cover them; runnableGetDormitoryCount has its own try block.
		@Override
		public void handleMessage(Message msg) {
			try{
			    super.handleMessage(msg);
			}catch (Exception e) {
				Log.e(TAG, "subThreadHandler----出错",e);
			}
		}
	};
	//适配器
	private JqXsFlListviemItemAdapter adapter;
	/**--------------------控件---------------------------------------*/
	//显示数据的listview
	private DynamicListView listView;
	/**
	 * The view ids are kept in fields so that onClick can compare a clicked view against them.
	 */
	private int listViewId = R.id.dynamic_listview;
	//显示当前选择的日期
	private TextView tvCurrDate;
	private int tvCurrDateId = R.id.tv_curr_date;
	//用来获取日期的图片按钮
	private ImageView ivSelectDate;
	private int ivSelectDateId = R.id.iv_select_date;
	//刷新功能按钮控件
	private ImageView imgRefresh;
	private int imgRefreshId = R.id.refresh_img;
	private RelativeLayout rlRefresh;
	private int rlRefreshId = R.id.refresh_layout;
	private RefreshImage refresh;
	/**--------------------------------------------------------------*/
	//返回的结果显示在界面
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			try{
			    super.handleMessage(msg);
			    dealResult(msg);
			}catch (Exception e) {
				Log.e(TAG, "handler----出错",e);
			}
		}
	};
	
	/**
	 * Runs on handlerThread. A config value of "0" groups the rows by "division"; any other value,
	 * including null, groups them by "building". Any exception here, including a null map from the
	 * data manager, sends what = -1, and dealResult answers that with the generic error toast.
	 */
	private Runnable runnableGetDormitoryCount = new Runnable(){
		@Override
		public void run() {
			try{
				Log.i(TAG,"界面显示key："+MyData.displayConfigMap.get("就寝统计按年级查询"));
				Map<String,Object> map = null;
				if("0".equals(MyData.displayConfigMap.get("就寝统计按年级查询"))){
					//求该日期下所有年级的统计
					map = JqXsDataManager.getJQTJ(searchDate,null, null,null,null, null, "2","division");
				}else{
					//求该日期下所有楼栋的统计
					map = JqXsDataManager.getJQTJ(searchDate,null, null,null,null, null, "2","building");
				}
				//传值，供界面做判断使用
				map.put(MyData.MSG_TYPE, "runnableGetDormitoryCount");
				
				List<JqStatisticalParameter> tempList = new ArrayList<JqStatisticalParameter>();
				
				// Concatenating with "" turns a missing key into the text "null", so end is never
				// null and only an "ok" result loads the data rows.
				String end = ""+map.get("end");
				Gson gson = QwyUtil.createGson();
				//解析全部汇总数据
				String countAllStr = ""+map.get("countAll");
				JqStatisticalParameter countAll = gson.fromJson(countAllStr, JqStatisticalParameter.class);
				// The summary row is added whenever it parses, even when end is not "ok", so a
				// "noData" reply can still show it.
				if(!QwyUtil.isNullAndEmpty(countAll)){
					//作为最顶部栏的标识
					countAll.setStatus("0");
					tempList.add(countAll);
				}
				if("ok".equals(end)){
					String data = ""+map.get("data");
					List<JqStatisticalParameter> resultList = gson.fromJson(data, new TypeToken<List<JqStatisticalParameter>>(){}.getType());
					if(!QwyUtil.isNullAndEmpty(resultList)){
						tempList.addAll(resultList);
					}
				}
				//map转化为message，附带解析后的列表
				Message msg = QwyUtil.mapParseToMessage(map);
				// The rows are parsed into a fresh list on the background thread, and the shared
				// list is only changed later on the main thread in dealResult.
				msg.obj = tempList;
				handler.sendMessage(msg);
			}catch (Exception e) {
				Log.e(TAG, "runnableGetDormitoryCount---异常", e);
				handler.sendEmptyMessage(-1);
			}
		}
	};
	/**
	 * 是否是刷新时的查询
	 */
	boolean isFresh = false;
	/**
	 * 判断执行本项任务时所用的时间，毫秒
	 */
	AtomicLong runnableLong = new AtomicLong();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//初始化控件
		initWidget();
		//初始化监听
		initListener();
		//默认使用当前日期
		searchDate = QwyUtil.fmDate.format(new Date());
		//格式化后显示
		tvCurrDate.setText(QwyUtil.fmDate1.format(new Date()));
		VISIBLE("0");
		//开始刷新
		refresh.startFresh();
		// Posting the runnable to the sub-thread handler keeps the network query off the main
		// thread.
		subThreadHandler.post(runnableGetDormitoryCount);
	}
	/**
	 * 功能描述：初始化控件
	 * 参数：无
	 * 返回值：无
	 */
	private void initWidget(){
		listView = (DynamicListView) findViewById(listViewId);
		tvCurrDate = (TextView) findViewById(tvCurrDateId);
		ivSelectDate = (ImageView) findViewById(ivSelectDateId);
		imgRefresh = (ImageView) findViewById(imgRefreshId);
		rlRefresh = (RelativeLayout) findViewById(rlRefreshId);
		//刷新控件的初始化
		refresh=new RefreshImage(this,imgRefresh, rlRefresh);
		//绑定适配器
		adapter = new JqXsFlListviemItemAdapter(this, list, "0");
		listView.setAdapter(adapter);
	}
	/**
	 * 功能描述：初始化监听
	 * 参数：无
	 * 返回值：无
	 */
	private void initListener(){
		ivSelectDate.setOnClickListener(this);
		listView.setOnRefreshListener(this);
		//在底部的时候不刷新
		listView.setDoMoreWhenBottom(false);
		listView.setOnMoreListener(this);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Request code 1 opens the date picker, and the current searchDate is passed to it as
		// initDate; the superclass onClick still handles every other view.
		if(id == ivSelectDateId){
			//获取日期
			Intent intent = new Intent(this,ChooseDateActivity.class);
			//传给界面
			Bundle bundle = new Bundle();
			bundle.putString("initDate", searchDate);
			intent.putExtras(bundle);
			//开启后，监听返回的数据
			startActivityForResult(intent, 1);
		}
		super.onClick(v);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//获取上个activity数据，判断是否成功
		if(resultCode!=RESULT_OK)return;
		String newSelectDate =  data.getStringExtra("date");
		//日期不为空，并且与当前选择的日期不相同，更改日期后继续处理后续动作，否则不继续
		if(QwyUtil.isNullString(newSelectDate))return;
		if(searchDate.equals(newSelectDate))return;
		//更改选择日期
		searchDate = newSelectDate;
		//格式化标题时间
		tvCurrDate.setText(QwyUtil.dateFormatChinese(newSelectDate));
		//界面数据清空
		list.clear();
		adapter.notifyDataSetChanged();
		//开启线程查询数据
		refresh.startFresh();
		subThreadHandler.post(runnableGetDormitoryCount);
	}
	
	@Override
	protected int getLayoutResId() {
		return R.layout.index_school_jqxs_dormitory;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Quitting ends the background looper so that the thread does not outlive the activity.
		handlerThread.quit();
	}
	/**
	 * 功能描述：一些逻辑操作处理
	 * 参数：msg
	 * 返回值：无
	 */
	private void dealResult(Message msg){
		try{
			Bundle bn = msg.getData();
		  //处理查询出错的情况
		  if(msg.what==-1){
			  MyToast.showMyToast(this, "查询出现异常，请重新尝试");
			  return;
		  }
	  	  String type = bn.getString(MyData.MSG_TYPE);
	  	  String end = bn.getString("end");
	  	  String message = bn.getString("message");
	  	  
		  if("runnableGetDormitoryCount".equals(type)){
		  	//统计数据
		  	@SuppressWarnings("unchecked")
			List<JqStatisticalParameter> countItems = (List<JqStatisticalParameter>) msg.obj;
		  	// With "ok", a non-empty list replaces every row; for example, a summary plus 3
		  	// divisions gives 4 rows, the first with status "0". An empty list leaves the old rows
		  	// in place and shows no toast.
		  	if("ok".equals(end)){
		  		//正常返回数据
		  		//用于下拉刷新时覆盖界面数据
		  		if(QwyUtil.isNullAndEmpty(countItems)){
		  			//数量为0，无数据
		  		}else{
		  			//重置界面数据
					list.clear();
					list.addAll(countItems);
			  		//刷新界面
					adapter.notifyDataSetChanged();
					//提示刷新成功
					MyToast.showMyToast(this, "刷新成功");
		  		}
		  	}else if("noData".equals(end)){
		  		// A "noData" reply may still carry the summary row. If nothing was parsed, rows
		  		// from an earlier load stay and the "no data" toast is skipped.
		  		if(!QwyUtil.isNullAndEmpty(countItems)){
		  			list.clear();
		  			list.addAll(countItems);
		  			adapter.notifyDataSetChanged();
		  		}
		  		if(QwyUtil.isNullAndEmpty(list)){
		  			//显示无数据
		  			MyToast.showMyToast(this, "暂无数据");
		  		}
		  		
		  	}else{
		  		//有异常，显示异常信息
		  		MyToast.showMyToast(this, message);
		  	}
		  }
		}catch (Exception e) {
			Log.e(TAG, "dealResult----出错",e);
			MyToast.showMyToast(this, "查询出现异常，请重新尝试");
		  }finally{
			  // The finally block closes the refresh indicator and the list's refresh state on
			  // every path, including the early return for what = -1.
			  SubjectUtil.closeTheRefresh(refresh, listView);
		  }
	}

	@Override
	public boolean onRefreshOrMore(DynamicListView view, boolean isTop) {
		// Pulling down marks the query as a refresh and hands the query runnable, the timing
		// counter and the refresh views to SubjectUtil. Pulling up only stops the refresh image
		// and ends the load-more state, since this list has no paging.
		if(isTop){
			//下拉刷新
			try{
				//标记为刷新时的查询
				isFresh = true;
				synchronized (list.toString()) {
					SubjectUtil.closeTheRefresh(subThreadHandler, runnableGetDormitoryCount, runnableLong, refresh, listView,this);
				}
			}catch(Exception e){
				Log.e(TAG, "刷新学生就寝", e);
			}
		}else{
			//上拉加载更多
			refresh.shutdownScheduledExecutorService();
			listView.doneMore();
		}
		return false;
	}
}

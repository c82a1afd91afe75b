/*
 * Lists statistics for a chosen date: a totals row first, then one row per group. Loading runs on
 * a HandlerThread, where subThreadHandler posts runnableGetDormitoryCount. That runnable builds a
 * separate list and sends it in a Message to the main-thread handler, whose dealResult replaces
 * the shared list and refreshes the adapter. Choosing a new date through ChooseDateActivity clears
 * the list and posts the runnable again, and pull-to-refresh hands off to SubjectUtil. searchDate
 * is written on the main thread and read by the worker, and onDestroy quits the thread.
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
import net.syreno.dataManager.WxXsDataManager;
import net.syreno.leader.R;
import net.syreno.orm.JqStatisticalParameter;
import net.syreno.overwrite.DynamicListView;
import net.syreno.school.adapter.WxXsFlListviemItemAdapter;
import net.syreno.subject.SubjectUtil;
import net.syreno.util.QwyUtil;

public class WxXsDormitoryActivity extends WxXsTopActivuty implements DynamicListView.DynamicListViewListener {
	private static final String TAG = "WxXsDormitoryActivity";
	private DynamicListView listView;
	private WxXsFlListviemItemAdapter adapter;
	/**
	 * Backs the adapter and is changed only on the main thread, in dealResult and
	 * onActivityResult, while the worker fills its own tempList.
	 */
	private List<JqStatisticalParameter> list = new ArrayList<JqStatisticalParameter>();
	private HandlerThread handlerThread = new HandlerThread("WxXsDormitoryActivity");
	private TextView tvCurrDate;
	private ImageView ivSelectDate;
	private ImageView imgRefresh;
	private RelativeLayout rlRefresh;
	private RefreshImage refresh;
	private int listViewId = R.id.dynamic_listview;
	private int tvCurrDateId = R.id.tv_curr_date;
	private int ivSelectDateId = R.id.iv_select_date;
	private int imgRefreshId = R.id.refresh_img;
	private int rlRefreshId = R.id.refresh_layout;
	private String searchDate; // 查询日期
	
	//----子线程定义
	{
		handlerThread.start();
	}

	/**
	 * handleMessage only defers to super; work reaches this thread as posted Runnables.
	 */
	private Handler subThreadHandler = new Handler(handlerThread.getLooper()) {
		public void handleMessage(android.os.Message msg) {
			try {
				super.handleMessage(msg);
			} catch (Exception e) {
				Log.e(TAG, "subThreadHandler----出错", e);
			}
		};
	};

	// UI界面操作
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			try {
				super.handleMessage(msg);
				dealResult(msg);
			} catch (Exception e) {
				Log.e(TAG, "handler----出错", e);
			}
		};
	};

	// 就寝统计查询
	private Runnable runnableGetDormitoryCount = new Runnable() {

		@SuppressWarnings("unchecked")
		@Override
		public void run() {
			try {
				String key = (String) MyData.displayConfigMap.get("就寝统计按年级查询");
				Log.i(TAG, "界面显示key：" + key);
				Map<String, Object> map = null;
				// The value is logged above, and only the exact string "0" picks division
				// grouping; any other value, including a missing key, picks building grouping.
				if("0".equals(MyData.displayConfigMap.get("就寝统计按年级查询"))){
					//按学部查询
					map = WxXsDataManager.getWxCount(searchDate, null, null, null, null, null, "2", 
							"division", "4");
				}else{
					//按楼座查询
					map = WxXsDataManager.getWxCount(searchDate, null, null, null, null, null, "2", 
							"building", "4");
				}
				// The tag lets dealResult tell this result apart from other message types.
				map.put(MyData.MSG_TYPE, "runnableGetDormitoryCount");
				List<JqStatisticalParameter> tempList = new ArrayList<JqStatisticalParameter>();
				
				// Appending "" turns a missing entry into the text "null", which fails the "ok"
				// check below.
				String end = map.get("end") + "";
				Gson gson = QwyUtil.createGson();
				String countAllStr = map.get("countAll") + "";
				JqStatisticalParameter countAll = gson.fromJson(countAllStr, JqStatisticalParameter.class);
				if(!QwyUtil.isNullAndEmpty(countAll)){
					// The totals row gets status "0" and goes first, ahead of the grouped rows.
					countAll.setStatus("0");
					tempList.add(countAll);
				}
				
				// Grouped rows are added only when the server reports "ok"; for any other end
				// value the list holds at most the totals row.
				if("ok".equals(end)){
					String data = map.get("data") + "";
					List<JqStatisticalParameter> resultList = 
							gson.fromJson(data, new TypeToken<List<JqStatisticalParameter>>(){}.getType());
					if (!QwyUtil.isNullAndEmpty(resultList)) {
						tempList.addAll(resultList);
					}
				}
				
				Message msg = QwyUtil.mapParseToMessage(map);
				// mapParseToMessage carries the map's fields in the Message, and obj carries the
				// built list to dealResult.
				msg.obj = tempList;
				handler.sendMessage(msg);
			} catch (Exception e) {
				Log.e(TAG, "runnableGetDormitoryCount---异常", e);
				// what == -1 carries no type or data, and dealResult shows a generic error for it.
				handler.sendEmptyMessage(-1);
			}
		}
	};
	boolean isFresh = false;
	AtomicLong runnableLong = new AtomicLong();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initWidget();
		initListener();
		
		// searchDate uses fmDate because that form is sent to ChooseDateActivity as initDate and
		// compared with the date it returns; the label uses fmDate1.
		searchDate = QwyUtil.fmDate.format(new Date());
		tvCurrDate.setText(QwyUtil.fmDate1.format(new Date()));
		this.VISIBLE("0");
		refresh.startFresh();
		subThreadHandler.post(runnableGetDormitoryCount);
	}
	
	private void initWidget() {
		listView = (DynamicListView) findViewById(listViewId);
		tvCurrDate = (TextView) findViewById(tvCurrDateId);
		ivSelectDate = (ImageView) findViewById(ivSelectDateId);
		imgRefresh = (ImageView) findViewById(imgRefreshId);
		rlRefresh = (RelativeLayout) findViewById(rlRefreshId);
		refresh = new RefreshImage(this, imgRefresh, rlRefresh);
		adapter = new WxXsFlListviemItemAdapter(this, list, "0");
		listView.setAdapter(adapter);
	}

	private void initListener() {
		ivSelectDate.setOnClickListener(this);
		listView.setOnRefreshListener(this);
		listView.setDoMoreWhenBottom(false);
		listView.setOnMoreListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == ivSelectDateId) {
			Intent intent = new Intent(this, ChooseDateActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("initDate", searchDate);
			intent.putExtras(bundle);
			this.startActivityForResult(intent, 1);
		}
		super.onClick(v);
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any RESULT_OK is read as a date result, whatever the request code; reselecting the same
		// date, or getting back an empty one, leaves the list and query untouched.
		if (resultCode == RESULT_OK) {
			String newSelectDate = data.getStringExtra("date");
			if (!QwyUtil.isNullString(newSelectDate)
					&& !searchDate.equals(newSelectDate)) {
				searchDate = newSelectDate;
				tvCurrDate.setText(QwyUtil.dateFormatChinese(newSelectDate));
				// The old date's rows are cleared before the query so they are not shown while the
				// new date loads.
				list.clear();
				adapter.notifyDataSetChanged();
				refresh.startFresh();
				subThreadHandler.post(runnableGetDormitoryCount);
			}
		}
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.index_school_wxxs_dormitory;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// quit stops the looper, so a query that was posted but has not yet started is dropped.
		handlerThread.quit();
	}
	
	/**
	 * On "ok" the list is replaced, but only when rows came back. On "noData" the list is replaced
	 * when rows came back, with a toast if the list stays empty. Other end values show the server message. The refresh
	 * indicator is closed in every case.
	 */
	@SuppressWarnings("unchecked")
	private void dealResult(Message msg) {
		try {
			Bundle bn = msg.getData();
			if (msg.what == -1) {
				MyToast.showMyToast(this, "查询出现异常，请重新尝试");
			} else {
				String type = bn.getString(MyData.MSG_TYPE);
				String end = bn.getString("end");
				String message = bn.getString("message");
				if ("runnableGetDormitoryCount".equals(type)) {
					List<JqStatisticalParameter> countItems = (List<JqStatisticalParameter>) msg.obj;
					if ("ok".equals(end)) {
						if (!QwyUtil.isNullAndEmpty(countItems)) {
							list.clear();
							list.addAll(countItems);
							adapter.notifyDataSetChanged();
							MyToast.showMyToast(this, "刷新成功");
						}
					} else if("noData".equals(end)){
						if(!QwyUtil.isNullAndEmpty(countItems)){
							list.clear();
							list.addAll(countItems);
							adapter.notifyDataSetChanged();
						}
						if(QwyUtil.isNullAndEmpty(list)){
							MyToast.showMyToast(this, "暂无数据");
						}
					}else{
						MyToast.showMyToast(this, message);
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "dealResult----出错", e);
			MyToast.showMyToast(this, "查询出现异常，请重新尝试");
		} finally {
			// The refresh indicator and list header are closed here so that errors and every end
			// value release them.
			SubjectUtil.closeTheRefresh(refresh, listView);
		}
	}
	
	@Override
	public boolean onRefreshOrMore(DynamicListView listView, boolean isRefresh) {
		if(isRefresh){
			try {
				isFresh = true;
				synchronized (list.toString()) {
					SubjectUtil.closeTheRefresh(subThreadHandler, runnableGetDormitoryCount, 
								runnableLong, refresh, this.listView, this);
				}
			} catch (Exception e) {
				Log.e(TAG, "刷新学生就寝", e);
			}
		}else{
			refresh.shutdownScheduledExecutorService();
			this.listView.doneMore();
		}
		return false;
	}
	
	
}

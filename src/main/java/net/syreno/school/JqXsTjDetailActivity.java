/*
 * Shows a list of bedtime statistics for one date, with an optional summary row at the top, and
 * lets the user pick another date or pull down to reload. The constructor starts a background
 * HandlerThread and builds two handlers and a fetch Runnable. onCreate checks the intent extras,
 * binds the adapter to the shared list and posts the Runnable to the background handler. The
 * Runnable calls JqXsDataManager.getJQTJ, parses the JSON with Gson and sends a Message to the
 * main-thread handler, whose dealResult replaces the list and stops the refresh animation.
 * parameter, showType and mSearchDate are set on the main thread and read by the Runnable on the
 * background thread.
 */
package net.syreno.school;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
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
import net.syreno.dataManager.JqXsDataManager;
import net.syreno.leader.R;
import net.syreno.orm.JqStatisticalParameter;
import net.syreno.overwrite.DynamicListView;
import net.syreno.school.adapter.JqXsFlListviemItemAdapter;
import net.syreno.subject.SubjectUtil;
import net.syreno.util.QwyUtil;

/**
 * 界面效果
 * 
 * 顶图，显示标题[就寝记录]，右侧描述时间，刷新按钮
 * 
 * 显示类型为1时，列表顶部显示一条汇总条目
 * 
 * 其下为统计列表
 * 
 * 数据来源
 * 
 * JqXsDataManager.getJQTJ
 * 
 */
public class JqXsTjDetailActivity extends PublicTopActivity implements DynamicListView.DynamicListViewListener {

	/**
	 * Also used as the name of the background HandlerThread.
	 */
	private static final String TAG = "JqXsTjDetailActivity";

	/**
	 * 传递参数
	 */
	public static final String PARAMETER = "parameter";
	/**
	 * 显示类型[是否需要顶部汇总条目显示] 1为需要显示，其他均不显示
	 */
	public static final String SHOW_TYPE = "showType";

	// 任务开启
	private List<JqStatisticalParameter> list = new ArrayList<JqStatisticalParameter>();
	/**
	 * Wraps the same list instance, so every change to list must be followed by
	 * notifyDataSetChanged.
	 */
	private JqXsFlListviemItemAdapter adapter;
	/**
	 * Started in the constructor and stopped in onDestroy; all fetches run on its looper, one at a
	 * time.
	 */
	private HandlerThread handlerThread = new HandlerThread(TAG);
	private Handler subThreadHandler;
	@SuppressLint("HandlerLeak")
	private Handler handler;
	private Runnable runnableGetServerJqTj;

	// 动态更新的时间变量
	boolean isFresh = false;
	/**
	 * Counter handed to SubjectUtil.closeTheRefresh on pull-down; it is replaced by a new
	 * AtomicLong whenever the parameter name differs from runnableLongName, so each name gets its
	 * own count.
	 */
	AtomicLong runnableLong = new AtomicLong();
	String runnableLongName = "";

	// 时间刷新
	private RefreshImage refresh;

	private DynamicListView listView;
	private int listViewId = R.id.dynamic_listview;
	private ImageView imgRefresh;
	private int imgRefreshId = R.id.refresh_img;
	// 刷新布局
	private RelativeLayout rlRefresh;
	private int rlRefreshId = R.id.refresh_layout;
	/** 当前显示日期 */
	private TextView tvCurrDate;
	private int tvCurrDateId = R.id.tv_curr_date;
	/** 选择其他日期时间 */
	private ImageView ivSelectDate;
	/** 筛选日期 */
	private int ivSelectDateId = R.id.iv_select_date;

	// 判断返回的数据
	private JqStatisticalParameter parameter;
	private String showType;
	// 搜索日期
	private String mSearchDate;

	/**
	 * The handlers are built here, before onCreate; the no-argument Handler binds to the
	 * constructing thread's looper, which for an Activity is the main thread, so dealResult runs
	 * on the UI thread.
	 */
	public JqXsTjDetailActivity() {
		// 第一步：开启任务
		handlerThread.start();
		// Runs posted Runnables on handlerThread; messages sent to it are only passed to the base
		// class, and any error is logged.
		subThreadHandler = new Handler(handlerThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				try {
					super.handleMessage(msg);
				} catch (Exception e) {
					Log.e(TAG, "subThreadHandler----出错", e);
				}
			}
		};
		// 第二步：处理结果
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					super.handleMessage(msg);
					// Every message from the fetch Runnable, including the what=-1 error message,
					// goes through dealResult.
					dealResult(msg);
				} catch (Exception e) {
					Log.e(TAG, "handler----出错", e);
				}
			}
		};
		// 第三步：处理数据
		runnableGetServerJqTj = new Runnable() {
			@SuppressWarnings("unchecked")
			@Override
			public void run() {
				try {
					// 数据返回
					// type类型
					String tjType = "division";
					// Chooses the statistics level: a non-empty floor or hostel id gives
					// "building", otherwise "division"; for example floorId "3" with an empty
					// hostelId gives "building".
					if (!QwyUtil.isNullAndEmpty(parameter.getFloorId()) || !QwyUtil.isNullAndEmpty(parameter.getHostelId())) {
						tjType = "building";
					}
					Map<String, Object> map = JqXsDataManager.getJQTJ(mSearchDate, parameter.getDivisionId(), parameter.getYesrId(), parameter.getClassId(), parameter.getHostelId(), parameter.getFloorId(), "2", tjType);
					// Tag that dealResult checks before it treats msg.obj as this fetch's list.
					map.put(MyData.MSG_TYPE, "runnableGetServerJqTj");
					List<JqStatisticalParameter> tempList = new ArrayList<JqStatisticalParameter>();
					String end = "" + map.get("end");
					Gson gson = QwyUtil.createGson();
					// When showType is "1", the summary row is parsed from countAll and put first,
					// whatever the end value; it takes the parameter's name and status "0". A
					// parse failure here drops into the catch below.
					if ("1".equals(showType)) {
						String countAllStr = "" + map.get("countAll");
						JqStatisticalParameter countAll = gson.fromJson(countAllStr, JqStatisticalParameter.class);
						countAll.setStrName(parameter.getStrName());
						countAll.setStatus("0");
						tempList.add(countAll);
					}
					// Detail rows are appended only when end is "ok"; for any other end value,
					// tempList holds at most the summary row.
					if ("ok".equals(end)) {
						String data = "" + map.get("data");
						List<JqStatisticalParameter> data1 = gson.fromJson(data, new TypeToken<List<JqStatisticalParameter>>() {
						}.getType());
						if (!QwyUtil.isNullAndEmpty(data1)) {
							tempList.addAll(data1);
						}
					}
					// The map becomes the message, and dealResult reads MSG_TYPE, end and message
					// from msg.getData(); the parsed rows travel in msg.obj.
					Message msg = QwyUtil.mapParseToMessage(map);
					msg.obj = tempList;
					handler.sendMessage(msg);
				} catch (Exception e) {
					Log.e(TAG, "runnableGetServerJqTj---异常", e);
					// what=-1 makes dealResult show the generic error toast instead of reading the
					// bundle.
					handler.sendEmptyMessage(-1);
				}
			}
		};
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.public_head_and_listview_and_date;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 初始化控件
		initWidget();
		// 初始化监听
		initListener();
		// 获取前一个传递过来的信息
		Bundle bundle = this.getIntent().getExtras();
		parameter = (JqStatisticalParameter) bundle.getSerializable(PARAMETER);
		showType = bundle.getString(SHOW_TYPE);

		// This check returns before anything dereferences parameter. The later checks also
		// return after finish.
		if (QwyUtil.isNullAndEmpty(parameter)) {
			MyToast.showMyToast(this, "传递参数为空");
			this.finish();
			return;
		}
		if (QwyUtil.isNullAndEmpty(showType)) {
			MyToast.showMyToast(this, "显示类型为空");
			this.finish();
			return;
		}
		// The statistics date comes from the parameter's data field and becomes the first search
		// date.
		if (QwyUtil.isNullString(parameter.getData())) {
			MyToast.showMyToast(this, "统计日期为空");
			this.finish();
			return;
		} else {
			mSearchDate = parameter.getData();
		}

		// showType is passed to the adapter as well, so it can render the summary row.
		adapter = new JqXsFlListviemItemAdapter(this, list, showType);
		listView.setAdapter(adapter);
		// 设置标题
		if (!QwyUtil.isNullString(parameter.getStrName())) {
			txtTopTitle.setText(parameter.getStrName());
		} else {
			txtTopTitle.setText("就寝记录");
		}
		tvCurrDate.setText(QwyUtil.dateFormatChinese(mSearchDate));
		// The animation starts before the fetch is posted, and dealResult or closeTheRefresh stops
		// it.
		refresh.startFresh();
		subThreadHandler.post(runnableGetServerJqTj);
	}

	private void initWidget() {
		listView = (DynamicListView) findViewById(listViewId);

		imgRefresh = (ImageView) findViewById(imgRefreshId);
		rlRefresh = (RelativeLayout) findViewById(rlRefreshId);
		tvCurrDate = (TextView) findViewById(tvCurrDateId);
		ivSelectDate = (ImageView) findViewById(ivSelectDateId);

		refresh = new RefreshImage(this, imgRefresh, rlRefresh);
	}

	private void initListener() {
		ivSelectDate.setOnClickListener(this);
		listView.setOnRefreshListener(this);
		listView.setDoMoreWhenBottom(false);// 不需要更多
		listView.setOnMoreListener(this);
	}

	@Override
	public void onClick(View v) {
		try {
			int id = v.getId();
			// Request code 2 is the one onActivityResult accepts; the current date is passed as
			// "initDate" to the picker.
			if (id == ivSelectDateId) {
				Intent intent = new Intent(this, ChooseDateActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("initDate", mSearchDate);
				intent.putExtras(bundle);
				startActivityForResult(intent, 2);
			}
			// Runs after the date check, so the base class still gets every click.
			super.onClick(v);
		} catch (Exception e) {
			Log.e(TAG, "onClick---异常", e);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == 2) {
			String date = data.getStringExtra("date");
			// Reloads only for a non-empty date that differs from the current one; the list is
			// cleared first so the old date's rows are not shown while loading.
			if (!QwyUtil.isNullString(date) && !mSearchDate.equals(date)) {
				mSearchDate = date;
				tvCurrDate.setText(QwyUtil.dateFormatChinese(date));
				list.clear();
				adapter.notifyDataSetChanged();

				refresh.startFresh();
				subThreadHandler.post(runnableGetServerJqTj);
			}
		}
	}

	/**
	 * 专用于处理页面的数据更新
	 */
	private void dealResult(Message msg) {
		try {
			Bundle bundle = msg.getData();
			if (msg.what == -1) {
				MyToast.showMyToast(this, "查询出现异常，请重新尝试");
			} else {
				String type = bundle.getString(MyData.MSG_TYPE);
				String end = bundle.getString("end");
				String message = bundle.getString("message");
				if ("runnableGetServerJqTj".equals(type)) {
					@SuppressWarnings("unchecked")
					List<JqStatisticalParameter> jqdetailList = (List<JqStatisticalParameter>) msg.obj;
					// With "ok" and an empty result, the old rows and toasts stay unchanged. With
					// "noData", any summary row still replaces the list, and "暂无数据" shows only if
					// the list ends up empty. Any other end shows the server's message.
					if ("ok".equals(end)) {
						if (!QwyUtil.isNullAndEmpty(jqdetailList)) {
							list.clear();
							list.addAll(jqdetailList);
							adapter.notifyDataSetChanged();
							MyToast.showMyToast(this, "刷新成功");
						}
					} else if ("noData".equals(end)) {
						if (!QwyUtil.isNullAndEmpty(jqdetailList)) {
							list.clear();
							list.addAll(jqdetailList);
							adapter.notifyDataSetChanged();
						}
						if (QwyUtil.isNullAndEmpty(list)) {
							MyToast.showMyToast(this, "暂无数据");
						}
					} else {
						MyToast.showMyToast(this, message);
					}
					// For this message type, the refresh animation stops whatever the outcome.
					refresh.shutdownScheduledExecutorService();
				}
				// For any other message, the animation stops only if rows are already shown.
				if (!QwyUtil.isNullAndEmpty(list)) {
					refresh.shutdownScheduledExecutorService();
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "dealResult----出错", e);
			MyToast.showMyToast(this, "查询出现异常，请重新尝试");
			refresh.shutdownScheduledExecutorService();
		} finally {
			// Runs on success, failure and the what=-1 path, so the list view's refresh state is
			// always closed.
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
		// Removes a fetch still queued on the background looper; one already running still
		// delivers its result.
		this.subThreadHandler.removeCallbacks(runnableGetServerJqTj);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the background looper; Runnables still queued are not run.
		handlerThread.quit();
	}

	@Override
	public boolean onRefreshOrMore(DynamicListView dynamicListView, boolean isRefresh) {
		// Pull-down goes through SubjectUtil.closeTheRefresh with the shared handler, Runnable and
		// counter. The "more" path only ends, since loading more at the bottom is switched off in
		// initListener.
		if (isRefresh) {
			try {
				isFresh = true;
				// 下拉刷新
				// 处理数据
				synchronized (list.toString()) {
					if (!TextUtils.equals(parameter.getStrName(), runnableLongName)) {
						runnableLong = new AtomicLong();
						runnableLongName = parameter.getStrName();
					}
					SubjectUtil.closeTheRefresh(subThreadHandler, runnableGetServerJqTj, runnableLong, refresh, listView, this);
				}
			} catch (Exception e) {
				Log.e(TAG, "刷新学生就寝", e);
			}
		} else {
			refresh.shutdownScheduledExecutorService();
			listView.doneMore();
		}
		// Returns false on both paths.
		return false;
	}

}

/*
 * Shows a teacher's student leave requests for one approval status: pending, agreed or refused, as
 * given by the intent extra sp_status. Queries run as Runnables on a private HandlerThread; each
 * one packs its result map into a Message and posts it to the main-thread handler. dealResult then
 * merges the records into stuLeaveList, refreshes the adapter and ends the DynamicListView's
 * refresh or load-more state. Resume loads server page 1, load-more fetches the next history page,
 * and pull-to-refresh asks for records newer than a timestamp kept in SharedPreferences under a
 * key per status.
 */
package net.syreno.school;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.syreno.common.MyData;
import net.syreno.common.MyToast;
import net.syreno.common.PublicTopActivity;
import net.syreno.common.RefreshImage;
import net.syreno.dataManager.QjxsDataManager;
import net.syreno.leader.R;
import net.syreno.orm.StuLeave;
import net.syreno.orm.Teacher;
import net.syreno.overwrite.DynamicListView;
import net.syreno.school.adapter.QjxsSpListAdapter;
import net.syreno.util.QwyUtil;

/**
 * 请假学生审批列表页面
 * 
 */
public class QjxsSpListActivity extends PublicTopActivity implements
		DynamicListView.DynamicListViewListener {

	/**
	 * Key of the intent extra that selects the status. SP_NOT carries its own single quotes, in
	 * the same quoted-list form the local query builds for the other two statuses.
	 */
	public static final String SP_STATUS = "sp_status";
	public static final String SP_NOT = "'0'";
	public static final String SP_AGREE = "agree";
	public static final String SP_DISAGREE = "disagree";

	private SharedPreferences mPref;

	private String spStatus;

	private DynamicListView listView;
	private QjxsSpListAdapter adapter;

	/**
	 * Backing list shared with the adapter. It is only changed on the main thread, in dealResult,
	 * onResume and the item-click lookup.
	 */
	private List<StuLeave> stuLeaveList = new ArrayList<StuLeave>();
	// 查询本地数据的页码
	private int localCurrentPage = 1;
	// 每页的记录数,默认是10
	private int pageSize = 10;
	// 查询服务器数据的页码
	private int servicesCurrentPage = 0;
	// 申请数据的时间
	private String addTime;
	// 刷新图标
	private RefreshImage refresh;

	boolean isFresh = false;
	private boolean isServices = true;

	private ImageView imgRefresh;
	/**
	 * The thread is started in the initializer block below, which runs before subThreadHandler's
	 * field initializer because Java runs these in textual order. getLooper needs a started
	 * thread, so moving the block would break construction.
	 */
	private HandlerThread handlerThread = new HandlerThread("QjxsActivity");
	{
		handlerThread.start();
	}

	// 子线程的handler
	@SuppressLint("HandlerLeak")
	private Handler subThreadHandler = new Handler(handlerThread.getLooper()) {

		// Runs posted Runnables on the background thread. Exceptions reaching this level are only
		// logged.
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);

			} catch (Exception e) {
				Log.e(TAG, "subThreadHandler----出错", e);
			}
		}
	};

	// 主线程，用来处理结果
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		// Created without a looper argument during activity construction, so this handler delivers
		// on the main thread, where touching views in dealResult is allowed.
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);

				dealResult(msg);

			} catch (Exception e) {
				Log.e(TAG, "handler----出错", e);

			}
		}
	};

	// 获取更多本地数据
	private Runnable runnableGetLocalQjxs = new Runnable() {

		@Override
		public void run() {
			try {
				// Turns the status into the form the local query takes: "agree" becomes
				// "'3','4','5'" and "disagree" becomes "'-1'". SP_NOT is passed through unchanged.
				String localStatus = spStatus;
				if (SP_AGREE.equals(localStatus)) {
					localStatus = "'3','4','5'";
				} else if (SP_DISAGREE.equals(localStatus)) {
					localStatus = "'-1'";
				}
				List<StuLeave> list = QjxsDataManager.getLocalQjxs(
						QjxsSpListActivity.this, localCurrentPage, pageSize,
						null, null, MyData.SCHOOL_CODE, localStatus,
						Teacher.getInstance().getId());

				int num = list.size();

				// Works out addTime, the cutoff for the next server history page. An empty local
				// page uses the last shown record's time, or now if nothing is shown. A short
				// page, for example 7 records with pageSize 10, uses the 7th record's time, or now
				// if that time is empty.
				if (QwyUtil.isNullAndEmpty(list)) {
					isServices = true;
					Log.i(TAG, "已获取完本机记录---准备加载服务器数据");
					if (!QwyUtil.isNullAndEmpty(stuLeaveList)) {
						addTime = QwyUtil.fmDateTime.format(stuLeaveList.get(
								stuLeaveList.size() - 1).getAddTime());
					} else {
						addTime = QwyUtil.fmDateTime.format(new Date());
					}
				} else {
					if (num < pageSize) {
						isServices = true;
						Log.i(TAG, "已获取完本机记录---准备加载服务器数据");
						StuLeave stu = list.get(num - 1);
						if (stu == null) {
							stu = stuLeaveList.get(stuLeaveList.size() - 1);
						}
						Date addDate;

						addDate = stu.getAddTime();

						if (QwyUtil.isNullAndEmpty(addDate)) {
							addDate = new Date();
						}
						addTime = QwyUtil.fmDateTime.format(addDate);

					}
				}

				Message msg = QwyUtil.mapParseToMessage(QwyUtil
						.createMapByMsgType("runnableGetLocalQjxs"));
				msg.obj = list;
				handler.sendMessage(msg);
			} catch (Exception e) {
				Log.e(TAG, "runnableGetLocalQjxs---异常", e);
				handler.sendEmptyMessage(-1);
			}
		}
	};

	// 获取最新数据
	private Runnable runnableGetServerNewestQjxs = new Runnable() {

		@Override
		public void run() {
			Log.i(TAG, "进入runnableGetServerNewestQjxs线程");
			try {
				String newUpdateTime = QwyUtil.fmDateTime.format(new Date());

				// Always asks for page 1. On "ok" the saved records are returned and the
				// per-status has-data flag is set. On "ok" or "noData" the refresh timestamp is
				// moved to the time taken before the request, so records added while it ran are
				// asked for again next time.
				Map<String, Object> values = QjxsDataManager
						.getDefaultQjxs(
								1,
								pageSize,
								MyData.teacher_DivisionId,
								MyData.teacher_YearId,
								MyData.teacher_ClassId,
								spStatus);
				values.put(MyData.MSG_TYPE, "runnableGetServerNewestQjxs");
				List<StuLeave> tempList = new ArrayList<StuLeave>();
				String end = (String) values.get("end");
				if ("ok".equalsIgnoreCase(end)) {
					String data = values.get("data") + "";
					List<StuLeave> saveList = QjxsDataManager
							.saveStuleavesToLocal(QjxsSpListActivity.this, data);
					if (!QwyUtil.isNullAndEmpty(saveList)) {
						tempList.addAll(saveList);
						modifyHasDataFlag(true);
					}
				}

				if ("ok".equalsIgnoreCase(end) || "noData".equalsIgnoreCase(end)) {
					modifyQjUpdateTime(newUpdateTime, spStatus);
				}
				Message msg = QwyUtil.mapParseToMessage(values);
				msg.obj = tempList;
				handler.sendMessage(msg);
			} catch (Exception e) {
				Log.e(TAG, "runnableGetServerNewestQjxs----出错", e);
				handler.sendEmptyMessage(-1);
			}
		}
	};

	// 获取服务器数据
	private Runnable runnableGetServerQjxs = new Runnable() {

		@Override
		public void run() {
			try {
				// Fetches history page servicesCurrentPage using addTime as the cutoff. Returned
				// records are stored locally through saveStuleavesToLocal and also passed to the
				// UI in msg.obj.
				Map<String, Object> values = QjxsDataManager
						.getServerHistoryQjxs(
								servicesCurrentPage,
								pageSize,
								addTime,
								MyData.teacher_DivisionId,
								MyData.teacher_YearId,
								MyData.teacher_ClassId,
								spStatus);
				values.put(MyData.MSG_TYPE, "runnableGetServerQjxs");
				List<StuLeave> tempList = new ArrayList<StuLeave>();
				String end = (String) values.get("end");
				if ("ok".equalsIgnoreCase(end)) {
					String data = values.get("data") + "";
					List<StuLeave> saveList = QjxsDataManager
							.saveStuleavesToLocal(QjxsSpListActivity.this, data);
					if (!QwyUtil.isNullAndEmpty(saveList)) {
						tempList.addAll(saveList);
					}
				}
				Message msg = QwyUtil.mapParseToMessage(values);
				msg.obj = tempList;
				handler.sendMessage(msg);

			} catch (Exception e) {
				Log.e(TAG, "runnableGetServerQjxs----出错", e);
				// arg1 1 marks the failed page, so dealResult steps it back.
				handler.obtainMessage(-1, 1, 0).sendToTarget();
			}

		}
	};

	// 从新查面新的数据
	private Runnable runnableGetNewestQjxs = new Runnable() {

		@Override
		public void run() {
			try {
				// The new timestamp is captured before the request. It is stored only when the
				// server answers "ok" or "noData", so a failed call leaves the old cutoff for the
				// next pull-to-refresh.
				String newUpdateTime = QwyUtil.fmDateTime.format(new Date());

				String updateTime = getQjUpdateTime(spStatus);
				// Asks for up to 100 records newer than the stored time for this status. A null
				// time is sent when none has been saved yet.
				Map<String, Object> values = QjxsDataManager.getNewestQjxs(1,
						100, updateTime, MyData.teacher_DivisionId,
						MyData.teacher_YearId, MyData.teacher_ClassId, spStatus);
				values.put(MyData.MSG_TYPE, "runnableGetNewestQjxs");
				List<StuLeave> tempList = new ArrayList<StuLeave>();
				String end = (String) values.get("end");
				if ("ok".equalsIgnoreCase(end)) {
					String data = values.get("data") + "";
					List<StuLeave> saveList = QjxsDataManager
							.saveStuleavesToLocal(QjxsSpListActivity.this, data);
					if (!QwyUtil.isNullAndEmpty(saveList)) {
						tempList.addAll(saveList);
					}
				}
				if ("ok".equalsIgnoreCase(end) || "noData".equalsIgnoreCase(end)) {
					modifyQjUpdateTime(newUpdateTime, spStatus);
				}

				Message msg = QwyUtil.mapParseToMessage(values);
				msg.obj = tempList;
				handler.sendMessage(msg);

			} catch (Exception e) {
				Log.e(TAG, "runnableGetNewestQjxs----出错", e);
				handler.sendEmptyMessage(-1);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// With no extra or an empty status, finish() is requested, but the rest of onCreate still
		// runs with spStatus left null.
		Bundle bundle = this.getIntent().getExtras();
		if (QwyUtil.isNullAndEmpty(bundle)
				|| QwyUtil.isNullAndEmpty(bundle.getString(SP_STATUS))) {
			MyToast.showMyToast(QjxsSpListActivity.this, "没有指定审批状态");
			this.finish();
		} else {
			spStatus = bundle.getString(SP_STATUS);
		}
		initWidget();
		initListener();

		adapter = new QjxsSpListAdapter(QjxsSpListActivity.this, stuLeaveList);
		listView.setAdapter(adapter);

		// Drives the loading indicator. Every result path in dealResult ends it with
		// shutdownScheduledExecutorService.
		refresh = new RefreshImage(QjxsSpListActivity.this, imgRefresh,
				rlRefresh);
	}

	private int listViewId = R.id.dynamic_listview;

	private int imgRefreshId = R.id.refresh_img;
	private int rlRefreshId = R.id.refresh_layout;

	private RelativeLayout rlRefresh;

	private void initWidget() {

		listView = (DynamicListView) findViewById(listViewId);
		imgRefresh = (ImageView) findViewById(imgRefreshId);
		rlRefresh = (RelativeLayout) findViewById(rlRefreshId);

		// Sets the title by status. An unrecognised status leaves the title unchanged.
		if (SP_NOT.equals(spStatus)) {
			txtTopTitle.setText("待我审核");
		} else if (SP_AGREE.equals(spStatus)) {
			txtTopTitle.setText("我已同意");
		}else if(SP_DISAGREE.equals(spStatus)){
			txtTopTitle.setText("我已拒绝");
		}
		

		// Update times and has-data flags live in the "times" preferences file, mode 0 (private).
		mPref = this.getSharedPreferences("times", 0);
	}

	private void initListener() {
		// Loading more is not started automatically at the list bottom; it happens through
		// onRefreshOrMore with isRefresh false.
		listView.setDoMoreWhenBottom(false);
		listView.setOnRefreshListener(this);
		listView.setOnMoreListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Uses the adapter's row id as the index into stuLeaveList. The detail screen is
				// opened with request code 1, and its result comes back in onActivityResult.
				StuLeave clickRecord = stuLeaveList.get((int) id);
				Intent intent = new Intent(QjxsSpListActivity.this,
						QjxsDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("choose_record", clickRecord);
				intent.putExtras(bundle);
				startActivityForResult(intent, 1);
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			Bundle result = data.getExtras();
			String newStatus = result.getString("new_status");
			Log.e(TAG, "spStatus:" + spStatus + ",记录最新status：" + newStatus);
			// On the pending list, a detail screen that returns any status other than "0" makes
			// the adapter's dataSetChanged run with "0". Otherwise a result changes nothing.
			if (SP_NOT.equals(spStatus) && !"0".equals(newStatus)) {
				adapter.dataSetChanged("0");
				return;
			}
		}
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.public_head_and_listview;
	}

	@Override
	public boolean onRefreshOrMore(DynamicListView dynamicListView,
			boolean isRefresh) {
		if (isRefresh) {
			isFresh = true;
			// Pull-to-refresh posts the newest-records query. Load-more first moves to the next
			// server page; if that fetch fails, dealResult steps the page back, for example 3 back
			// to 2, so the next attempt asks for 3 again.
			synchronized (this.stuLeaveList.toString()) {
				subThreadHandler.post(runnableGetNewestQjxs);
			}
		} else {
			isFresh = false;
			synchronized (this.stuLeaveList.toString()) {
				servicesCurrentPage++;
				Log.i("zwq", "获取服务器数据,servicesCurrentPage:" + servicesCurrentPage);
				subThreadHandler.post(runnableGetServerQjxs);
			}

		}
		// Returns false either way; completion is signalled later by doneRefresh or doneMore in
		// dealResult.
		return false;
	}

	/**
	 * 处理结果
	 * 
	 * @param msg
	 */
	@SuppressWarnings("unchecked")
	private void dealResult(Message msg) {
		try {
			Bundle bn = msg.getData();

			// what == -1 marks an error from any Runnable. arg1 is 1 only when
			// runnableGetServerQjxs failed, so only that case rolls back servicesCurrentPage.
			if (msg.what == -1) {
				MyToast.showMyToast(QjxsSpListActivity.this, "查询出现异常，请重新尝试");
				if (msg.arg1 == 1) {
					servicesCurrentPage--;
				}
				listView.doneMore();
				listView.doneRefresh();
				refresh.shutdownScheduledExecutorService();
			} else {

				// MSG_TYPE names the Runnable that produced the result, and "end" holds the server
				// outcome: "ok", "noData" or another value whose "message" is shown.
				String type = bn.getString(MyData.MSG_TYPE);
				String end = bn.getString("end");
				String message = bn.getString("message");
				if ("runnableGetLocalQjxs".equals(type)) {
					Log.i("zwq", "获取了本地数据！addTime:" + addTime);
					List<StuLeave> list = (List<StuLeave>) msg.obj;
					stuLeaveList.addAll(list);

					listView.doneMore();
					adapter.dataSetChanged();
				} else if ("runnableGetServerQjxs".equals(type)) {
					// 服务器数据
					if ("ok".equalsIgnoreCase(end)) {
						List<StuLeave> tempList = (List<StuLeave>) msg.obj;
						if (tempList != null) {
							stuLeaveList.addAll(tempList);
						}
						adapter.dataSetChanged();
					} else if ("noData".equalsIgnoreCase(end)) {
						MyToast.showMyToast(QjxsSpListActivity.this, "没有更多的记录");
					} else {
						MyToast.showMyToast(QjxsSpListActivity.this, message);
					}
					listView.doneMore();
					refresh.shutdownScheduledExecutorService();
				} else if ("runnableGetNewestQjxs".equals(type)) {
					if ("ok".equalsIgnoreCase(end)) {
						List<StuLeave> tempList = (List<StuLeave>) msg.obj;
						if (tempList != null) {
							// New records from pull-to-refresh are appended after the records
							// already in the list.
							stuLeaveList.addAll(tempList);
						}
						adapter.dataSetChanged();
					}
					// Apart from "noData", the server's message is toasted here, including after a
					// successful "ok".
					if ("noData".equals(end)) {
						MyToast.showMyToast(QjxsSpListActivity.this, "当前已是最新数据");
					} else {
						MyToast.showMyToast(QjxsSpListActivity.this, message);
					}
					listView.doneRefresh();
				}

				// Stops the loading indicator once any record is shown. This also covers the
				// local-data branch, which does not stop it itself.
				if (!QwyUtil.isNullAndEmpty(stuLeaveList)) {
					refresh.shutdownScheduledExecutorService();
				}

			}
		} catch (Exception e) {
			Log.e(TAG, "dealResult----出错", e);
			MyToast.showMyToast(QjxsSpListActivity.this, "查询出现异常，请重新尝试");
			refresh.shutdownScheduledExecutorService();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The pending list is cleared and reloaded from server page 1 on every resume. Agreed and
		// refused lists reload only when empty, so they keep their pages when returning from the
		// detail screen.
		if (SP_NOT.equals(spStatus) || QwyUtil.isNullAndEmpty(stuLeaveList)) {
			stuLeaveList.clear();
			adapter.notifyDataSetChanged();
			refresh.startFresh();
			servicesCurrentPage = 1;
			subThreadHandler.post(runnableGetServerQjxs);
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		// Drops a history fetch still queued on the background thread. A fetch already running
		// still posts its result.
		subThreadHandler.removeCallbacks(runnableGetServerQjxs);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the background looper; Runnables still queued are not run.
		handlerThread.quit();
	}

	/**
	 * The key is stuTeaId + "#HasDataFlag#" + status, with SP_NOT written as "not" so the key has
	 * no quotes, e.g. "<id>#HasDataFlag#agree". commit writes synchronously, which is acceptable
	 * because the caller runs on the background thread.
	 */
	private void modifyHasDataFlag(boolean hasData) {
		String currStatus = spStatus;
		if (SP_NOT.equals(currStatus)) {
			currStatus = "not";
		}
		mPref.edit()
				.putBoolean(MyData.stuTeaId + "#HasDataFlag#" + currStatus, hasData)
				.commit();
	}

	private boolean getHasDataFlag() {
		String currStatus = spStatus;
		if (SP_NOT.equals(currStatus)) {
			currStatus = "not";
		}
		return mPref.getBoolean(MyData.stuTeaId + "#HasDataFlag#" + currStatus,
				false);
	}

	/**
	 * Builds the same key as getQjUpdateTime, e.g. "<id>#updateTime#not" for pending. With a null
	 * or empty status the key is only "<id>#updateTime".
	 */
	private void modifyQjUpdateTime(String updateTime, String currStatus) {
		String key = MyData.stuTeaId + "#updateTime";
		if (!QwyUtil.isNullAndEmpty(currStatus)) {
			if (SP_NOT.equals(currStatus)) {
				currStatus = "not";
			}
			key += ("#" + currStatus);
		}
		mPref.edit().putString(key, updateTime).commit();
	}

	/**
	 * Returns null when no time has been saved for this status. That null is passed straight to
	 * getNewestQjxs.
	 */
	private String getQjUpdateTime(String currStatus) {
		String key = MyData.stuTeaId + "#updateTime";
		if (!QwyUtil.isNullAndEmpty(currStatus)) {
			if (SP_NOT.equals(currStatus)) {
				currStatus = "not";
			}
			key += ("#" + currStatus);
		}
		return mPref.getString(key, null);
	}

}

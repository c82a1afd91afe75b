/*
 * Shows one day's student leave statistics: three summary counts (all, under approval, approved)
 * and a breakdown list, with a date picker to change the day. A worker HandlerThread runs the one
 * fetch runnable. It queries the leave-count service for searchDate, parses the JSON rows and
 * passes a Message to the main-thread handler. dealResult then fills the counts and the list, and
 * always dismisses the progress dialog and stops the refresh animation. The fetch is posted from
 * onCreate, after the picker returns a changed date, and through pull-to-refresh. Tapping a
 * summary tile opens the detail screen for the current date, filtered by status.
 */
package net.syreno.school;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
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

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import net.syreno.choosedate.ChooseDateActivity;
import net.syreno.common.MyData;
import net.syreno.common.MyToast;
import net.syreno.common.PublicTopActivity;
import net.syreno.common.RefreshImage;
import net.syreno.dataManager.QjxsDataManager;
import net.syreno.leader.R;
import net.syreno.orm.StuLeaveCount;
import net.syreno.overwrite.DynamicListView;
import net.syreno.school.adapter.QjxsTjAdapter;
import net.syreno.subject.SubjectUtil;
import net.syreno.util.QwyUtil;

/**
 * 请假信息统计
 */
public class QjxsTjActivity extends PublicTopActivity implements
		DynamicListView.DynamicListViewListener {
	private static final String TAG = "QjxsTjActivity";

	private ProgressDialog progressDialog;

	/**
	 * Backing list shared with the adapter. It is changed only in dealResult on the main thread,
	 * and the adapter is notified after each change.
	 */
	private List<StuLeaveCount> list;
	private QjxsTjAdapter adapter;

	private DynamicListView lvQjCount;
	private RelativeLayout rlRefresh;// 刷新控件布局
	private ImageView imgRefresh;// 刷新控件
	private RefreshImage refresh;// 刷新方法

	private RelativeLayout rlMenuTj;
	private RelativeLayout rlMenuCx;
	
	private RelativeLayout rlAllSum;
	private RelativeLayout rlNotcheckedSum;
	private RelativeLayout rlCheckedSum;
	
	/**
	 * Date sent to the service, formatted with QwyUtil.fmDate. tvCurrDate shows the same day in a
	 * separately formatted text. It is replaced only when the picker returns a different,
	 * non-empty date.
	 */
	private String searchDate;
	private TextView tvCurrDate;
	private TextView tvAllSum;
	private TextView tvNotCheckedSum;
	private TextView tvCheckedSum;
	private ImageView ivSelectDate;// 选择日期

	/**
	 * Worker thread started in the constructor and quit in onDestroy. subThreadHandler runs the
	 * fetch on its looper so the service call stays off the UI thread.
	 */
	private HandlerThread handlerThread;
	private Handler subThreadHandler;
	
	/**
	 * Built in the constructor with no explicit looper, so it binds to the thread that creates the
	 * activity, the main thread. It routes every result, including the what = -1 error message, to
	 * dealResult.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler;
	private Runnable runnableGetQjCount;

	private int rlMenuTjId = R.id.rl_menu_tj;
	private int rlMenuCxId = R.id.rl_menu_cx;
	private int listViewId = R.id.dynamic_listview;
	private int tvCurrDateId = R.id.tv_curr_date;
	private int tvAllSumId = R.id.tv_all_sum;
	private int tvNotCheckedSumId = R.id.tv_notchecked_sum;
	private int tvCheckedSumId = R.id.tv_checked_sum;
	private int ivSelectDateId = R.id.iv_select_date;
	private int rlAllSumId = R.id.rl_all_sum;
	private int rlNotcheckedSumId = R.id.rl_notchecked_sum;
	private int rlCheckedSumId = R.id.rl_checked_sum;
		
	private int imgRefreshId = R.id.refresh_img;
	private int rlRefreshId = R.id.refresh_layout;

	/**
	 * Wires everything that needs no views: the list, the started worker thread and both handlers.
	 * They all exist before onCreate posts the first fetch.
	 */
	public QjxsTjActivity() {
		super();
		list = new ArrayList<StuLeaveCount>();
		handlerThread = new HandlerThread("QjxsTjActivity");
		handlerThread.start();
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
		handler = new Handler() {
			public void handleMessage(Message msg) {
				try {
					super.handleMessage(msg);
					dealResult(msg);
				} catch (Exception e) {
					Log.e(TAG, "handler----出错", e);
				}
			}
		};

		runnableGetQjCount = new Runnable() {

			@Override
			public void run() {
				try {
					// Start and end date are both searchDate, so the query covers exactly one day.
					// MSG_TYPE is added to the map so dealResult can recognise this result.
					Map<String, Object> map = QjxsDataManager.getQjCount(
							searchDate, searchDate, null, null);
					map.put(MyData.MSG_TYPE, "runnableGetQjCount");
					List<StuLeaveCount> tempList = new ArrayList<StuLeaveCount>();
					// Concatenating with "" turns a missing key into the string "null", so the
					// equals check cannot throw. Rows are parsed only for "ok". Otherwise msg.obj
					// is an empty list and the map's own keys carry the outcome.
					String end = "" + map.get("end");
					if ("ok".equals(end)) {
						String data = "" + map.get("data");
						List<StuLeaveCount> resultList = QwyUtil.createGson()
								.fromJson(
										data,
										new TypeToken<List<StuLeaveCount>>() {
										}.getType());
						if (!QwyUtil.isNullAndEmpty(resultList)) {
							tempList.addAll(resultList);
						}
					}
					Message msg = QwyUtil.mapParseToMessage(map);
					msg.obj = tempList;
					handler.sendMessage(msg);
				} catch (Exception e) {
					Log.e(TAG, "runnableGetQjCount---异常", e);
					// Any exception, including a JSON parse failure, sends what = -1. dealResult
					// then shows the generic error and still closes the dialog.
					handler.sendEmptyMessage(-1);
				}

			}
		};
	}

	boolean isFresh = false;
	/**
	 * Passed to SubjectUtil.closeTheRefresh on pull-to-refresh, together with the worker handler
	 * and the fetch runnable.
	 */
	AtomicLong runnableLong = new AtomicLong();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		txtTopTitle.setText("请假统计");
		initWidget();
		initListener();
		// The request date and the displayed date both come from the current time, but with two
		// different format patterns.
		searchDate = QwyUtil.fmDate.format(new Date());
		tvCurrDate.setText(QwyUtil.fmDate1.format(new Date()));
		// Counts start at "0" so the tiles are not blank before the first result arrives.
		tvAllSum.setText("0");
		tvNotCheckedSum.setText("0");
		tvCheckedSum.setText("0");
		// The dialog is shown before posting, so the finally block in dealResult has a dialog to
		// dismiss even if the fetch fails.
		progressDialog = ProgressDialog.show(QjxsTjActivity.this, null,
				"正在查询，请稍候...");
		subThreadHandler.post(runnableGetQjCount);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.index_school_qjxs_tj;
	}

	private void initWidget() {
		rlMenuTj = (RelativeLayout) findViewById(rlMenuTjId);
		rlMenuCx = (RelativeLayout) findViewById(rlMenuCxId);
		lvQjCount = (DynamicListView) findViewById(listViewId);
		imgRefresh = (ImageView) findViewById(imgRefreshId);
		rlRefresh = (RelativeLayout) findViewById(rlRefreshId);
		refresh = new RefreshImage(QjxsTjActivity.this, imgRefresh, rlRefresh);

		tvCurrDate = (TextView) findViewById(tvCurrDateId);
		tvAllSum = (TextView) findViewById(tvAllSumId);
		tvNotCheckedSum = (TextView) findViewById(tvNotCheckedSumId);
		tvCheckedSum = (TextView) findViewById(tvCheckedSumId);
		ivSelectDate = (ImageView) findViewById(ivSelectDateId);
		rlAllSum = (RelativeLayout) findViewById(rlAllSumId);
		rlNotcheckedSum = (RelativeLayout) findViewById(rlNotcheckedSumId);
		rlCheckedSum = (RelativeLayout) findViewById(rlCheckedSumId);

		adapter = new QjxsTjAdapter(this, list);
		lvQjCount.setAdapter(adapter);
	}

	private void initListener() {
		rlMenuTj.setOnClickListener(this);
		rlMenuCx.setOnClickListener(this);
		ivSelectDate.setOnClickListener(this);
		rlAllSum.setOnClickListener(this);
		rlNotcheckedSum.setOnClickListener(this);
		rlCheckedSum.setOnClickListener(this);

		lvQjCount.setOnRefreshListener(this);
		lvQjCount.setDoMoreWhenBottom(false);
		lvQjCount.setOnMoreListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == rlMenuTjId) {// 统计
			//已经在当前页面
		} else if (id == rlMenuCxId) {// 查询
			startActivity(new Intent(this, QjxsCxActivity.class));
			overridePendingTransition(R.anim.tran_next_in, R.anim.tran_next_out);
			// Finishing removes this screen, so the query screen replaces it instead of stacking
			// on top.
			finish();
		} else if (id == ivSelectDateId) {// 选择查询日期
			Intent intent = new Intent(this, ChooseDateActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("initDate", searchDate);// 开始日期
			intent.putExtras(bundle);
			// Request code 1. onActivityResult here checks only RESULT_OK, not the code.
			startActivityForResult(intent, 1);
		} else if (id == rlAllSumId) {
			// Tile codes are turned into status filters in checkDetail.
			checkDetail("0");
		} else if (id == rlNotcheckedSumId) {
			checkDetail("1");
		} else if (id == rlCheckedSumId) {
			checkDetail("2");
		}
		super.onClick(v);
	}

	/**
	 * Turns a tile code into a status filter and a title for the detail screen. For example, "1"
	 * sends STATUS "spz" with title "审批中", and "0" sends a null status. Any other code keeps the
	 * status unchanged and leaves the title null. Division, grade and class are sent as null, with
	 * searchDate as the only date.
	 */
	private void checkDetail(String status) {
		String title = null;
		if ("0".equals(status)) {
			status = null;
			title = "今日请假";
		} else if ("1".equals(status)) {
			status = "spz";
			title = "审批中";
		} else if ("2".equals(status)) {
			status = "ysp";
			title = "已审批";
		}

		Intent intent = new Intent(QjxsTjActivity.this,
				QjxsTjClassDetailActivity.class);
		Bundle extras = new Bundle();
		extras.putString(QjxsTjClassDetailActivity.SEARCH_DATE, searchDate);
		extras.putString(QjxsTjClassDetailActivity.DIVISION_ID, null);
		extras.putString(QjxsTjClassDetailActivity.GRADE_ID, null);
		extras.putString(QjxsTjClassDetailActivity.CLASS_ID, null);
		extras.putString(QjxsTjClassDetailActivity.CLASS_NAME, title);
		extras.putString(QjxsTjClassDetailActivity.STATUS, status);
		intent.putExtras(extras);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			// 如果所选择的日期有改变
			String newSelectDate = data.getStringExtra("date");
			// Refetches only when the picked date is non-empty and differs from the current one.
			// Picking the same day keeps the current data and shows no dialog.
			if (!QwyUtil.isNullString(newSelectDate)
					&& !searchDate.equals(newSelectDate)) {
				searchDate = newSelectDate;
				tvCurrDate.setText(QwyUtil.dateFormatChinese(newSelectDate));
				progressDialog = ProgressDialog.show(QjxsTjActivity.this, null,
						"正在查询，请稍候...");
				subThreadHandler.post(runnableGetQjCount);
			}
		}
	}
	
	/**
	 * Runs on the main thread. On "ok" it copies the three sums from the message bundle and
	 * rebuilds the list. Any other end value toasts the service message and keeps the old rows and
	 * counts.
	 */
	private void dealResult(android.os.Message msg) {
		try {
			Bundle bn = msg.getData();
			if (msg.what == -1) {// 出错
				MyToast.showMyToast(this, "查询出现异常，请重新尝试");
			} else {
				String type = bn.getString(MyData.MSG_TYPE);
				String end = bn.getString("end");
				String message = bn.getString("message");
				
				if ("runnableGetQjCount".equals(type)) {// 获取请假统计
					if ("ok".equals(end)) {
						tvAllSum.setText(bn.getString("allSum"));
						tvNotCheckedSum.setText(bn.getString("notCheckedSum"));
						tvCheckedSum.setText(bn.getString("checkedSum"));
						
						List<StuLeaveCount> countItems = (List<StuLeaveCount>) msg.obj;
						// The list is always replaced. An empty result clears the previous rows
						// and shows no toast.
						list.clear();
						if (!QwyUtil.isNullAndEmpty(countItems)) {
							for (StuLeaveCount count : countItems) {
								// Each row gets the searchDate used for this screen. Rows whose
								// type is "0" also get departmentId copied into divisionId.
								count.setSearchDate(searchDate);
								if("0".equals(count.getType())){
									count.setDivisionId(count.getDepartmentId());
								}
							}
							list.addAll(countItems);
							adapter.notifyDataSetChanged();
							MyToast.showMyToast(this, "刷新成功");
						} else {
							adapter.notifyDataSetChanged();
						}
					} else {// 获取失败
						MyToast.showMyToast(this, message);
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "dealResult----出错", e);
			MyToast.showMyToast(this, "查询出现异常，请重新尝试");
		} finally {
			// The finally block runs after success, failure and exceptions alike, so the dialog
			// and the refresh animation are closed after every result.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			SubjectUtil.closeTheRefresh(refresh, lvQjCount);
		}
	}

	@Override
	protected void onDestroy() {
		// Quitting the looper ends the worker thread and drops any fetch that is queued but not
		// yet started.
		handlerThread.quit();
		super.onDestroy();
	}

	@Override
	public boolean onRefreshOrMore(DynamicListView dynamicListView,
			boolean isRefresh) {
		// Pull-to-refresh is handed to SubjectUtil.closeTheRefresh with the worker handler, the
		// fetch runnable and runnableLong. Load-more is ended at once by stopping the animation
		// and calling doneMore, and returns false like the refresh path.
		if (isRefresh) {
			try {
				isFresh = true;
				synchronized (list.toString()) {
					SubjectUtil.closeTheRefresh(subThreadHandler,
							runnableGetQjCount, runnableLong,
							refresh, lvQjCount, QjxsTjActivity.this);
				}
			} catch (Exception e) {
				Log.e(TAG, "刷新学生就寝", e);
			}
		} else {
			refresh.shutdownScheduledExecutorService();
			lvQjCount.doneMore();
		}
		return false;
	}

}

/*
 * Lists individual leave records for one date, loaded page by page. Division, grade, class and
 * approval status arrive as extras and act as optional filters. A worker HandlerThread runs the
 * fetch runnable, which reads the page and filters when it runs, parses the JSON rows and sends
 * the main handler a Message tagged with a request generation. dealResult ignores results from
 * older generations, appends new rows and steps the page back on failure. A date change bumps the
 * generation, cancels queued fetches and restarts at page one. Load-more advances the page, and
 * tapping a row opens its detail screen.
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.syreno.choosedate.ChooseDateActivity;
import net.syreno.common.MyData;
import net.syreno.common.MyToast;
import net.syreno.common.PublicTopActivity;
import net.syreno.common.RefreshImage;
import net.syreno.dataManager.QjxsDataManager;
import net.syreno.leader.R;
import net.syreno.orm.StuLeave;
import net.syreno.overwrite.DynamicListView;
import net.syreno.school.adapter.QjxsCxAdapter;
import net.syreno.util.QwyUtil;

/**
 * 某班，审批中、已审批的学生，哪一天，哪个个部门的请假统计。
 * 
 */
public class QjxsTjClassDetailActivity extends PublicTopActivity implements
		View.OnClickListener, DynamicListView.DynamicListViewListener {
	private static final String TAG = "QjxsTjClassDetailActivity";
	/**
	 * Extra keys read in onCreate. SEARCH_DATE is required; the others may be null and are passed
	 * to the service as filters. CLASS_NAME only sets the title.
	 */
	public static final String SEARCH_DATE = "search_date";
	public static final String CLASS_NAME = "class_name";
	public static final String DIVISION_ID = "division_id";
	public static final String GRADE_ID = "grade_id";
	public static final String CLASS_ID = "class_id";
	public static final String STATUS = "status";

	private DynamicListView listView;
	private List<StuLeave> stuLeaveList;
	private QjxsCxAdapter adapter;
	private ImageView imgRefresh;// 刷新
	private RelativeLayout rlRefresh;// 刷新布局
	private RefreshImage refresh;// 刷新方法
	/**
	 * 1-based page. It is incremented before each load-more and decremented, never below 1, after
	 * a failed load, so a retry asks for the same page again. It is reset to 1 on a date change.
	 */
	private int servicesCurrentPage = 1;// 当前从服务器获取第几页的数据
	private int pageSize = 10;// 每页数量
	private String mSearchDate;// 传入的参数
	private String mClassName;
	private String mDivisionId;
	private String mGradeId;
	private String mClassId;
	private String mStatus;

	private HandlerThread handlerThread;
	private Handler subThreadHandler;
	@SuppressLint("HandlerLeak")
	private Handler handler;
	private Runnable runnableGetServerNewestQjxs;// 获取服务器最新的请假记录
	/**
	 * Written on the main thread and read on the worker, hence volatile. Each result carries, in
	 * arg1, the value read when its fetch started.
	 */
	private volatile int requestGeneration;// 日期改变时递增，旧日期的结果不再处理

	private TextView tvCurrDate;
	private ImageView ivSelectDate;// 选择日期

	private int listViewId = R.id.dynamic_listview;
	private int imgRefreshId = R.id.refresh_img;
	private int rlRefreshId = R.id.refresh_layout;
	private int tvCurrDateId = R.id.tv_curr_date;
	private int ivSelectDateId = R.id.iv_select_date;

	public QjxsTjClassDetailActivity() {
		super();
		stuLeaveList = new ArrayList<StuLeave>();
		handlerThread = new HandlerThread("QjxsActivity");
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
		runnableGetServerNewestQjxs = new Runnable() {

			@Override
			public void run() {
				Log.i(TAG, "进入runnableGetServerNewestQjxs线程");
				// Read before the service call, so the result stays tied to the date it was
				// requested for even if the date changes mid-call. Page, filters and date are read
				// when the runnable runs, not when it is posted.
				int generation = requestGeneration;
				try {
					Map<String, Object> values = QjxsDataManager.getNewestQjxsByDate(
							servicesCurrentPage, pageSize, mDivisionId, mGradeId,
							mClassId, mSearchDate, mStatus, "yes");
					values.put(MyData.MSG_TYPE, "runnableGetServerNewestQjxs");// 消息类型
					// 封装返回的数据 返回不一定有数据
					List<StuLeave> tempList = new ArrayList<StuLeave>();
					String end = "" + values.get("end");
					if ("ok".equals(end)) {
						String data = "" + values.get("data");
						List<StuLeave> resultList = QwyUtil.createGson()
								.fromJson(data,
										new TypeToken<List<StuLeave>>() {
										}.getType());
						if (!QwyUtil.isNullAndEmpty(resultList)) {
							tempList.addAll(resultList);
						}
					}
					Message msg = QwyUtil.mapParseToMessage(values);
					msg.obj = tempList;
					msg.arg1 = generation;
					handler.sendMessage(msg);
				} catch (Exception e) {
					Log.e(TAG, "runnableGetServerNewestQjxs----出错", e);
					// The error message also carries the generation, so a stale failure is dropped
					// instead of being toasted.
					handler.obtainMessage(-1, generation, 0).sendToTarget();
				}
			}
		};
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initWidget();
		initListener();
		Bundle bundle = getIntent().getExtras();
		String searchDate = bundle.getString(SEARCH_DATE);
		String className = bundle.getString(CLASS_NAME);
		String divisionId = bundle.getString(DIVISION_ID);
		String gradeId = bundle.getString(GRADE_ID);
		String classId = bundle.getString(CLASS_ID);
		String status = bundle.getString(STATUS);
		// A missing date is reported and the activity is finished.
		if (QwyUtil.isNullString(searchDate)) {
			MyToast.showMyToast(this, "统计日期为空");
			finish();
			return;
		} else {
			mSearchDate = searchDate;
			mClassName = className;
			mDivisionId = divisionId;
			mGradeId = gradeId;
			mClassId = classId;
			mStatus = status;
		}

		adapter = new QjxsCxAdapter(QjxsTjClassDetailActivity.this,
				stuLeaveList,false);
		listView.setAdapter(adapter);

		if (!QwyUtil.isNullString(className)) {
			txtTopTitle.setText(mClassName);
		} else {
			txtTopTitle.setText("请假记录");
		}
		tvCurrDate.setText(QwyUtil.dateFormatChinese(mSearchDate));
		// The animation started here is stopped in dealResult when a result for the current
		// generation arrives.
		refresh.startFresh();
		subThreadHandler.post(runnableGetServerNewestQjxs);
	}

	private void initWidget() {
		listView = (DynamicListView) findViewById(listViewId);
		imgRefresh = (ImageView) findViewById(imgRefreshId);
		rlRefresh = (RelativeLayout) findViewById(rlRefreshId);
		tvCurrDate = (TextView) findViewById(tvCurrDateId);
		ivSelectDate = (ImageView) findViewById(ivSelectDateId);
		refresh = new RefreshImage(QjxsTjClassDetailActivity.this, imgRefresh,
				rlRefresh);
	}

	private void initListener() {
		ivSelectDate.setOnClickListener(this);
		listView.setDoMoreWhenBottom(false);
		listView.setOnMoreListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				StuLeave clickRecord = stuLeaveList.get((int) id);
				Intent intent = new Intent(QjxsTjClassDetailActivity.this,
						QjxsDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("choose_record", clickRecord);
				intent.putExtras(bundle);
				// Request code 1 is not acted on by onActivityResult, which handles only code 2.
				startActivityForResult(intent, 1);
			}
		});
	}

	@Override
	public boolean onRefreshOrMore(DynamicListView dynamicListView,
			boolean isRefresh) {
		// Only load-more is handled. A refresh call just returns false.
		if (!isRefresh) {// 加载更多
			synchronized (stuLeaveList.toString()) {
				// The page advances before posting, so the runnable reads the new value. Example:
				// after page 2, load-more sets 3. If page 3 fails, dealResult steps back to 2, and
				// the next load-more asks for 3 again.
				servicesCurrentPage++;
				Log.i("dev", "获取服务器数据,servicesCurrentPage:" + servicesCurrentPage);
				subThreadHandler.post(runnableGetServerNewestQjxs);
			}
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == ivSelectDateId) {// 选择查询日期
			Intent intent = new Intent(this, ChooseDateActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("initDate", mSearchDate);// 开始日期
			intent.putExtras(bundle);
			// Request code 2 is the only code onActivityResult acts on.
			startActivityForResult(intent, 2);
		}
		super.onClick(v);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK && requestCode == 2) {
			// 如果所选择的日期有改变
			String newSelectDate = data.getStringExtra("date");
			if (!QwyUtil.isNullString(newSelectDate)
					&& !mSearchDate.equals(newSelectDate)) {
				mSearchDate = newSelectDate;
				tvCurrDate.setText(QwyUtil.dateFormatChinese(newSelectDate));
				// The order matters. The generation bump makes any in-flight result stale,
				// removeCallbacks drops a fetch not yet started, and the list and page are reset
				// before the new post. Example: a fetch started at generation 0 finishes after the
				// user picks a date. Its arg1 of 0 no longer equals 1, so its rows are not added
				// to the fresh list.
				requestGeneration++;
				subThreadHandler.removeCallbacks(runnableGetServerNewestQjxs);
				stuLeaveList.clear();
				adapter.notifyDataSetChanged();
				// 新日期从第一页开始获取
				servicesCurrentPage = 1;
				refresh.startFresh();
				subThreadHandler.post(runnableGetServerNewestQjxs);

			}
		}
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.public_head_and_listview_and_date;
	}

	@SuppressWarnings("unchecked")
	private void dealResult(Message msg) {
		try {
			// Stale results return before any toast, page change or UI update, so the newer
			// request's animation keeps running.
			if (msg.arg1 != requestGeneration) {
				return;
			}
			Bundle bn = msg.getData();
			if (msg.what == -1) {// 出错
				MyToast.showMyToast(QjxsTjClassDetailActivity.this,
						"查询出现异常，请重新尝试");
				// Undoes the page advance made by load-more so the failed page is asked for again.
				// Page 1 stays 1.
				if (servicesCurrentPage > 1) {
					servicesCurrentPage--;
				}
				refresh.shutdownScheduledExecutorService();
				listView.doneMore();
			} else {
				String type = bn.getString(MyData.MSG_TYPE);
				String end = bn.getString("end");
				String message = bn.getString("message");
				if ("runnableGetServerNewestQjxs".equals(type)) {// 获取最新请假记录
					if ("ok".equals(end)) {
						List<StuLeave> stuLeaves = (List<StuLeave>) msg.obj;
						if (!QwyUtil.isNullAndEmpty(stuLeaves)) {
							// Rows are appended, never replaced. The list is cleared only on a
							// date change.
							stuLeaveList.addAll(stuLeaves);
							adapter.notifyDataSetChanged();
						}
					} else if ("noData".equals(end)) {// 没数据
						// The text depends on earlier loads: an empty list means there are no
						// records at all, otherwise paging has gone past the last page.
						if (QwyUtil.isNullAndEmpty(stuLeaveList)) {
							MyToast.showMyToast(
									QjxsTjClassDetailActivity.this, "暂无数据");
						} else {
							MyToast.showMyToast(
									QjxsTjClassDetailActivity.this, "无更多数据");
						}
					} else {
						MyToast.showMyToast(QjxsTjClassDetailActivity.this,
								message);
						if (servicesCurrentPage > 1) {
							servicesCurrentPage--;
						}
					}
					refresh.shutdownScheduledExecutorService();
					listView.doneMore();
				}
				// Runs for every current-generation result that is not an error, whatever its
				// type. It stops the animation once any rows are shown.
				if (!QwyUtil.isNullAndEmpty(stuLeaveList)) {
					refresh.shutdownScheduledExecutorService();
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "dealResult----出错", e);
			MyToast.showMyToast(QjxsTjClassDetailActivity.this, "查询出现异常，请重新尝试");
			refresh.shutdownScheduledExecutorService();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Removes only fetches still queued. One already running completes, and its message is
		// handled as usual.
		subThreadHandler.removeCallbacks(runnableGetServerNewestQjxs);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Quitting drops any queued fetch, and the thread ends after the message it is handling.
		handlerThread.quit();
	}

}

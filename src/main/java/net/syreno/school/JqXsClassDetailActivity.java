/*
 * Shows one day's bedtime records for a chosen group in a paged list, fetching each page on a
 * background HandlerThread and handing the result to a main-thread Handler. onCreate reads a
 * statistics parameter, a display type and a status from the intent, then posts the fetch
 * runnable. Reaching the bottom of the list raises servicesCurrentPage and posts the same runnable
 * again. Picking a new date clears the list and restarts at page one. Every reply carries the date
 * it was asked for, so dealResult can drop replies for a date no longer selected, and a tapped
 * row's note is updated from what the detail screen returns.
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
import net.syreno.dataManager.JqXsDataManager;
import net.syreno.leader.R;
import net.syreno.orm.JqDetails;
import net.syreno.orm.JqStatisticalParameter;
import net.syreno.overwrite.DynamicListView;
import net.syreno.school.adapter.JqXsClassDetailAdapter;
import net.syreno.util.QwyUtil;

/**
 * 班级就寝详情
 */
public class JqXsClassDetailActivity extends PublicTopActivity implements DynamicListView.DynamicListViewListener {

    private static final String TAG = "JqXsClassDetailActivity";
	public static final String PARAMETER="parameter";
	public static final String SHOW_TYPE="showType";
	public static final String STATUS="status";
	/**
	 * Extra name under which the tapped record is sent; JqXsDetailActivity reads the same name
	 * "JqDetails".
	 */
	private static final String CHOOSE_RECORD = "JqDetails";
	/** 统计参数 */
	private JqStatisticalParameter parameter;
	/** 显示类型 */
	private String showType;
	/** 状态 */
	private String status;
	/** 查询日期 */
	private String  mSearchDate;
	private DynamicListView listView;
	private ImageView imgRefresh;
	private RelativeLayout rlRefresh;
	private RefreshImage refresh;
	/** 当前日期 */
	private TextView tvCurrDate;
	private ImageView ivSelectDate;
	private JqXsClassDetailAdapter adapter;
	/** 内存数据源 */
	private List<JqDetails> jqxsList = new ArrayList<JqDetails>();
	/** 服务器端显示记录的当前页,默认为第一页 */
	private int servicesCurrentPage = 1;
	/**
	 * Sent with servicesCurrentPage on each request, so each reply holds at most this many rows.
	 */
	private int pageSize = 10;
	/**
	 * Field initializers and the instance block run in textual order, so the thread is started
	 * before subThreadHandler calls getLooper; if the order were swapped, getLooper would return
	 * null for the unstarted thread and the Handler constructor would fail.
	 */
	private HandlerThread handlerThread = new HandlerThread(TAG);
	{
		handlerThread.start();
	}
	/**
	 * Bound to the worker looper, so runnableGetServerNewestJqxs runs off the UI thread.
	 */
	private Handler subThreadHandler = new Handler(handlerThread.getLooper()) {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
			} catch (Exception e) {
				Log.e(TAG, "subThreadHandler----出错", e);
			}
		}
	};
	
	@Override
	protected int getLayoutResId() {
		return R.layout.public_head_and_listview_and_date;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initWidget();
		initListener();
		Bundle bundle=getIntent().getExtras();
		// The checks below close the screen if the parameter, the show type or the parameter's
		// date is empty.
		parameter=(JqStatisticalParameter) bundle.getSerializable(PARAMETER);
		showType=bundle.getString(SHOW_TYPE);
		status=bundle.getString(STATUS);
		String title=bundle.getString("title");
		if (QwyUtil.isNullAndEmpty(parameter)) {
			MyToast.showMyToast(JqXsClassDetailActivity.this, "传递参数为空");
			finish();
			return;
		}
		// The title extra overwrites strName, so the top title is that extra, or "就寝记录" when it is
		// empty.
		parameter.setStrName(title);
		if (QwyUtil.isNullAndEmpty(showType)) {
			MyToast.showMyToast(JqXsClassDetailActivity.this, "显示类型为空");
			finish();
			return;
		}
		if (QwyUtil.isNullString(parameter.getData())) {
			MyToast.showMyToast(JqXsClassDetailActivity.this, "统计日期为空");
			finish();
			return;
		}else {
			// Seeds mSearchDate, which every fetch reads and the date chooser later replaces.
			mSearchDate=parameter.getData();
		}
		
		// The adapter is given jqxsList itself, so addAll or clear on it followed by
		// notifyDataSetChanged updates the list.
		adapter=new JqXsClassDetailAdapter(JqXsClassDetailActivity.this, jqxsList, showType);
		
		listView.setAdapter(adapter);
		if(!QwyUtil.isNullString(parameter.getStrName())){
			txtTopTitle.setText(parameter.getStrName());
		}else{
			txtTopTitle.setText("就寝记录");
		}
		tvCurrDate.setText(QwyUtil.dateFormatChinese(mSearchDate));
		// 显示刷新的图标
		refresh.startFresh();
		// 开启子线程，从服务器查询就寝详情
		subThreadHandler.post(runnableGetServerNewestJqxs);
		
	}

	private int listViewId = R.id.dynamic_listview;
	private int imgRefreshId = R.id.refresh_img;
	private int rlRefreshId = R.id.refresh_layout;
	private int tvCurrDateId = R.id.tv_curr_date;
	private int ivSelectDateId = R.id.iv_select_date;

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
		listView.setDoMoreWhenBottom(false);
		listView.setOnMoreListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row index comes from id, not position, and is sent as "item" so the detail
				// screen can hand it back; request code 1 selects the note branch in
				// onActivityResult.
				JqDetails clickRecord = jqxsList.get((int) id);
				Intent intent = new Intent(JqXsClassDetailActivity.this, JqXsDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("item", (int)id);
				bundle.putSerializable(CHOOSE_RECORD, clickRecord);
				Log.i("ys", "position==============================" + position);
				intent.putExtras(bundle);
				startActivityForResult(intent, 1);
			}
		});
	}

	@Override
	public boolean onRefreshOrMore(DynamicListView dynamicListView,
			boolean isRefresh) {
		// Only the load-more direction fetches; a refresh does nothing, and false is returned
		// either way.
		if (!isRefresh) {
			// 上拉加载更多
			synchronized (jqxsList.toString()) {
				// The page moves forward before the post; on failure dealResult steps it back,
				// e.g. a failed page-2 request returns it to 1, so the next load-more asks for
				// page 2 again.
				servicesCurrentPage++;
				Log.i("zwq", "获取服务器数据,servicesCurrentPage:"
						+ servicesCurrentPage);
				subThreadHandler.post(runnableGetServerNewestJqxs);
			}
		}
		return false;
	}

	/**
	 * 开启线程，从服务器查询就寝详情
	 */
	private Runnable runnableGetServerNewestJqxs = new Runnable() {

		@Override
		public void run() {
			Log.i(TAG, "进入runnableGetServerNewestJqxs线程");
			// The date is read once, so the request and the date tag on the reply agree even if
			// the user picks another date meanwhile.
			String searchDate = mSearchDate;
			try {
				// The same date is both start and end, so one day is queried.
				Map<String,Object> values=JqXsDataManager.getJQDetails(searchDate, searchDate, parameter.getDivisionId(), parameter.getYesrId(), parameter.getClassId(), parameter.getHostelId(), parameter.getFloorId(), parameter.getRoomId(), status, "2", servicesCurrentPage, pageSize);
				// dealResult handles only replies carrying this type tag.
				values.put(MyData.MSG_TYPE, "runnableGetServerNewestJqxs");
				List<JqDetails> tempList = new ArrayList<JqDetails>();
				// Concatenating with "" turns a missing key into the text "null" instead of
				// throwing.
				String end ="" + values.get("end");
				if ("ok".equals(end)) {
					String data = "" + values.get("data");
					List<JqDetails>  resultList = QwyUtil.createGson().fromJson(data, new TypeToken<List<JqDetails>>() {
					}.getType());
					if (!QwyUtil.isNullAndEmpty(resultList)) {
						tempList.addAll(resultList);
					}
				}
				
				// The map becomes the message's Bundle, from which dealResult reads "end" and
				// "message"; the parsed rows ride in msg.obj.
				Message msg = QwyUtil.mapParseToMessage(values);
				msg.obj = tempList;
				msg.getData().putString("searchDate", searchDate);
				handler.sendMessage(msg);
			} catch (Exception e) {
				Log.e(TAG, "runnableGetServerNewestJqxs----出错", e);
				// what -1 marks a failure; it is still tagged with the date so failures for an old
				// date are dropped too.
				Message errMsg = handler.obtainMessage(-1);
				errMsg.getData().putString("searchDate", searchDate);
				handler.sendMessage(errMsg);
			}
		}
	};
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				dealResult(msg);
			} catch (Exception e) {
				Log.e(TAG, "handler----出错", e);
			}
		}
	};
	
	@Override
	public void onClick(View v) {
		try {
			int id = v.getId();
			// Request code 2 opens the date chooser, preset to the current date via "initDate".
			if (id == ivSelectDateId) { 
				Intent intent = new Intent(this, ChooseDateActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("initDate", mSearchDate);
				intent.putExtras(bundle);
				startActivityForResult(intent, 2);
			}
			super.onClick(v);
		} catch (Exception e) {
			Log.e(TAG, "onClick---异常", e);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == 2) {
				String newSelectDate = data.getStringExtra("date");
				// An empty pick or the same date leaves everything as is and does not refetch.
				if (!QwyUtil.isNullString(newSelectDate) && !mSearchDate.equals(newSelectDate)) {
					mSearchDate = newSelectDate;
					tvCurrDate.setText(QwyUtil.dateFormatChinese(newSelectDate));
					// The list is emptied and the page reset to 1 before posting, so the new date
					// starts fresh; an in-flight reply for the old date fails the date check in
					// dealResult.
					jqxsList.clear();
					adapter.notifyDataSetChanged();
					// 显示刷新的图标
					refresh.startFresh();
					servicesCurrentPage = 1;
					// 开启线程，从服务器查询就寝详情
					subThreadHandler.post(runnableGetServerNewestJqxs);
				}
			}
			if (requestCode == 1) {// 就寝详情页
				// These keys match the ones JqXsDetailActivity.setResultToJqXsClassDetailActivity
				// sets; item falls back to 0 if absent.
				String note = data.getStringExtra("to_jqXsClassDetailActivity_note");
				int item = data.getIntExtra("to_jqXsClassDetailActivity_item", 0);
				Log.i(TAG, "item======" + item);
				Log.i(TAG, "note======" + note);
				jqxsList.get(item).setNote(note);
				
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	private void dealResult(Message msg) {
		try {
			Bundle bn = msg.getData();
			// When mSearchDate is null, no reply is dropped.
			if (mSearchDate != null && !mSearchDate.equals(bn.getString("searchDate"))) {
				// Results for a date no longer selected are dropped.
				return;
			}
			if (msg.what == -1) {
				// 出错
				MyToast.showMyToast(this, "查询出现异常，请重新尝试");
				// The page never goes below 1.
				if (servicesCurrentPage > 1) {
					servicesCurrentPage--;
				}
				// 关闭动画
				refresh.shutdownScheduledExecutorService();
				listView.doneMore();
			} else {
				String type = bn.getString(MyData.MSG_TYPE);
					// Read for every non-error reply, but only replies tagged
					// runnableGetServerNewestJqxs are acted on.
					String end = bn.getString("end");
					String message = bn.getString("message");
				if ("runnableGetServerNewestJqxs".equals(type)) {
					// 查询服务器最新的班级就寝详情
					
					if ("ok".equals(end)) {
						List<JqDetails> jqdetailList = (List<JqDetails>) msg.obj;
						if (!QwyUtil.isNullAndEmpty(jqdetailList)) {
							// Pages are appended, so each successful load-more grows the list by
							// up to pageSize rows.
							jqxsList.addAll(jqdetailList);
							adapter.notifyDataSetChanged();
						}
					} else if ("noData".equals(end)) {
						// 无数据
						if (QwyUtil.isNullAndEmpty(jqxsList)) {
							MyToast.showMyToast(this, "暂无数据");
						} else {
							MyToast.showMyToast(this, message);
						}
					} else {
						// 其他错误
						MyToast.showMyToast(this, message);
						if (servicesCurrentPage > 1) {
							servicesCurrentPage--;
						}
					}
					// 关闭动画
					refresh.shutdownScheduledExecutorService();
					listView.doneMore();
				}
				if (!QwyUtil.isNullAndEmpty(jqxsList)) {
					// 关闭动画
					refresh.shutdownScheduledExecutorService();
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "dealResult----出错", e);
			MyToast.showMyToast(this, "查询出现异常，请重新尝试");
			// 关闭动画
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
	    // 停止子线程的任务
	    subThreadHandler.removeCallbacks(runnableGetServerNewestJqxs);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the worker looper; messages still queued on it are discarded.
		handlerThread.quit();
	}


}

/*
 * Shows a paged, filterable list of student leave records fetched from a server. Four drop-down
 * menus (a division/grade/class tree, a date range, a duration band and an approval status) write
 * filter fields, and every selection calls refreshData, which clears the list and posts a fetch to
 * a background HandlerThread. The fetch snapshots the filter fields and the current page, parses
 * the JSON reply into StuLeave objects and hands them to the main-thread handler. The handler
 * discards any result whose query generation is stale, then appends the records and shows the
 * total. Menu contents come from a small thread pool, and the UI thread blocks until each lookup
 * returns.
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
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import net.syreno.common.MyData;
import net.syreno.common.MyToast;
import net.syreno.common.PublicTopActivity;
import net.syreno.common.RefreshImage;
import net.syreno.dataManager.GetGradeAndClassCallable;
import net.syreno.dataManager.QjxsDataManager;
import net.syreno.expandtabview.ExpandTabView;
import net.syreno.expandtabview.MultiMenuItem;
import net.syreno.expandtabview.ViewLeft;
import net.syreno.expandtabview.ViewMiddle;
import net.syreno.leader.R;
import net.syreno.orm.StuLeave;
import net.syreno.overwrite.DynamicListView;
import net.syreno.school.adapter.QjxsCxAdapter;
import net.syreno.sqlite.IndexSQLiteServer;
import net.syreno.util.MyLog;
import net.syreno.util.QwyUtil;

/**
 * The activity also acts as the grade/class source for the middle menu and as the load-more
 * listener of the record list.
 */
public class QjxsCxActivity extends PublicTopActivity implements ViewMiddle.LoadGradeClassListener,DynamicListView.DynamicListViewListener {
	private static final String TAG = "QjxsCxActivity";

	/**
	 * Drop-down panels in tab order: index 0 is the division tree, then date, duration and status;
	 * getPositon relies on this order.
	 */
	private ArrayList<View> mViewArray = new ArrayList<View>();
	/**
	 * Backing list shared with the adapter; it is cleared and refilled only on the main thread.
	 */
	private List<StuLeave> stuLeaves = new ArrayList<StuLeave>();
	
	private QjxsCxAdapter cxAdapter;
	
	/**
	 * Looper thread that runs runnableGetServerQjxs one request at a time; it is started in the
	 * constructor and quit in onDestroy.
	 */
	private HandlerThread handlerThread = new HandlerThread("QjxsActivity");
	
	private static final String[] itemsStatus = new String[] {"不限","审批中","已同意","已拒绝"};
	private static final String[] itemsDate = new String[] {"不限","1天以内","1周以内","1月以内","3月以内"};
	private static final String[] itemsDuration = new String[] {"不限","1天","1-3天","3-7天","7天以上"};
	
	private ViewLeft durationSingleMenu,statusSingleMenu;
	private ViewMiddle multiMenu;
	private ViewLeft dateSingleMenu;
	private ExpandTabView expandTabView;
	
	private int rlMenuTjId = R.id.rl_menu_tj;
	private int rlMenuCxId = R.id.rl_menu_cx;
	private int expandTabViewId = R.id.expandtab_view;
	private int lvSearchRecordsId = R.id.dynamic_listview;
	private int imgRefreshId = R.id.refresh_img;
	private int rlRefreshId = R.id.refresh_layout;
	private int tvRecordSumId = R.id.tv_record_sum;
	
	private RelativeLayout rlMenuTj,rlMenuCx,rlRefresh;
	private DynamicListView lvSearchRecords;
	private ImageView imgRefresh;
	private RefreshImage refresh;
	
	private TextView tvRecordSum;
	
	
	private IndexSQLiteServer indexSQLiteServer;
	
	//启动线程池
	private ExecutorService pool ;
	
	/**
	 * Current filters read by the fetch runnable on the background thread; a null value means the
	 * filter is unrestricted.
	 */
	private String mDivisionId,mGradeId,mClassId,mSpStatus,mDuration,mStartTime,
	mEndTime;
	
	/**
	 * These are the approval-status values sent as sp_status; SP_NOT keeps its quote characters
	 * and is passed verbatim.
	 */
	public static final String SP_NOT = "'0'",//审批中
			SP_AGREE = "agree",//已同意
			SP_DISAGREE = "disagree";// 已拒绝;
	
	
	//服务器上数据当前查看页
	private int servicesCurrentPage = 1;
	//服务器上每页数量
	private int pageSize = 10;
	
	//每次重新查询时递增，用于丢弃旧查询的结果
	private volatile int queryGeneration = 0;
	
	//需在handlerThread启动后创建，见构造方法
	private Handler subThreadHandler;
	
	/**
	 * Created during construction without an explicit Looper, so it binds to the thread that
	 * builds the activity and delivers dealResult there.
	 */
	@SuppressLint("HandlerLeak") 
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				dealResult(msg);
			} catch (Exception e) {
				Log.e(TAG, "handler----出错",e);
			}
		
		}
	
	};
	
	
	public QjxsCxActivity() {
		// The thread must be started before getLooper, since a HandlerThread that is not yet alive
		// has no looper to return.
		handlerThread.start();
		// This handler only serves as a queue for post and removeCallbacks; it does nothing with
		// messages itself.
		subThreadHandler = new Handler(handlerThread.getLooper()){
			@Override
			public void handleMessage(Message msg) {
				try {
					super.handleMessage(msg);
				} catch (Exception e) {
					Log.e(TAG, "subThreadHandler----出错",e);
				}
			}
		};
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.txtTopTitle.setText("请假统计");
		// The pool has to exist before initWidget, because building the division menu submits work
		// to it.
		pool = Executors.newFixedThreadPool(2);
		
		this.initWidget();
		this.initListener();
		
		tvRecordSum.setText("共0条");
	}
	
	@Override
	protected int getLayoutResId() {
		return R.layout.index_school_qjxs_cx;
	}

	private void initWidget() {
		rlMenuTj = (RelativeLayout) findViewById(rlMenuTjId);
		rlMenuCx = (RelativeLayout) findViewById(rlMenuCxId);

		lvSearchRecords = (DynamicListView) findViewById(lvSearchRecordsId);

		imgRefresh = (ImageView) findViewById(imgRefreshId);
		rlRefresh = (RelativeLayout) findViewById(rlRefreshId);
		refresh = new RefreshImage(QjxsCxActivity.this, imgRefresh,rlRefresh);
		tvRecordSum = (TextView) findViewById(tvRecordSumId);
		
		// This is created before getDivisionList runs, since the callable receives it to read
		// division data.
		indexSQLiteServer = new IndexSQLiteServer(QjxsCxActivity.this);
		
		// The adapter holds the same stuLeaves instance, so adding to or clearing that list
		// followed by notifyDataSetChanged updates the rows.
		cxAdapter = new QjxsCxAdapter(QjxsCxActivity.this, stuLeaves,true);
		lvSearchRecords.setAdapter(cxAdapter);
		

		expandTabView = (ExpandTabView) findViewById(expandTabViewId);

		dateSingleMenu = new ViewLeft(QjxsCxActivity.this, itemsDate);
		
		List<MultiMenuItem>divisionList = new ArrayList<MultiMenuItem>();
	
		// The call blocks on the pool; on failure it returns null and the menu is built with an
		// empty division list.
		List<MultiMenuItem> searchList = getDivisionList();
		if(!QwyUtil.isNullAndEmpty(searchList)){
			divisionList.addAll(searchList);
		}
		
		multiMenu = new ViewMiddle(QjxsCxActivity.this, divisionList,QjxsCxActivity.this);

		durationSingleMenu = new ViewLeft(QjxsCxActivity.this, itemsDuration);
		
		statusSingleMenu = new ViewLeft(QjxsCxActivity.this, itemsStatus);

		mViewArray.add(multiMenu);
		mViewArray.add(dateSingleMenu);
		mViewArray.add(durationSingleMenu);
		mViewArray.add(statusSingleMenu);

		ArrayList<String> mTextArray = new ArrayList<String>();
		mTextArray.add("分类");
		mTextArray.add("日期");
		mTextArray.add("时长");
		mTextArray.add("状态");

		// Titles and panels are paired by index, so both lists must keep the same order.
		expandTabView.setValue(mTextArray, mViewArray);
	}
	
	/**
	 * The callable is submitted with no division and no grade, which requests the top level of the
	 * tree; the UI thread waits on future.get().
	 */
	private List<MultiMenuItem> getDivisionList(){
		Future<?> future = pool.submit(new GetGradeAndClassCallable(null, null,indexSQLiteServer));
		try {
			@SuppressWarnings({ "unchecked" })
			List<MultiMenuItem> searchList = (LinkedList<MultiMenuItem>) future
					.get();
			return searchList;
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		return null;
	}

	private void initListener() {
		rlMenuTj.setOnClickListener(QjxsCxActivity.this);
		rlMenuCx.setOnClickListener(QjxsCxActivity.this);
		
		//不需要使用这个底部自动加载
		lvSearchRecords.setDoMoreWhenBottom(false);
		// Load-more is still driven through onRefreshOrMore, which reacts only when isRefresh is
		// false.
		lvSearchRecords.setOnMoreListener(QjxsCxActivity.this);
		lvSearchRecords.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The item id is used as an index into stuLeaves, so the adapter's ids must equal
				// list positions.
				StuLeave clickRecord = stuLeaves.get((int)id);
				Intent intent = new Intent(QjxsCxActivity.this,
						QjxsDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("choose_record", clickRecord);
				intent.putExtras(bundle);
				startActivityForResult(intent, 1);
				
			}
			
		});

		multiMenu.setOnSelectListener(new ViewMiddle.OnSelectListener(){
			@Override
			public void getValue(String firstId,String secondId,String thirdId) {
				// Closes the open panel before the new filter triggers a refresh.
				expandTabView.onPressBack();
				mDivisionId = firstId;
				mGradeId = secondId;
				mClassId = thirdId;
				refreshData();
			}
			
		});
		
		dateSingleMenu.setOnSelectListener(new ViewLeft.OnSelectListener() {
			@Override
			public void getValue(String distance, String showText) {
				// The tab title is updated before the filter fields change; the date fields are
				// set afterwards.
				onRefresh(dateSingleMenu, distance,showText);
				// The distance value is the index of the chosen item; for example, "2" ("1周以内")
				// sets the start to now minus 7 days and the end to now, both formatted with
				// fmDateTime.
				if("0".equals(distance)){
					mStartTime = null;
					mEndTime = null;
				}else if("1".equals(distance)){
					//1天以内
					mStartTime = QwyUtil.fmDateTime.format(QwyUtil.getTimeAddDay(new Date(), (long)-1));
					mEndTime = QwyUtil.fmDateTime.format(new Date());
				}else if("2".equals(distance)){
					//1周以内
					mStartTime = QwyUtil.fmDateTime.format(QwyUtil.getTimeAddDay(new Date(), (long)-7));
					mEndTime = QwyUtil.fmDateTime.format(new Date());
				}else if("3".equals(distance)){
					//1月以内，其实应该是28.29或30
					mStartTime = QwyUtil.fmDateTime.format(QwyUtil.getTimeAddDay(new Date(), (long)-30));
					mEndTime = QwyUtil.fmDateTime.format(new Date());
				}else if("4".equals(distance)){
					//3月以内，其实应是可能是87、88、89或90
					mStartTime = QwyUtil.fmDateTime.format(QwyUtil.getTimeAddDay(new Date(), (long)-90));
					mEndTime = QwyUtil.fmDateTime.format(new Date());
				}else if("5".equals(distance)){
					//1年以内
					mStartTime = QwyUtil.fmDateTime.format(QwyUtil.getTimeAddDay(new Date(), (long)-365));
					mEndTime = QwyUtil.fmDateTime.format(new Date());
				}
				refreshData();
			}
		});
		
		//1天,1-3天,3-7天,7天以上
		durationSingleMenu.setOnSelectListener(new ViewLeft.OnSelectListener() {
			@Override
			public void getValue(String distance, String showText) {
				// Codes sent to the server are the menu index minus one; for example, picking
				// "3-7天" (index 3) sends duration "2".
				onRefresh(durationSingleMenu, distance,showText);
				if("0".equals(distance)){
					mDuration = null;
				}else if("1".equals(distance)){
					//1天
					mDuration = "0";
				}else if("2".equals(distance)){
					//1-3天
					mDuration = "1";
				}else if("3".equals(distance)){
					//3-7天
					mDuration = "2";
				}else if("4".equals(distance)){
					//7天以上
					mDuration = "3";
				}
				refreshData();
			}
		});
		
		statusSingleMenu.setOnSelectListener(new ViewLeft.OnSelectListener() {
			@Override
			public void getValue(String distance, String showText) {
				// Index 0 ("不限") clears the status so that sp_status goes out as null.
				onRefresh(statusSingleMenu, distance,showText);
				
				if("0".equals(distance)){
					mSpStatus = null;
				}else if("1".equals(distance)){
					//审批中
					mSpStatus = SP_NOT;
				}else if("2".equals(distance)){
					//已同意
					mSpStatus = SP_AGREE;
				}else if("3".equals(distance)){
					//已拒绝
					mSpStatus = SP_DISAGREE;
				}
				refreshData();
			}
		});
	}
	/**
	 * 数据清除后，重新启动线程查询服务器
	 * */
	private void refreshData(){
		// This resets to a fresh first-page query; the order matters because the generation has to
		// change before the new post runs.
		tvRecordSum.setText("共0条");
		stuLeaves.clear();
		cxAdapter.notifyDataSetChanged();
		servicesCurrentPage = 1;
		// Raising the generation makes dealResult discard replies from any request already in
		// flight.
		queryGeneration++;
		// This removes only a fetch that is still queued; a fetch that is already running
		// finishes, but its result is then dropped as stale.
		subThreadHandler.removeCallbacks(runnableGetServerQjxs);
		
		refresh.startFresh();
		subThreadHandler.post(runnableGetServerQjxs);
	}
	
	/**
	 * Syncs the tab caption with the chosen item; views not found in mViewArray are ignored.
	 */
	private void onRefresh(View view, String distance,String showText) {
		
		expandTabView.onPressBack();
		int position = getPositon(view);
		if(position < 0){
			return;
		}
		//和原来的选中的不同，就重新设置，否则不设置
		if(!expandTabView.getTitle(position).equals(showText)){
			expandTabView.setTitle(showText, position);
		}
		
	}

	/**
	 * Matches by reference identity and returns -1 when the view is not one of the panels.
	 */
	private int getPositon(View tView) {
		for (int i = 0; i < mViewArray.size(); i++) {
			if (mViewArray.get(i) == tView) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public void onBackPressed() {
		// The activity finishes only when onPressBack returns false; otherwise the press is used
		// up by collapsing the panel.
		if (!expandTabView.onPressBack()) {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		
		int id = v.getId();
		// Switching to the statistics screen finishes this one; super.onClick still runs for every
		// click afterwards.
		if (id ==  rlMenuTjId) {
			startActivity(new Intent(QjxsCxActivity.this, QjxsTjActivity.class));
			overridePendingTransition(R.anim.tran_previous_in,R.anim.tran_previous_out);
			finish();
		} 
		
		super.onClick(v);
	}

	/**
	 * Blocks the caller until the pool returns the grades for the division; on interruption or
	 * failure it logs and returns null.
	 */
	@Override
	public LinkedList<MultiMenuItem> getGradesByDivision(String divisionId) {
		Future<?> future = pool.submit(new GetGradeAndClassCallable(divisionId, null,indexSQLiteServer));
		try {
			@SuppressWarnings({ "unchecked" })
			LinkedList<MultiMenuItem> gradeList = (LinkedList<MultiMenuItem>) future
					.get();
			return gradeList;
		} catch (InterruptedException e) {
			e.getLocalizedMessage();
			Log.e(TAG, e.getMessage(), e);
			MyLog.e(TAG, e.getMessage(), e);
		} catch (ExecutionException e) {
			e.getLocalizedMessage();
			Log.e(TAG, e.getMessage(), e);
			MyLog.e(TAG, e.getMessage(), e);
		}
		return null;
	}

	/**
	 * Same blocking lookup as for grades, but narrowed by both the division and the grade, and it
	 * returns null on failure.
	 */
	@Override
	public LinkedList<MultiMenuItem> getClasssByDivisionAndGrade(
			String divisionId, String gradeId) {
		Future<?> future = pool.submit(new GetGradeAndClassCallable(divisionId,
				gradeId,indexSQLiteServer));
		try {
			@SuppressWarnings({ "unchecked" })
			LinkedList<MultiMenuItem> classList = (LinkedList<MultiMenuItem>) future
					.get();
			return classList;
		} catch (InterruptedException e) {
			e.getLocalizedMessage();
			Log.e(TAG, e.getMessage(), e);
			MyLog.e(TAG, e.getMessage(), e);
		} catch (ExecutionException e) {
			e.getLocalizedMessage();
			Log.e(TAG, e.getMessage(), e);
			MyLog.e(TAG, e.getMessage(), e);
		}
		return null;
	}
	
	
	
	/**
	 * 加载更多，这里的isRefresh相当于isMore，不做修改
	 * */
	@Override
	public boolean onRefreshOrMore(DynamicListView dynamicListView,
			boolean isRefresh) {
		// Only the load-more case does anything here; the page number is raised first so that the
		// posted runnable reads the next page.
		if(!isRefresh){
			//这个时候是更多
			synchronized (stuLeaves.toString()) {
				servicesCurrentPage++;
				Log.i("zwq", "获取服务器数据,servicesCurrentPage:" + servicesCurrentPage);
				subThreadHandler.post(runnableGetServerQjxs);
			}
			
		}
		// Always returns false whatever the input, and results arrive later through dealResult.
		return false;
	}
	
	/**
	 * 处理消息
	 * */
	@SuppressWarnings("unchecked")
	private void dealResult(Message msg) {
		try {
			// arg1 carries the generation that was captured when the fetch started; a reply from
			// an older query is dropped without touching the list.
			if(msg.arg1 != queryGeneration){
				return;
			}
			Bundle bn = msg.getData();
			//-1异常
			if(msg.what == -1){
				MyToast.showMyToast(QjxsCxActivity.this, "查询出现异常，请重新尝试");
				// A failed load-more steps the page back, so the next attempt asks for the same
				// page again; for example, a failure on page 3 leaves page 2, and the next
				// load-more requests 3.
				if(servicesCurrentPage > 1){
					servicesCurrentPage--;
				}
				lvSearchRecords.doneMore();
				refresh.shutdownScheduledExecutorService();
			}else{
				String type = bn.getString(MyData.MSG_TYPE);
				String end = bn.getString("end");
				String message = bn.getString("message");
				if("runnableGetServerQjxs".equals(type)){
					if("ok".equals(end)){
						List<StuLeave> tempList = (List<StuLeave>)msg.obj;
						// Pages are appended, so the rows shown are every page fetched since the
						// last refreshData.
						if(!QwyUtil.isNullAndEmpty(tempList)){
							this.stuLeaves.addAll(tempList);
							cxAdapter.notifyDataSetChanged();
						}
						// The total comes from the server's allSum field rather than from the
						// number of rows loaded.
						String allSum = bn.getString("allSum");
						tvRecordSum.setText("共"+allSum+"条");
					}else if("noData".equals(end)){
						// An empty list means the first page had nothing, while a non-empty one
						// means later pages are exhausted.
						if(QwyUtil.isNullAndEmpty(stuLeaves)){
							MyToast.showMyToast(QjxsCxActivity.this, "暂无数据");
						}else{
							MyToast.showMyToast(QjxsCxActivity.this, "没有更多的记录");
						}
					}else{
						MyToast.showMyToast(QjxsCxActivity.this, message);
					}

					// Every completed reply of this type, whatever its end value, releases the
					// list's load-more state and stops the refresh animation.
					lvSearchRecords.doneMore();
					refresh.shutdownScheduledExecutorService();
				}
			}
			
		} catch (Exception e) {
			Log.e(TAG, "dealResult----出错",e);
			MyToast.showMyToast(QjxsCxActivity.this, "查询出现异常，请重新尝试");
			refresh.shutdownScheduledExecutorService();
		}
	}
	
	/**
	 * 获取请假基本信息
	 * */
	private Runnable runnableGetServerQjxs = new Runnable() {
		@Override
		public void run() {
			// The generation is captured before any network work, so a refreshData that runs
			// during the request makes this result stale.
			final int generation = queryGeneration;
			try {
				//URL网址
				String url = MyData.U_QJXS_SEARCH();
				//开始时间，String
				String start_date = mStartTime;
				//结束时间，String
				String end_date = mEndTime;
				String type = null;
				String query_all = null; 
				//院系id
				String division_id = mDivisionId; 
				//年级id
				String grade_id = mGradeId;
				//班级id
				String class_id = mClassId;
				//审批状态
				String sp_status = mSpStatus;
				//请假时长
				String duration = mDuration;
				String useStuStatus = "yes";
				//当前页
				int current_page = servicesCurrentPage;
				//每页数量
				int page_size = pageSize;
				
				// All filter values and the page are read at the start of the run; a filter
				// changed mid-request applies only to the next fetch.
				Map<String,Object> map = QjxsDataManager.getQjxs(url, current_page, page_size, start_date, end_date, type, query_all, division_id, grade_id, class_id, sp_status, duration, useStuStatus);
				
				//设置消息类型
				map.put(MyData.MSG_TYPE, "runnableGetServerQjxs");
				List<StuLeave> tempList = new ArrayList<StuLeave>();
				// The string concatenation turns a missing key into the text "null", which then
				// fails the "ok" test.
				String end = ""+map.get("end");
				if("ok".equals(end)){
					//查询到了
					String data = ""+map.get("data");
					// Gson parses the "data" JSON into StuLeave objects; a null or empty result
					// leaves tempList empty rather than null.
					List<StuLeave> resultList = 
							QwyUtil.createGson().fromJson(data, new TypeToken<List<StuLeave>>(){}.getType());
					if(!QwyUtil.isNullAndEmpty(resultList)){
						tempList.addAll(resultList);
					}
					
				}
				Message msg = QwyUtil.mapParseToMessage(map);
				msg.obj = tempList;
				// The generation is stamped onto the message so dealResult can compare it with
				// queryGeneration.
				msg.arg1 = generation;
				handler.sendMessage(msg);
			} catch (Exception e) {
				Log.e(TAG, "runnableGetServerQjxs----出错",e);
				// Any exception becomes what -1 carrying the same generation, which dealResult
				// shows as a generic error toast.
				handler.sendMessage(handler.obtainMessage(-1, generation, 0));
			} 
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The pool is shut down and the looper quit, so fetches that are still queued never run
		// once the activity is gone.
		if(pool != null){
			pool.shutdown();
		}
		handlerThread.quit();
	}
}

/*
 * Shows a paged dormitory-stay statistics list for a chosen date. A background HandlerThread runs
 * the fetch runnable, which asks LsXsDataManager for one page grouped by division or building. It
 * parses the "countAll" JSON and sends the map and parsed list to a main-thread handler, whose
 * dealResult appends or replaces rows and stops the loading indicators. Picking a date, pulling to
 * refresh and loading more each reset or advance currentPage before posting the same runnable. The
 * isFresh flag, set in doRefresh and cleared in dealResult, decides whether a successful page
 * replaces the list or is appended to it.
 */
package net.syreno.school;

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
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import net.syreno.choosedate.ChooseDateActivity;
import net.syreno.common.MyData;
import net.syreno.common.MyToast;
import net.syreno.common.PublicTopActivity;
import net.syreno.common.RefreshImage;
import net.syreno.dataManager.LsXsDataManager;
import net.syreno.leader.R;
import net.syreno.orm.LsStatisticalparameter;
import net.syreno.overwrite.DynamicListView;
import net.syreno.school.adapter.LsXsTjAdapter;
import net.syreno.util.QwyUtil;

/**
 * 留宿统计
 */
public class LsXsDormitoryTjActivity extends PublicTopActivity implements DynamicListView.DynamicListViewListener{

	private static final String TAG="LsXsDormitoryTjActivity";
	private LsXsTjAdapter adapter; 
	private DynamicListView listView;
	/**
	 * Empty until a date comes back from ChooseDateActivity; while it stays empty, load-more
	 * requests fetch further pages, and once a date is set they are refused.
	 */
	private String searchDate = "";

	private ImageView ivSelectDate;//选择日期的按钮
	private TextView  tvCurrDate;//当前选定的日期
	private List<LsStatisticalparameter> list = new ArrayList<LsStatisticalparameter>();
	/**
	 * Rows per request; currentPage is 1-based and goes back to 1 on a new date or a refresh.
	 */
	private Integer pageSize = 3;// 默认分页设置
	private Integer currentPage =1;
	
	private HandlerThread handlerThread = new HandlerThread("LsXsTjActivity");
	private Runnable runnableGetServerLsTj;
	private Handler subThreadHandler, handler;

	private int listViewId = R.id.dynamic_listview,
			imgRefreshId = R.id.refresh_img, rlRefreshId = R.id.refresh_layout,
			tvCurrDateId = R.id.tv_curr_date,ivSelectDateId=R.id.iv_select_date;

	private ImageView imgRefresh;
	private RelativeLayout rlRefresh;
	private RefreshImage refresh;

	/**
	 * Time in milliseconds of the last accepted refresh, starting at 0 so the first
	 * pull-to-refresh passes the throttle in doRefresh.
	 */
	AtomicLong runnableLong;

	{
		// The thread must be started before getLooper is called, otherwise the handler below would
		// have no looper to bind to.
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

		// Runs on handlerThread, so the network call stays off the UI thread; results reach the
		// views only through handler.
		runnableGetServerLsTj=new Runnable() {
	
			@Override
			public void run() {
				try {
					List<LsStatisticalparameter> resultList = new ArrayList<LsStatisticalparameter>();
					Map<String, Object> dataMap = null;
					
					// A config value of "0" groups the statistics by division; any other value,
					// including a missing one, groups by building.
					if("0".equals(MyData.displayConfigMap.get("就寝统计按年级查询"))){
						dataMap = LsXsDataManager.getLSTJ(searchDate,
								null, null, null, null, null, "3","division",pageSize,currentPage);
					}else{
						dataMap = LsXsDataManager.getLSTJ(searchDate,
								null, null, null, null, null, "3","building",pageSize,currentPage);
					}
					
					// This tag must match the string dealResult compares against, or the result is
					// ignored there.
					dataMap.put(MyData.MSG_TYPE, "runnableGetServerJqTj");
					String end = "" + dataMap.get("end");
					Gson gson = QwyUtil.createGson();
					// Only an "ok" result is parsed; for any other end value an empty list is sent
					// and dealResult reads the end and message fields instead.
					if ("ok".equals(end)) {
						String countAllData = "" + dataMap.get("countAll");
						resultList = gson
								.fromJson(
										countAllData,
										new TypeToken<List<LsStatisticalparameter>>() {
										}.getType());
					}
					Message msg = QwyUtil.mapParseToMessage(dataMap);
					msg.obj = resultList;
					handler.sendMessage(msg);

				} catch (Exception e) {
					Log.e(TAG, "runnableGetServerJqTj---异常", e);
					// what -1 is the failure signal dealResult checks first; this message carries
					// no bundle.
					handler.sendEmptyMessage(-1);
				}
			}
		};
		
		// Created with no looper argument, so it binds to the thread that constructs the activity,
		// the main thread, and may touch views.
		handler = new Handler() {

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
	
		runnableLong = new AtomicLong();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "留宿统计oncreate.......");
		initWidget();
		initListener();
		initView();
	}

	protected int getLayoutResId() {
		return R.layout.activity_ls_xs_dormitory_tj;
	}

	private void initView() {
		txtTopTitle.setText("留宿统计");
		tvCurrDate.setText(QwyUtil.fmDate1.format(new Date()));
		adapter = new LsXsTjAdapter(LsXsDormitoryTjActivity.this, list);
		listView.setAdapter(adapter);
		// The spinner started here is stopped in dealResult once a response arrives.
		refresh.startFresh();
		subThreadHandler.post(runnableGetServerLsTj);
	}

	private void initWidget() {
		listView = (DynamicListView) findViewById(listViewId);
		imgRefresh = (ImageView) findViewById(imgRefreshId);
		rlRefresh = (RelativeLayout) findViewById(rlRefreshId);
		tvCurrDate = (TextView) findViewById(tvCurrDateId);
	    ivSelectDate = (ImageView) findViewById(ivSelectDateId);
		refresh = new RefreshImage(LsXsDormitoryTjActivity.this, imgRefresh, rlRefresh);
	}

	private void initListener() {
		ivSelectDate.setOnClickListener(this);
		listView.setDoMoreWhenBottom(false);
		listView.setOnMoreListener(this);
		listView.setOnRefreshListener(this);
	}

	
	@Override
	public void onClick(View v) {
		if (v.getId() == ivSelectDateId) {//选择日期查询留宿
			Intent intent=new Intent(LsXsDormitoryTjActivity.this,ChooseDateActivity.class);
			Bundle bundle=new Bundle();
			bundle.putString("initDate", searchDate);
			intent.putExtras(bundle);
			// Request code 1; onActivityResult does not check the request code and reacts to any
			// RESULT_OK result.
			startActivityForResult(intent, 1);
		}
		super.onClick(v);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==RESULT_OK){
			String newSelectDate=data.getStringExtra("date");
			// An empty or unchanged date means no new query, so the current list is kept.
			if(QwyUtil.isNullString(newSelectDate)||searchDate.equals(newSelectDate)){
				return;
			}
			searchDate=newSelectDate;
			tvCurrDate.setText(QwyUtil.dateFormatChinese(newSelectDate));
			// The list is emptied before the fetch because isFresh is false here, so the new
			// date's first page is appended rather than swapped in.
			list.clear();
			adapter.notifyDataSetChanged();
			refresh.startFresh();
			currentPage=1;
			subThreadHandler.post(runnableGetServerLsTj);
		}
	}

	private void dealResult(final Message msg) {
		Bundle bn = msg.getData();
		String type = "";
		// On failure both list footers and the spinner are reset and isFresh is cleared, so a
		// later load-more is no longer blocked.
		if (msg.what == -1) {
			MyToast.showMyToast(LsXsDormitoryTjActivity.this, "查询出现异常，请重新尝试");
			refresh.shutdownScheduledExecutorService();
			listView.doneMore();
			listView.doneRefresh();
			isFresh = false;
		} else {
			type = bn.getString(MyData.MSG_TYPE);
			String end = bn.getString("end");
			String message = bn.getString("message");

			if ("runnableGetServerJqTj".equals(type)) {
				List<LsStatisticalparameter> dataList = (List<LsStatisticalparameter>) msg.obj;
				if ("ok".equals(end)) {
					// An "ok" reply with an empty list leaves the rows untouched.
					if (!QwyUtil.isNullAndEmpty(dataList)) {
						if(isFresh){
							list.clear();
						}
						list.addAll(dataList);
						adapter.notifyDataSetChanged();
					}
					
				} else if ("noData".equals(end)) {
					// During a refresh, noData empties the backing list; the toast then says
					// "暂无数据" when nothing is left and "没有更多数据" when earlier pages remain.
					if(isFresh){
						list.clear();
					}
					if(QwyUtil.isNullAndEmpty(list)){
							MyToast.showMyToast(LsXsDormitoryTjActivity.this, "暂无数据");
					}else{
							MyToast.showMyToast(LsXsDormitoryTjActivity.this, "没有更多数据");
					}
					

				} else {
					MyToast.showMyToast(LsXsDormitoryTjActivity.this, message);
				}
				refresh.shutdownScheduledExecutorService();
				listView.doneMore();
				listView.doneRefresh();
			}

			// Outside the type check, so a non-empty list also stops the spinner for replies of
			// other types.
			if (!QwyUtil.isNullAndEmpty(list)) {
				refresh.shutdownScheduledExecutorService();
			}
			// The refresh-complete toast fires for any non-failure reply while a refresh is
			// pending, then clears the flag.
			if(isFresh){
				MyToast.showMyToast(LsXsDormitoryTjActivity.this, "刷新完成");
				isFresh = false;
			}
		}
	}

	boolean isFresh = false;
	/**
	 * Returns false on every path. Refresh goes through the throttle in doRefresh; load-more is
	 * dropped while a refresh is pending, so a page cannot be appended to a list that is about to
	 * be replaced.
	 */
	public boolean onRefreshOrMore(DynamicListView dynamicListView,
			boolean isRefresh) {
		try {
			if(isRefresh) {	//刷新	//第一页
				synchronized (list.toString()) {
					doRefresh();
				}
			} else {		//加载更多
				if(isFresh){
					listView.doneMore();
					return false;
				}
				isFresh = false;
				synchronized (list.toString()) {
					// Paging is only possible while no date has been chosen; after a date is
					// picked, each load-more ends with a toast.
					if(QwyUtil.isNullAndEmpty(searchDate)){
						currentPage = currentPage+1;
						Log.i(TAG,"获取服务器数据,currentPage:"+currentPage);
						subThreadHandler.post(runnableGetServerLsTj);
					}else{
						MyToast.showMyToast(LsXsDormitoryTjActivity.this, "没有更多数据...");
						listView.doneMore();
					}
					
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "刷新学生就寝", e);
		}
		return false;
	}
	/**
	 * Merges rows named "全部情况" that share the same getData value: the first such row is kept, and
	 * each later one has its six counts added into it and is removed through the iterator. The
	 * rate is recomputed from the summed counts; for example 38 of 40 plus 57 of 60 gives 95 of
	 * 100, a ratio of 0.95 written as "95.0%". A count that Integer.parseInt cannot read throws,
	 * and the catch ends the loop with earlier merges already applied.
	 */
	public  void isRepeatDate(List<LsStatisticalparameter> lst){
		Map<String,Object> map=new HashMap<String,Object>();
		try{
			Iterator<LsStatisticalparameter> iterator = lst.iterator();
			while(iterator.hasNext()){
				LsStatisticalparameter lsxslsGroup = iterator.next();
				if("全部情况".equals(lsxslsGroup.getStrName())){
					LsStatisticalparameter studentlsGroup = (LsStatisticalparameter) map.get(lsxslsGroup.getData());
					if(QwyUtil.isNullAndEmpty(studentlsGroup))map.put(lsxslsGroup.getData(), lsxslsGroup);
					else{
						int yjq =  Integer.parseInt(studentlsGroup.getYingJiuQin())+Integer.parseInt(lsxslsGroup.getYingJiuQin());
						int sjq =  Integer.parseInt(studentlsGroup.getShiJiuQin())+Integer.parseInt(lsxslsGroup.getShiJiuQin());
						int zcjq =  Integer.parseInt(studentlsGroup.getZcJiuQin())+Integer.parseInt(lsxslsGroup.getZcJiuQin());
						int chidao =  Integer.parseInt(studentlsGroup.getChiDao())+Integer.parseInt(lsxslsGroup.getChiDao());
						int weigui =  Integer.parseInt(studentlsGroup.getWeiGui())+Integer.parseInt(lsxslsGroup.getWeiGui());
						int gs =  Integer.parseInt(studentlsGroup.getGs())+Integer.parseInt(lsxslsGroup.getGs());
						studentlsGroup.setYingJiuQin(yjq+"");
						studentlsGroup.setShiJiuQin(sjq+"");
						studentlsGroup.setZcJiuQin(zcjq+"");
						studentlsGroup.setChiDao(chidao+"");
						studentlsGroup.setWeiGui(weigui+"");
						studentlsGroup.setGs(gs+"");
						// A zero due count would otherwise divide by zero, so the rate is fixed at
						// "0%".
						if(yjq==0){
							studentlsGroup.setJiuQinLv("0%");
						}else{
							double jiuqinLv = QwyUtil.calcNumber(sjq, yjq,"/").doubleValue();
							String jiuqinLvStr = QwyUtil.calcNumber(jiuqinLv,100,"*").doubleValue()+"%";
							studentlsGroup.setJiuQinLv(jiuqinLvStr);;
						}
						iterator.remove();
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	public void doRefresh() {
		// Refreshes closer together than MyData.urlTime milliseconds are refused with a toast and
		// the refresh header is closed.
		if (new Date().getTime() - runnableLong.longValue() >  MyData.urlTime) {
			// compareAndSet only succeeds if no other caller stored a newer time between the read
			// and the swap, so just one of two racing refreshes proceeds.
			if (runnableLong.compareAndSet(runnableLong.longValue(),
					new Date().getTime())) {
				
				isFresh = true;
				currentPage=1;
				subThreadHandler.post(runnableGetServerLsTj);
			} else {
				MyToast.showMyToast(LsXsDormitoryTjActivity.this, "操作频繁，请稍后再试！");
				listView.doneRefresh();
			}
		} else {
			MyToast.showMyToast(LsXsDormitoryTjActivity.this, "操作频繁，请稍后再试！");
			listView.doneRefresh();
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Drops a fetch that is queued but not yet started; a fetch already running still delivers
		// its result.
		subThreadHandler.removeCallbacks(runnableGetServerLsTj);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the background looper; anything still queued on subThreadHandler is discarded.
		handlerThread.quit();
	}
}

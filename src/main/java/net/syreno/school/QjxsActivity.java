/*
 * Student-leave home screen: a pull-to-refresh list whose single row holds three counts fetched by
 * QjxsDataManager.getNewestCount. A HandlerThread runs the fetch off the UI thread and hands
 * results back to a main-thread Handler, which swaps in the new row and then lets dealResult
 * refresh the adapter or show a toast. The shared list is changed on the main thread only. It
 * holds one null row while a fetch is pending. Pull-down refreshes are throttled by the timestamp
 * in runnableLong against urlTime.
 */
package net.syreno.school;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import net.syreno.common.MyData;
import net.syreno.common.MyToast;
import net.syreno.common.PublicTopActivity;
import net.syreno.common.RefreshImage;
import net.syreno.dataManager.QjxsDataManager;
import net.syreno.leader.R;
import net.syreno.orm.QjXs;
import net.syreno.overwrite.DynamicListView;
import net.syreno.school.adapter.QjxsShuJiMianAdapter;
import net.syreno.subject.SubjectUtil;
import net.syreno.util.QwyUtil;

/**
 * 请假学生模块，首页
 */
public class QjxsActivity extends PublicTopActivity implements DynamicListView.DynamicListViewListener {
	private DynamicListView  listView;    //列表
	private QjxsShuJiMianAdapter adapter;                   //列表适配器
	private List<QjXs> list  = new ArrayList<QjXs>();       //列表显示数据集合
	/**
	 * Started in the constructor and quit in onDestroy. Its single looper runs fetches one after
	 * another.
	 */
	private HandlerThread handlerThread = new HandlerThread("QjxsActivity");
	private Handler subThreadHandler;
	@SuppressLint("HandlerLeak")
	private Handler handler;
	
	private int listViewId = R.id.dynamic_listview;
	/** 刷新*/
	private int imgRefreshId = R.id.refresh_img;
	private int rlRefreshId = R.id.refresh_layout;
	private ImageView imgRefresh;
	private RelativeLayout rlRefresh;
	
	private RefreshImage refresh;
	private Runnable runnableGetNewestCount;
	boolean isFresh;
	/**
	 * Start time, in milliseconds, of the last pull-down fetch. It begins at 0, so the first pull
	 * always passes the interval check. Fetches started from onStart do not update it.
	 */
	AtomicLong runnableLong;//runnableGetNewestCount刷新时间
	//两次请求的最小时间间隔
	long urlTime;
	public QjxsActivity()
	{
		handlerThread.start();//开启子线程
		subThreadHandler = new Handler(handlerThread.getLooper()){
			@Override
			public void handleMessage(Message msg) {
				try{
					super.handleMessage(msg);
				
				}catch(Exception e)
				{
					Log.e(TAG,"subThreadHandler----出错",e);
				}
			}
		};
		
		// A Handler built without a Looper binds to the constructing thread, which is the main
		// thread for an activity. Posted runnables and dealResult therefore touch the list and
		// views on the UI thread.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				
				try{
					super.handleMessage(msg);
					dealResult(msg);
				}catch(Exception e)
				{
					Log.e(TAG,"handler----出错",e);
				}
			}
		};
		
		// Runs on the worker thread. On "ok" it builds one QjXs from the three sums. The ""+
		// concatenation turns a missing key into the text "null" rather than throwing.
		runnableGetNewestCount = new Runnable(){
			@Override
			public void run() {
				try{
					Map<String, Object> map = QjxsDataManager.getNewestCount();
					map.put(MyData.MSG_TYPE, "runnableGetNewestCount");
					if("ok".equals(map.get("end")))
					{
						String notCheckedSum  = ""+map.get("notCheckedSum");
						String agreeSum  = ""+map.get("agreeSum");
						String disagreeSum  = ""+map.get("disagreeSum");
						final QjXs qjXs = new QjXs();
						qjXs.setWspSum(notCheckedSum);
						qjXs.setYtySum(agreeSum);
						qjXs.setYjjSum(disagreeSum);
						// The list swap is posted before sendMessage below, and both are queued on
						// the same handler. The new row is therefore in place before dealResult
						// calls notifyDataSetChanged.
						handler.post(new Runnable(){
							@Override
							public void run() {
								list.clear();
								list.add(qjXs);
							}
						});
					}
					// The message is sent on both success and failure, so dealResult can toast the
					// server's message when end is not "ok".
					handler.sendMessage(QwyUtil.mapParseToMessage(map));
				}catch(Exception e)
				{
					Log.e(TAG,"runnableGetNewestCount---异常",e);
					// A what of -1 tells dealResult that the fetch threw.
					handler.sendEmptyMessage(-1);
				}
			}
					
		};
		isFresh = false;
		runnableLong = new AtomicLong();
		urlTime = MyData.urlTime;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		txtTopTitle.setText("请假学生");
		initWidget();
		initListener();
	}	
	
	@Override
	protected void onStart() {
		super.onStart();
		// The adapter used by hideNumber is created in initWidget during onCreate, which runs
		// before onStart.
		hideNumber();
		subThreadHandler.post(runnableGetNewestCount);	
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		handlerThread.quit();
	}
	
	private void hideNumber()
	{
		// A single null row is the pending state. It is used before the first result and while a
		// refresh runs.
		list.clear();
		list.add(null);
		adapter.notifyDataSetChanged();
	}

	/** 初始化控件*/
	private void initWidget() {
		
		listView = (DynamicListView) findViewById(listViewId);
		imgRefresh = (ImageView) findViewById(imgRefreshId);
		rlRefresh = (RelativeLayout) findViewById(rlRefreshId);
		refresh = new RefreshImage(this,imgRefresh,rlRefresh);
		// The list is seeded with the null row before the adapter is built, so the adapter never
		// sees an empty list.
		list.clear();
		list.add(null);
		adapter= new QjxsShuJiMianAdapter(this, list);
		listView.setAdapter(adapter);

	}

	/** 初始化监听事件*/
	private void initListener() {
		listView.setOnRefreshListener(this);
        // Automatic load-more at the bottom is off. A manual "more" still reaches onRefreshOrMore
        // with isRefresh false.
        listView.setDoMoreWhenBottom(false);
        listView.setOnMoreListener(this);
		
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}
	
	@Override
	protected int getLayoutResId() {
		return R.layout.public_head_and_listview;
	}
	
	/**
	 * Every outcome ends in the finally block, which closes the refresh indicator, including after
	 * fetches started from onStart.
	 */
	private void dealResult(Message msg)
	{
		try {
			Bundle bn = msg.getData();
			String end,message;
			if(msg.what==-1)//通信异常 
			{
				MyToast.showMyToast(QjxsActivity.this, "查询出现异常，请重新尝试");
			}else
			{
				message = bn.getString("message");
				end = bn.getString("end");
				if("ok".equals(end))
				{
						adapter.notifyDataSetChanged();
				}else
				{
					MyToast.showMyToast(QjxsActivity.this, message);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "dealResult----出错", e);
			MyToast.showMyToast(this, "查询出现异常，请重新尝试");
		}finally
		{
			SubjectUtil.closeTheRefresh(refresh, listView);
		}
	}

	@Override
	public boolean onRefreshOrMore(DynamicListView dynamicListView,boolean isRefresh) {
		if(isRefresh)
		{
			//下拉刷新
			try{
				isFresh = true;
				synchronized(list.toString())
				{
					// The current row is saved because hideNumber blanks it. A throttled pull puts
					// this row back instead of leaving the placeholder.
					QjXs qjxs = list.get(0);
					hideNumber();
					// Example: with urlTime at 2000 ms and the last start 1500 ms ago, the
					// difference is not greater than urlTime, so the old row is restored and a
					// toast is shown.
					if(new Date().getTime()-runnableLong.longValue()>urlTime)
					{
						// The compare uses the value just read. If another update changed
						// runnableLong in between, the set fails and the pull is treated as a
						// repeat.
						if (runnableLong.compareAndSet(runnableLong.longValue(),new Date().getTime()))
						{
							subThreadHandler.post(runnableGetNewestCount);//发起请求					
						}else
						{
							//重复
							MyToast.showMyToast(this, "操作频繁，请稍后再试！");
							list.clear();
							list.add(qjxs);
							adapter.notifyDataSetChanged();
							SubjectUtil.closeTheRefresh(refresh, listView);
						}
					}else
					{
						MyToast.showMyToast(this, "操作频繁，请稍后再试！");
						list.clear();
						list.add(qjxs);
						adapter.notifyDataSetChanged();
						SubjectUtil.closeTheRefresh(refresh, listView);
					}
				}
			}catch(Exception e)
			{
				Log.e(TAG, "刷新请假", e);
			}
		}else
		{
			//上拉加载
			refresh.shutdownScheduledExecutorService();//停止旋转
	        // Nothing more is loaded. The spinner is stopped and the list is told that loading has
	        // finished.
	        listView.doneMore();
		}
		// Returns false from every branch.
		return false;
	}	

}

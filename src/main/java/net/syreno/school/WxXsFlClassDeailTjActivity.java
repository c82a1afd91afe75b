/*
 * Shows one day's per-student detail rows in a paged list, plus a summary row of counts, for the
 * scope held in the JqStatisticalParameter passed in the Intent under "jqtj". onCreate shows a
 * progress dialog and posts runnableGetJqFlCount to a background HandlerThread. That runnable
 * calls WxXsDataManager.getWxDetail for the current page, parses the rows and the countAll summary
 * with Gson, and sends a Message to the main-thread handler, whose dealResult fills the summary
 * views, appends the rows and dismisses the dialog. A load-more event from the list raises
 * servicesCurrentPage and posts the same runnable again. Choosing a new date clears the list,
 * resets the page and bumps requestGeneration, so replies started for the old date are ignored.
 */
package net.syreno.school;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.syreno.choosedate.ChooseDateActivity;
import net.syreno.common.MyData;
import net.syreno.common.MyToast;
import net.syreno.common.PublicTopActivity;
import net.syreno.common.RefreshImage;
import net.syreno.dataManager.WxXsDataManager;
import net.syreno.leader.R;
import net.syreno.orm.JqDetails;
import net.syreno.orm.JqStatisticalParameter;
import net.syreno.overwrite.DynamicListView;
import net.syreno.school.adapter.WxXsClassDetailAdapter;
import net.syreno.school.adapter.WxXsFlListviemItemAdapter;
import net.syreno.util.QwyUtil;

public class WxXsFlClassDeailTjActivity extends PublicTopActivity implements
		DynamicListView.DynamicListViewListener {

	private static final String TAG = "WxXsFlClassDeailTjActivity";
	
	private TextView tvCurrDate; // 日期显示标签

	private ImageView ivSelectDate; // 日期选择按钮

	private DynamicListView lvKqCount; // 列表

	private ProgressDialog progressDialog;
	private ImageView imgRefresh;

	private RelativeLayout rlRefresh;

	private RefreshImage refresh;
	
	/** 统计数据***/
	public TextView nameTextView; //名字	
	public TextView jqxtTjDetail; //明细

	public TextView jqxsYjqTextView; //应就寝人数
	public TextView jqxsSTextView; //实就寝
	public TextView jqxsZcTextView; //正常
	public TextView jqxsCdTextView; //迟到
	public TextView jqxsWgTextView; //未归
	public TextView jqxsJqlTextView; //挂失

	public TextView jqxsJqlNameTextView; //挂失名称
	
	public LinearLayout jqxsYjqLinearLayout; 
	public LinearLayout jqxsSLinearLayout; 
	public LinearLayout jqxsZcLinearLayout; 
	public LinearLayout jqxsCdLinearLayout; 
	public LinearLayout jqxsWgLinearLayout; 
	public LinearLayout jqxsJqlLinearLayout; 
	
	public View rl_fl_cx_textView; //统计栏，有统计数据时显示，否则隐藏
	
	List<JqDetails> list = new ArrayList<JqDetails>();
	private WxXsClassDetailAdapter adapter;
	/**
	 * One-based page number sent with each request; the runnable reads it when it runs, not when
	 * it is posted, and dealResult steps it back after a failed request.
	 */
	private int servicesCurrentPage = 1;
	private int pageSize = 10 ;
	/**
	 * Written on the main thread and read on the background thread, hence volatile; each request
	 * copies it at start and returns it in Message.arg1.
	 */
	private volatile int requestGeneration;// 日期改变时递增，旧日期的结果不再处理
	private String searchDate;//查询的日期
	private JqStatisticalParameter parameter;
	/**
	 * Assigned by the background runnable before it sends its message, then read by dealResult on
	 * the main thread once that message arrives.
	 */
	private JqStatisticalParameter countAll;
	
	/**
	 * Field initializers and initializer blocks run in textual order, so the thread is started
	 * before subThreadHandler below calls getLooper(), which needs a started thread.
	 */
	private HandlerThread handlerThread = new HandlerThread("WxXsFlClassDeailTjActivity");
	{ handlerThread.start(); }//构造后台线程
	
	/**
	 * Posted Runnables are dispatched straight to their run method, not through handleMessage, so
	 * this try/catch does not cover runnableGetJqFlCount; that runnable catches its own
	 * exceptions.
	 */
	private Handler subThreadHandler = new Handler(handlerThread.getLooper()){
		@Override
		public void handleMessage(Message msg) {
			try{
				super.handleMessage(msg);
			}catch(Exception e){
				Log.e(TAG,"subThreadHandler----出错",e);
			}
		}
	};
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try{
				super.handleMessage(msg);
				dealResult(msg);
			}catch(Exception e){
				Log.e(TAG,"handler----出错",e);
			}
		}
	};
	
	private int tvCurrDateId = R.id.tv_curr_date;
	
	private int ivSelectDateId = R.id.iv_select_date;
	
	private int listViewId = R.id.dynamic_listview;

	private int imgRefreshId = R.id.refresh_img;
	
	private int rlRefreshId = R.id.refresh_layout;
	
	private int nameTextViewId = R.id.jqxs_tj_item_name; //名字
	
	private int jqxtTjDetailId = R.id.jqxs_tj_item_detail; //明细
	private int jqxsYjqTextViewId = R.id.jqxs_tj_item_yjq; //应就寝人数
	private int jqxsSTextViewId = R.id.jqxs_tj_item_s; //实就寝
	private int jqxsZcTextViewId = R.id.jqxs_tj_item_zc; //正常
	private int jqxsCdTextViewId = R.id.jqxs_tj_item_cd; //迟到
	private int jqxsWgTextViewId = R.id.jqxs_tj_item_wg; //未归
	private int jqxsJqlTextViewId = R.id.jqxs_tj_item_jql; //挂失
	
	private int jqxsJqlNameTextViewId = R.id.jqxs_tj_item_jql_name; //挂失名称

	private int jqxsYjqLinearLayoutId = R.id.jqxs_tj_item_yjq_linearLayout; //应就寝人数
	private int jqxsSLinearLayoutId = R.id.jqxs_tj_item_s_linearLayout; //实就寝
	private int jqxsZcLinearLayoutId = R.id.jqxs_tj_item_zc_linearLayout; //正常
	private int jqxsCdLinearLayoutId = R.id.jqxs_tj_item_cd_linearLayout; //迟到
	private int jqxsWgLinearLayoutId = R.id.jqxs_tj_item_wg_linearLayout; //未归
	private int jqxsJqlLinearLayoutId = R.id.jqxs_tj_item_jql_linearLayout; //挂失

	private int rl_fl_cx_textViewId = R.id.rl_fl_cx_textView; //有统计数据时显示，否则不显示。
	
	/**
	 * 页面初始化
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The "jqtj" extra is required; if it is absent, parameter is null and the next line
		// throws.
		parameter = (JqStatisticalParameter)getIntent().getSerializableExtra("jqtj");
		txtTopTitle.setText(parameter.getStrName());
		initWidget();
		initListener();
		jqxtTjDetail.setVisibility(View.GONE);
		jqxsJqlNameTextView.setText("挂失");
		// The same date is later sent as both the start and the end of the query range.
		searchDate = parameter.getData();
		tvCurrDate.setText(QwyUtil.dateFormatChinese(parameter.getData()));
		// Shown before the request is posted; dealResult dismisses it in its finally block.
		progressDialog = ProgressDialog.show(this, null, "正在查询，请稍候...");
		subThreadHandler.post(runnableGetJqFlCount);
	}

	/**
	 * 控件初始化
	 */
	private void initWidget() {

		tvCurrDate = (TextView) findViewById(tvCurrDateId);

		ivSelectDate = (ImageView) findViewById(ivSelectDateId);

		lvKqCount = (DynamicListView) findViewById(listViewId);
		imgRefresh = (ImageView) findViewById(imgRefreshId);
		rlRefresh = (RelativeLayout) findViewById(rlRefreshId);
		refresh = new RefreshImage(this, imgRefresh, rlRefresh);

		nameTextView = (TextView) findViewById(nameTextViewId);
		jqxtTjDetail = (TextView) findViewById(jqxtTjDetailId);
		
		jqxsYjqTextView = (TextView) findViewById(jqxsYjqTextViewId);
		jqxsSTextView = (TextView) findViewById(jqxsSTextViewId);
		jqxsZcTextView = (TextView) findViewById(jqxsZcTextViewId);
		jqxsCdTextView = (TextView) findViewById(jqxsCdTextViewId);
		jqxsWgTextView = (TextView) findViewById(jqxsWgTextViewId);
		jqxsJqlTextView = (TextView) findViewById(jqxsJqlTextViewId);
		
		jqxsJqlNameTextView = (TextView) findViewById(jqxsJqlNameTextViewId);
		
		jqxsYjqLinearLayout = (LinearLayout) findViewById(jqxsYjqLinearLayoutId);
		jqxsSLinearLayout = (LinearLayout) findViewById(jqxsSLinearLayoutId);
		jqxsZcLinearLayout = (LinearLayout) findViewById(jqxsZcLinearLayoutId);
		jqxsCdLinearLayout = (LinearLayout) findViewById(jqxsCdLinearLayoutId);
		jqxsWgLinearLayout = (LinearLayout) findViewById(jqxsWgLinearLayoutId);
		jqxsJqlLinearLayout = (LinearLayout) findViewById(jqxsJqlLinearLayoutId);
		
		rl_fl_cx_textView = findViewById(rl_fl_cx_textViewId);
		
		// The adapter is given this same list instance, so later clear and addAll calls followed
		// by notifyDataSetChanged update the rows on screen.
		adapter = new WxXsClassDetailAdapter(WxXsFlClassDeailTjActivity.this, list,"1");
		lvKqCount.setAdapter(adapter);
	} 

	/**
	 * 初始化监听器
	 */
	private void initListener() {
		
		// 选择日期
		ivSelectDate.setOnClickListener(this);
		
		lvKqCount.setDoMoreWhenBottom(false);
		lvKqCount.setOnMoreListener(this);
		
		lvKqCount.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// The row id, not the position, is used as the index into list and passed on as
				// "item"; onActivityResult with request code 1 reads an index back and edits that
				// entry.
				JqDetails clickRecord = list.get((int)id);
				Intent intent = new Intent(WxXsFlClassDeailTjActivity.this,WxXsDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("item", (int)id);
				bundle.putSerializable("JqDetails", clickRecord);
				intent.putExtras(bundle);
				startActivityForResult(intent, 1);
			}
		});
		
		// Only the name is copied here; parameter itself is read when a cell is clicked, so a date
		// set later through setData is seen by these listeners.
		final String nameStr = parameter.getStrName();
		
		// Each of the six summary cells opens the same detail call with its own label and "1",
		// then shows that label as a toast.
		jqxsYjqLinearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WxXsFlListviemItemAdapter.jqxtTjDetail(WxXsFlClassDeailTjActivity.this, parameter, nameStr, "应就寝人数", "1");
				MyToast.showMyToast(WxXsFlClassDeailTjActivity.this,"应就寝人数");
			}
		});
		
		jqxsSLinearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WxXsFlListviemItemAdapter.jqxtTjDetail(WxXsFlClassDeailTjActivity.this, parameter, nameStr, "实就寝人数", "1");
				MyToast.showMyToast(WxXsFlClassDeailTjActivity.this,"实就寝人数");
			}
		});
		
		jqxsZcLinearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WxXsFlListviemItemAdapter.jqxtTjDetail(WxXsFlClassDeailTjActivity.this, parameter, nameStr, "正常就寝人数", "1");
				MyToast.showMyToast(WxXsFlClassDeailTjActivity.this,"正常就寝人数");
			}
		});
		
		jqxsCdLinearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WxXsFlListviemItemAdapter.jqxtTjDetail(WxXsFlClassDeailTjActivity.this, parameter, nameStr, "迟到/请假/挂失", "1");
				MyToast.showMyToast(WxXsFlClassDeailTjActivity.this,"迟到/请假/挂失");
			}
		});
		
		jqxsWgLinearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WxXsFlListviemItemAdapter.jqxtTjDetail(WxXsFlClassDeailTjActivity.this, parameter, nameStr, "未归人数", "1");
				MyToast.showMyToast(WxXsFlClassDeailTjActivity.this,"未归人数");
			}
		});
		
		jqxsJqlLinearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WxXsFlListviemItemAdapter.jqxtTjDetail(WxXsFlClassDeailTjActivity.this, parameter, nameStr, "挂失", "1");
				MyToast.showMyToast(WxXsFlClassDeailTjActivity.this,"挂失");
			}
		});
		
	}

	/**
	 * 列表刷新或加载更多事件触发
	 */
	@Override
	public boolean onRefreshOrMore(DynamicListView dynamicListView,
			boolean isRefresh) {
		// Only load-more is handled; a refresh event does nothing and the method returns false
		// either way.
		if (!isRefresh) {// 上拉加载更多
			synchronized (list.toString()) {
				// The page is raised before posting so the runnable asks for the next page; if
				// that request fails, dealResult lowers it again.
				++servicesCurrentPage;
				Log.i("zwq", "获取服务器数据,servicesCurrentPage:" + servicesCurrentPage);
				subThreadHandler.post(runnableGetJqFlCount);
			}
		}
		return false;
	}

	/**
	 * 按钮点击事件
	 */
	@Override
	public void onClick(View v) {
		Intent intent = null;
		Bundle bundle = null;
		int id = v.getId();
		if (id == ivSelectDateId) {
			// 选择日期
			intent = new Intent(this, ChooseDateActivity.class);
			bundle = new Bundle();
			// The current date seeds the picker; its result comes back under request code 2.
			bundle.putString("initDate", searchDate);
			intent.putExtras(bundle);
			startActivityForResult(intent, 2);
		}
		// Runs for every click, including the date button after the picker is started.
		super.onClick(v);
	}

	/**
	 * 选择日期及明细页面的回调函数
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			// 选择日期后的回调
			if (requestCode == 2) {
				String newSelectDate = data.getStringExtra("date");
				// 如果日期改变则重新查询数据
				if (!QwyUtil.isNullString(newSelectDate) && !searchDate.equals(newSelectDate)) {
					searchDate = newSelectDate;
					parameter.setData(newSelectDate);
					tvCurrDate.setText(QwyUtil.dateFormatChinese(newSelectDate));
					// Reset order matters: rows are cleared, the page returns to 1 and the
					// generation rises before posting. A request already running still finishes,
					// but its reply carries the old generation and dealResult drops it;
					// removeCallbacks discards queued posts, such as a pending load-more, that
					// would otherwise run under the new generation.
					list.clear();
					adapter.notifyDataSetChanged();
					progressDialog = ProgressDialog.show(this, null, "正在查询，请稍候...");
					servicesCurrentPage = 1;
					requestGeneration++;
					subThreadHandler.removeCallbacks(runnableGetJqFlCount);
					subThreadHandler.post(runnableGetJqFlCount);
				}
			}
			
			// 明细页面返回后更新备注
			if (requestCode == 1) {
				String note = data.getStringExtra("to_jqXsClassDetailActivity_note");
				// With no index returned the default 0 is used, so the note lands on the first
				// row.
				int item = data.getIntExtra("to_jqXsClassDetailActivity_item", 0);
				Log.i(TAG,"item======" + item);
				Log.i(TAG,"note======" + note);
				list.get(item).setNote(note);
				adapter.notifyDataSetChanged();
			}
		}
	}

	
	/**
	 * 布局资源ID
	 */
	@Override
	protected int getLayoutResId() {
		return R.layout.index_school_wxxs_fl_class_detail;
	}
	
	@Override
	protected void onDestroy() {
		// Quitting stops the looper, so queued requests never run; one already inside run() still
		// finishes and sends its message.
		handlerThread.quit();
		super.onDestroy();
	}
	
	//查询未归明细及统计数据
	private Runnable runnableGetJqFlCount = new Runnable() {
		public void run() {
			// Captured before the network call, so the reply is tagged with the date generation it
			// was started under; for example, a request started at 0 whose reply arrives after a
			// date change to 1 is ignored.
			int generation = requestGeneration;
			try{
				// Rows for the same searchDate as start and end, at servicesCurrentPage, pageSize
				// rows per page.
				Map<String, Object> values = WxXsDataManager.getWxDetail(searchDate, searchDate, parameter.getDivisionId(), 
						parameter.getYesrId(), parameter.getClassId(), parameter.getHostelId(), 
						parameter.getFloorId(), parameter.getRoomId(), null, "2", servicesCurrentPage, pageSize,"4");
				values.put(MyData.MSG_TYPE, "runnableGetJqFlCount");
				
				List<JqDetails> tempList= new ArrayList<JqDetails>();
				// Concatenating with "" turns a missing key into the text "null", which does not
				// equal "ok", so no rows are parsed.
				String end = ""+values.get("end");
				if("ok".equals(end)){
					String data = ""+values.get("data");
					// The data value is parsed as a JSON array of JqDetails; a null or empty
					// result leaves tempList empty.
					List<JqDetails> resultList = QwyUtil.createGson().fromJson(data,new TypeToken<List<JqDetails>>() {}.getType());
					if(!QwyUtil.isNullAndEmpty(resultList)){
						tempList.addAll(resultList);
					}
				}
				
				
				Gson gson =  QwyUtil.createGson();
				String countAllStr = ""+values.get("countAll");
				// Gson returns null for the JSON text "null", which is what a missing countAll key
				// becomes, so the name is copied only when a summary exists.
				countAll = gson.fromJson(countAllStr, JqStatisticalParameter.class);
				if(countAll != null){
					countAll.setStrName(parameter.getStrName());
				}
				
				// The map's entries travel in the message Bundle (type, end, message) for
				// dealResult; the parsed rows go in obj and the generation in arg1.
				Message msg = QwyUtil.mapParseToMessage(values);
				msg.obj  = tempList ;
				msg.arg1 = generation;
				handler.sendMessage(msg);
			}catch(Exception e){
				Log.e(TAG,"runnableGetJqFlCount----出错",e);
				// what = -1 marks a failed request; the generation is still sent so a stale
				// failure is also ignored.
				handler.obtainMessage(-1, generation, 0).sendToTarget();
			}
		}
	};
	
	private void dealResult(Message msg) {
		try{
			// A reply from before the last date change returns here without touching the list or
			// the page.
			if(msg.arg1 != requestGeneration){
				return;
			}
			Bundle bn = msg.getData();
			if(msg.what==-1){
				MyToast.showMyToast(this, "查询出现异常，请重新尝试");
				// Undoes the increment from onRefreshOrMore, so the next load-more asks for the
				// same page again; page 1 is never lowered below 1.
				if(servicesCurrentPage > 1){
					servicesCurrentPage--;
				}
				lvKqCount.doneMore();
			}else{
				String type = bn.getString(MyData.MSG_TYPE);
				String end = bn.getString("end");
				String message  =  bn.getString("message");
				if("runnableGetJqFlCount".equals(type)) {
					// The summary bar is shown and filled when countAll holds data, and hidden
					// otherwise; it is refreshed with every reply, including load-more pages.
					if(!QwyUtil.isNullAndEmpty(countAll)){
						rl_fl_cx_textView.setVisibility(View.VISIBLE);		
						nameTextView.setText(countAll.getStrName());
						jqxsYjqTextView.setText(countAll.getYingJiuQin());
						jqxsSTextView.setText(countAll.getShiJiuQin());
						jqxsZcTextView.setText(countAll.getZcJiuQin());
						jqxsCdTextView.setText(countAll.getChiDao());
						jqxsWgTextView.setText(countAll.getWeiGui());
						jqxsJqlTextView.setText(countAll.getGs());
					}else{
						rl_fl_cx_textView.setVisibility(View.GONE);
					}
					
					// Rows are appended only when the server answered "ok"; otherwise its message
					// is shown as a toast and the list keeps its current rows.
					if("ok".equals(end)){
						@SuppressWarnings("unchecked")
						List<JqDetails> countItems = (List<JqDetails>) msg.obj;
						if(!QwyUtil.isNullAndEmpty(countItems)){
							list.addAll(countItems);
							adapter.notifyDataSetChanged();
						}
					}else{
						MyToast.showMyToast(this, message);
					}
					
					// The list leaves its load-more state after each handled reply, whether it
					// succeeded or not.
					lvKqCount.doneMore();
					refresh.shutdownScheduledExecutorService();
				}
			}
		}catch(Exception e){
			Log.e(TAG,"dealResult----出错",e);
			MyToast.showMyToast(this, "查询出现异常，请重新尝试");
		}finally{
			// The finally block runs on every path, including the early return for a stale
			// generation, and dismisses whatever dialog is current at that moment.
			if(progressDialog!=null){
				progressDialog.dismiss();
			}
		}
	}
}

/*
 * Shows one day's bedtime attendance statistics for the selection passed in the "jqtj" extra, as a
 * summary row plus a paged list of JqDetails records. Each query runs runnableGetJqFlCount on a
 * background HandlerThread, which calls JqXsDataManager.getJQDetails and sends a Message to the
 * main-thread handler. dealResult then fills the summary from countAll and appends the page to
 * list, which backs the adapter. Load-more raises servicesCurrentPage. A date picked in
 * ChooseDateActivity clears the list, resets to page 1 and raises queryGeneration so that replies
 * for the earlier date are dropped. Tapping a row opens JqXsDetailActivity, and the note it
 * returns is written back into that row.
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
import net.syreno.dataManager.JqXsDataManager;
import net.syreno.leader.R;
import net.syreno.orm.JqDetails;
import net.syreno.orm.JqStatisticalParameter;
import net.syreno.overwrite.DynamicListView;
import net.syreno.school.adapter.JqXsClassDetailAdapter;
import net.syreno.school.adapter.JqXsFlListviemItemAdapter;
import net.syreno.util.QwyUtil;

/**
 * Registers itself as the list's refresh/more listener in initListener and as the date icon's
 * click listener, handled in onClick.
 */
public class JqXsFlClassDeailTjActivity extends PublicTopActivity implements DynamicListView.DynamicListViewListener{

	private static final String TAG = "JqXsFlClassDeailTjActivity";
	/**
	 * Each instance has its own dialog; dealResult dismisses the one this activity showed last.
	 */
	private ProgressDialog progressDialog;
	
	/**
	 * Backing list given to JqXsClassDetailAdapter in initWidget. Only the main thread changes it,
	 * in dealResult, on a date change and on a note result, and each change is followed by
	 * notifyDataSetChanged.
	 */
	List<JqDetails> list = new ArrayList<JqDetails>();
	private TextView tvCurrDate;
	private ImageView ivSelectDate;
	
	/**
	 * Sent as both start and end date of every query. It starts as parameter.getData() and changes
	 * only when the picker returns a different, non-empty date.
	 */
	private String searchDate;
	
	private DynamicListView lvKqCount;
	private ImageView imgRefresh;
	private RelativeLayout rlRefresh;
	
	/**
	 * 1-based page number sent with each request. Load-more raises it before posting, a failed
	 * reply lowers it again, and a date change resets it to 1.
	 */
	private int servicesCurrentPage = 1;
	/**
	 * Tag for the current query set. The worker reads it when a request starts, and dealResult
	 * ignores replies whose arg1 no longer matches. It is volatile because the worker thread reads
	 * it and the main thread writes it.
	 */
	private volatile int queryGeneration = 0;
	private int pageSize = 10;
	private RefreshImage refresh;
	/**
	 * Started in the constructor and quit in onDestroy; its single looper runs the posted queries
	 * one after another.
	 */
	private HandlerThread handlerThread = new HandlerThread("JqXsFlClassDeailTjActivity");
	
	private int tvCurrDateId = R.id.tv_curr_date;
	private int ivSelectDateId = R.id.iv_select_date;
	private int listViewId = R.id.dynamic_listview;
	private int imgRefreshId = R.id.refresh_img;
	private int rlRefreshId = R.id.refresh_layout;
	
	private int nameTextViewId = R.id.jqxs_tj_item_name;
	private int jqxtTjDetailId = R.id.jqxs_tj_item_detail;
	private int jqxsYjqTextViewId = R.id.jqxs_tj_item_yjq;
	private int jqxsSTextViewId = R.id.jqxs_tj_item_s;
	private int jqxsZcTextViewId = R.id.jqxs_tj_item_zc;
	private int jqxsCdTextViewId = R.id.jqxs_tj_item_cd;
	private int jqxsWgTextViewId = R.id.jqxs_tj_item_wg;
	private int jqxsJqlTextViewId = R.id.jqxs_tj_item_jql;
	private int jqxsJqlNameTextViewId = R.id.jqxs_tj_item_jql_name;
	private int jqxsYjqLinearLayoutId = R.id.jqxs_tj_item_yjq_linearLayout;
	private int jqxsSLinearLayoutId = R.id.jqxs_tj_item_s_linearLayout;
	private int jqxsZcLinearLayoutId = R.id.jqxs_tj_item_zc_linearLayout;
	private int jqxsCdLinearLayoutId = R.id.jqxs_tj_item_cd_linearLayout;
	private int jqxsWgLinearLayoutId = R.id.jqxs_tj_item_wg_linearLayout;
	private int jqxsJqlLinearLayoutId = R.id.jqxs_tj_item_jql_linearLayout;
	private int rl_fl_cx_textViewId = R.id.rl_fl_cx_textView;
	
	public TextView nameTextView;//名称
	public TextView jqxtTjDetail;//考勤项
	public TextView jqxsYjqTextView;//应就寝总数
	public TextView jqxsSTextView;//实就寝总数
	public TextView jqxsZcTextView;//正常总数
	public TextView jqxsCdTextView;//迟到总数
	public TextView jqxsWgTextView;//未归总数
	public TextView jqxsJqlTextView;//挂失总数
	public TextView jqxsJqlNameTextView;
	public LinearLayout jqxsYjqLinearLayout;
	public LinearLayout jqxsSLinearLayout;
	public LinearLayout jqxsZcLinearLayout;
	public LinearLayout jqxsCdLinearLayout;
	public LinearLayout jqxsWgLinearLayout;
	public LinearLayout jqxsJqlLinearLayout;
	private JqXsClassDetailAdapter adapter;
	public View rl_fl_cx_textView;
	
	private JqStatisticalParameter parameter;//当前选中项查询所需参数对象
	/**
	 * Written by the worker thread before it sends its message, then read by dealResult on the
	 * main thread.
	 */
	private JqStatisticalParameter countAll;//当前选中项获取后统计信息对象
	
	@SuppressLint("HandlerLeak")
	private Handler handler;
	
	private Handler subThreadHandler;
	/**
	 * Both handlers are built at construction time: subThreadHandler on the worker looper, and
	 * handler with the no-argument constructor, which binds it to the looper of the constructing
	 * thread, the main thread for an activity.
	 */
	public JqXsFlClassDeailTjActivity() {
		super();
		handlerThread.start();
		subThreadHandler = new Handler(handlerThread.getLooper()){

			@Override
			public void handleMessage(Message msg) {
				// Runnables posted to this handler are run by Handler.dispatchMessage without
				// going through handleMessage, so this catch does not wrap runnableGetJqFlCount,
				// which catches its own errors.
				try {
					super.handleMessage(msg);
				} catch (Exception e) {
					Log.e(TAG, "subThreadHandler----出错",e);
				}
			}
			
		};
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) 
			{
				try {
					super.handleMessage(msg);
					dealResult(msg);
				} catch (Exception e) {
					Log.e(TAG,"handler----出错",e);
				}
			}
			
		};
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The extra must be present, because parameter is dereferenced at once and feeds every
		// query and summary click.
		parameter = (JqStatisticalParameter) this.getIntent().getSerializableExtra("jqtj");
		
		txtTopTitle.setText(parameter.getStrName());
		
		// initWidget must run first, since initListener attaches listeners to the views it looks
		// up.
		initWidget();
		initListener();
		jqxtTjDetail.setVisibility(View.GONE);
		jqxsJqlNameTextView.setText("挂失");
		searchDate = parameter.getData();
		tvCurrDate.setText(QwyUtil.dateFormatChinese(parameter.getData()));
		
		// Dismissed in dealResult's finally block once the reply for this query arrives.
		progressDialog = ProgressDialog.show(JqXsFlClassDeailTjActivity.this, null, "正在查询，请稍候...");
		subThreadHandler.post(runnableGetJqFlCount);
	}

	private void initWidget() {

		tvCurrDate = (TextView) findViewById(tvCurrDateId);
		ivSelectDate = (ImageView) findViewById(ivSelectDateId);
		lvKqCount = (DynamicListView) findViewById(listViewId);
		imgRefresh = (ImageView) findViewById(imgRefreshId);
		rlRefresh = (RelativeLayout) findViewById(rlRefreshId);

		refresh = new RefreshImage(this, imgRefresh, rlRefresh);
		
		nameTextView = (TextView)findViewById(nameTextViewId);//名称
		jqxtTjDetail = (TextView)findViewById(jqxtTjDetailId);//考勤项
		jqxsYjqTextView = (TextView)findViewById(jqxsYjqTextViewId);//应就寝总数
		jqxsSTextView = (TextView)findViewById(jqxsSTextViewId);//实就寝总数
		jqxsZcTextView = (TextView)findViewById(jqxsZcTextViewId);//正常总数
		jqxsCdTextView = (TextView)findViewById(jqxsCdTextViewId);//迟到总数
		jqxsWgTextView = (TextView)findViewById(jqxsWgTextViewId);//未归总数
		jqxsJqlTextView = (TextView)findViewById(jqxsJqlTextViewId);//挂失总数
		jqxsJqlNameTextView = (TextView)findViewById(jqxsJqlNameTextViewId);//挂失标题
		jqxsYjqLinearLayout = (LinearLayout)findViewById(jqxsYjqLinearLayoutId);//应就寝总数占线
		jqxsSLinearLayout = (LinearLayout)findViewById(jqxsSLinearLayoutId);//实到为单位占线
		jqxsZcLinearLayout = (LinearLayout)findViewById(jqxsZcLinearLayoutId);//正常为单位占线
		jqxsCdLinearLayout = (LinearLayout)findViewById(jqxsCdLinearLayoutId);//迟到为单位占线
		jqxsWgLinearLayout = (LinearLayout)findViewById(jqxsWgLinearLayoutId);//未归为单位占线
		jqxsJqlLinearLayout = (LinearLayout)findViewById(jqxsJqlLinearLayoutId);//挂失为单位占线
		rl_fl_cx_textView = (View)findViewById(rl_fl_cx_textViewId);
		// dealResult and onActivityResult change list and then call notifyDataSetChanged on this
		// adapter.
		adapter = new JqXsClassDetailAdapter(this, list, "1");
		lvKqCount.setAdapter(adapter);
	}
	private void initListener(){
		
		ivSelectDate.setOnClickListener(this);
		
		lvKqCount.setDoMoreWhenBottom(false);
		lvKqCount.setOnMoreListener(this);
		
		lvKqCount.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) 
			{
				// The row id serves as the index into list and is sent as "item". The detail
				// screen returns it as "to_jqXsClassDetailActivity_item" under request code 1, so
				// onActivityResult updates the same row.
				JqDetails clickRecord = list.get((int)id);
				
				// 显示详情
				Intent intent = new Intent(JqXsFlClassDeailTjActivity.this, JqXsDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("item", (int) id);
				bundle.putSerializable("JqDetails", clickRecord);
				intent.putExtras(bundle);
				startActivityForResult(intent,1);
				
			}
		});
		 // parameter is read when a cell is clicked, so each summary category opens with the date
		 // set by the latest date change.
		 final String nameStr = parameter.getStrName();
		jqxsYjqLinearLayout.setOnClickListener(new View.OnClickListener() {
		
				@Override
				public void onClick(View v) {
					JqXsFlListviemItemAdapter.jqxtTjDetail(JqXsFlClassDeailTjActivity.this, parameter, nameStr , "应就寝人数","1");
					MyToast.showMyToast(JqXsFlClassDeailTjActivity.this, "应就寝人数");
				}
			});
			
			jqxsSLinearLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					JqXsFlListviemItemAdapter.jqxtTjDetail(JqXsFlClassDeailTjActivity.this, parameter, nameStr , "实就寝人数","1");
					MyToast.showMyToast(JqXsFlClassDeailTjActivity.this, "实就寝人数");
				}
			});
			jqxsZcLinearLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					JqXsFlListviemItemAdapter.jqxtTjDetail(JqXsFlClassDeailTjActivity.this, parameter, nameStr , "正常就寝人数","1");
					MyToast.showMyToast(JqXsFlClassDeailTjActivity.this, "正常就寝人数");
				}
			});
			jqxsCdLinearLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					JqXsFlListviemItemAdapter.jqxtTjDetail(JqXsFlClassDeailTjActivity.this, parameter, nameStr , "迟到/请假/挂失","1");
					MyToast.showMyToast(JqXsFlClassDeailTjActivity.this, "迟到/请假/挂失");
					
				}
			});
			jqxsWgLinearLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					JqXsFlListviemItemAdapter.jqxtTjDetail(JqXsFlClassDeailTjActivity.this, parameter, nameStr , "未归人数","1");
					MyToast.showMyToast(JqXsFlClassDeailTjActivity.this, "未归人数");
				}
			});
			jqxsJqlLinearLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					JqXsFlListviemItemAdapter.jqxtTjDetail(JqXsFlClassDeailTjActivity.this, parameter, nameStr , "挂失","1");
					MyToast.showMyToast(JqXsFlClassDeailTjActivity.this, "挂失");
				}
			});
		
	}
	

	@Override
	public boolean onRefreshOrMore(DynamicListView listview, boolean down) {
		// Only the down == false case is handled. It advances to the next page and posts the same
		// runnable, whose reply is appended to list rather than replacing it. Returns false in
		// every case.
		if (!down) {
			synchronized (list.toString()) {					
					servicesCurrentPage++;
					Log.i("zwq","获取服务器数据,servicesCurrentPage:"+servicesCurrentPage);
					subThreadHandler.post(runnableGetJqFlCount);					
			}
		}
		return false;
	}
	
	@Override
	public void onClick(View view) {

		int id = view.getId();
		// Request code 2 marks the date picker; the current searchDate is passed so the picker can
		// preselect it.
		if (id == ivSelectDateId) {
			Intent intent = new Intent(this,ChooseDateActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("initDate", searchDate);//要在选择日期控件中勾选上的日期
			intent.putExtras(bundle);			
			startActivityForResult(intent,2);
		}
		// Every click, the date icon included, also goes on to the superclass.
		super.onClick(view);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		if(resultCode == RESULT_OK){
			
			if (requestCode == 2) {
				
				String newSelectDate = data.getStringExtra("date");
				// An empty date or the current date is ignored, so picking the same day does not
				// rerun the query. Otherwise list is cleared, the page reset to 1 and the
				// generation raised before posting, so new rows are not appended to old ones and a
				// reply still pending for the old date is dropped.
				if(!QwyUtil.isNullString(newSelectDate)&&!searchDate.equals(newSelectDate)){	
					searchDate = newSelectDate;
					parameter.setData(newSelectDate);
					tvCurrDate.setText(QwyUtil.dateFormatChinese(newSelectDate));
					list.clear();
					adapter.notifyDataSetChanged();
					progressDialog = ProgressDialog.show(JqXsFlClassDeailTjActivity.this, null, "正在查询，请稍候...");
					servicesCurrentPage = 1;
					queryGeneration++;
					subThreadHandler.post(runnableGetJqFlCount);
				}
			}
			
			
			if(requestCode == 1){
				String note = data.getStringExtra("to_jqXsClassDetailActivity_note");
				int item = data.getIntExtra("to_jqXsClassDetailActivity_item", 0);
				Log.i("JqXsFlClassDeailTjActivity", "item======"+item);
				Log.i("JqXsFlClassDeailTjActivity", "note======"+note);
				// item defaults to 0 when the extra is missing, and it must be a valid index into
				// list.
				list.get(item).setNote(note);
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	private Runnable runnableGetJqFlCount = new Runnable()
	{
		@Override
		public void run()
		{
			// Read at the start, so the reply carries the generation that was current when this
			// request began, even if the date changes while the request runs.
			final int generation = queryGeneration;
			try {
				
				// searchDate is both start and end, so each request covers one day;
				// servicesCurrentPage and pageSize (10) select the page.
				Map<String,Object> res = JqXsDataManager.getJQDetails(searchDate, searchDate, parameter.getDivisionId(),
						parameter.getYesrId(), parameter.getClassId(),parameter.getHostelId(), parameter.getFloorId(), parameter.getRoomId(),null
						,"2",servicesCurrentPage,pageSize);//调用接口获取就寝明细
				// Tags the reply so that dealResult treats it as this query's result.
				res.put(MyData.MSG_TYPE, "runnableGetJqFlCount");
				
				@SuppressWarnings("unchecked")
				List<JqDetails> tempList = new ArrayList<JqDetails>();
				
				// Concatenation turns a missing value into the text "null", so end equals "ok"
				// only when the call reported success.
				String end = "" + res.get("end");
				if ("ok".equals(end)) {
					String data = "" + res.get("data");
						
					// A "null" data text parses to a null list, which the emptiness check skips,
					// leaving tempList empty.
					List<JqDetails> resultList = QwyUtil.createGson().fromJson(data,new TypeToken<List<JqDetails>>(){}.getType());
						
					if (!QwyUtil.isNullAndEmpty(resultList)) {
						tempList.addAll(resultList);
					}
						
				}
				Gson gson = QwyUtil.createGson();
				// countAll is parsed even when end is not "ok". A missing value becomes "null",
				// Gson returns null for it, and setStrName then throws into the catch below.
				String countAllStr =  "" + res.get("countAll");
				countAll = gson.fromJson(countAllStr, JqStatisticalParameter.class);
				countAll.setStrName(parameter.getStrName());
				
				Message msg = QwyUtil.mapParseToMessage(res);
				// The page travels in obj and the generation in arg1 for dealResult's checks.
				msg.obj = tempList;
				msg.arg1 = generation;
				
				handler.sendMessage(msg);

			} catch (Exception e) {
				Log.e(TAG, "runnableGetJqFlCount----出错",e);
				// Any failure, including a bad countAll, sends what == -1 with no data; dealResult
				// then shows a toast, ends the loading state and dismisses the dialog.
				handler.obtainMessage(-1, generation, 0).sendToTarget();
			}
					
				
			
		}
	};

	@Override
	protected int getLayoutResId() {

		return R.layout.index_school_jqxs_fl_class_detail;
	}
	
	@Override
	protected void onDestroy() {
		// Quitting discards queries still waiting on the worker; the dialog is dismissed here in
		// case its reply never arrived.
		handlerThread.quit();
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}
	
	/**
	 * 对回调结果作处理
	 * @param msg
	 */
	private void dealResult(Message msg){
		// Stale replies return before the try, so they neither touch list nor dismiss the dialog;
		// the reply for the current generation does both.
		if (msg.arg1 != queryGeneration) {
			return;
		}
		
		try {
			Bundle bn = msg.getData();
			if(msg.what == -1){
				MyToast.showMyToast(this, "查询出现异常，请重新尝试");
				// Load-more raised the page before posting, so a failed page is stepped back and
				// the next load-more asks for it again; page 1 stays at 1.
				if (servicesCurrentPage > 1) {
					servicesCurrentPage--;
				}
				lvKqCount.doneMore();
				refresh.shutdownScheduledExecutorService();
			}else{
				String type = bn.getString(MyData.MSG_TYPE);
				String end = bn.getString("end");
				String message = bn.getString("message");
				
				if("runnableGetJqFlCount".equals(type)){
					// The summary row is filled from countAll, which the worker set just before
					// sending, and is hidden when countAll is empty.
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
					// A successful page is appended to list and never replaces it, which is why a
					// date change clears list first; a failed reply shows the server's message
					// instead.
					if ("ok".equals(end)) {
						@SuppressWarnings("unchecked")
						List<JqDetails> countItems = (List<JqDetails>) msg.obj;
						if (!QwyUtil.isNullAndEmpty(countItems)) {
							list.addAll(countItems);
							adapter.notifyDataSetChanged();
						}
					} else {
						
							MyToast.showMyToast(JqXsFlClassDeailTjActivity.this, message);
						
					}
					// Both outcomes end the list's loading state and shut down refresh's executor.
					lvKqCount.doneMore();
					refresh.shutdownScheduledExecutorService();
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "dealResult----出错",e);
			MyToast.showMyToast(this, "查询出现异常，请重新尝试");
		}finally{
			// Runs for every current-generation reply, errors included, so the dialog shown for
			// this query is closed.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}
	}

}

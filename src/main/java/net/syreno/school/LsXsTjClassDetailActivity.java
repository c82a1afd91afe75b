/*
 * Shows per-student detail rows for one date and one query, loaded a page at a time. initView
 * takes the query object, a status string and a title from the extras, and requires the query's
 * date, which becomes mSearchDate. Fetches run on a background HandlerThread through
 * LsXsDataManager.getLSDetails. Each reply carries the date it was made for, so dealResult can
 * discard replies for a date no longer shown. Tapping a row opens JqXsDetailActivity and writes
 * the returned note back into that row, while picking a date through ChooseDateActivity clears the
 * list and restarts from page 1.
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
import net.syreno.dataManager.LsXsDataManager;
import net.syreno.leader.R;
import net.syreno.orm.JqDetails;
import net.syreno.orm.LsDetails;
import net.syreno.orm.LsStatisticalparameter;
import net.syreno.overwrite.DynamicListView;
import net.syreno.school.adapter.LsXsClassDetailAdapter;
import net.syreno.util.QwyUtil;

/**
 * 类名:LsXsTjClassDetailActivity
 * 功能:留宿学生统计详情页
 */
public class LsXsTjClassDetailActivity extends PublicTopActivity implements DynamicListView.DynamicListViewListener{
	private static final String TAG = "LsXsTjClassDetailActivity";
	//传递、识别参数;
	public static final String SHOW_TYPE = "showType";
	/**
	 * Extra keys read in initView for the status filter and the query object.
	 */
	public static final String STATUS = "status";
	public static final String PARAMETER = "parameter";
	private static final String CHOOSE_RECORD = "JqDetails";

	//控件
	private LsXsClassDetailAdapter adapter;
	private DynamicListView listView;
	private RelativeLayout rlRefresh;
	private RefreshImage refresh;
	private ImageView imgRefresh;
	private TextView tvCurrDate;
	private ImageView ivSelectDate;


	//数据
	private HandlerThread handlerThread;
	private Handler subThreadHandler;
	private Runnable runnableGetServerNewestLsxs;
	@SuppressLint("HandlerLeak")
	private Handler handler;
	//集合
	private List<LsDetails> lsxsList = new ArrayList<LsDetails>(); //留宿详情数据集合
	private LsStatisticalparameter parameter; //留宿统计查询参数

	//id
	private int listViewId = R. id.dynamic_listview, imgRefreshId = R.id.refresh_img, rlRefreshId = R.id.refresh_layout, tvCurrDateId = R.id.tv_curr_date, ivSelectDateId = R.id.iv_select_date;

	//变量
	private int CurrentPage = 1, pageSize = 10; //当前页，每页展示条数
	/**
	 * Passed unchanged to every detail request as the status filter.
	 */
	private String status;
	/**
	 * The date currently shown and queried. It is replaced only by a different, non-empty date
	 * from the date picker.
	 */
	private String mSearchDate;


	/**
	 * Starts the background thread and builds both handlers before onCreate runs, so initView can
	 * post the first fetch immediately.
	 */
	public LsXsTjClassDetailActivity() {
		//子线程
		handlerThread = new HandlerThread("LsXsClassDetailActivity");
		handlerThread.start();
		subThreadHandler = new Handler(handlerThread.getLooper()){
			@Override
			public void handleMessage(Message msg) {
				try {
					super.handleMessage(msg);
				} catch (Exception e) {
					Log.e(TAG, "subThreadHandler----出错", e);
				}
			}
		};

		runnableGetServerNewestLsxs = new Runnable() {
			@Override
			public void run() {
				Log.i(TAG,"进入runnableGetServerNewestLsxs线程");
				try {
					// Snapshot of the date. It keeps the date sent to the server and the date
					// echoed back in searchDate the same, even if mSearchDate changes while the
					// request runs.
					String searchDate = mSearchDate;
					// The same date is passed as both start and end, so a single day is queried.
					// CurrentPage selects which page of pageSize rows comes back.
					Map<String, Object> values = LsXsDataManager.getLSDetails(searchDate, searchDate,
							parameter.getDivisionId(), parameter.getYesrId(),parameter.getClassId(),parameter.getHostelId(), parameter.getFloorId(), parameter.getRoomId(), status, CurrentPage, pageSize);
					values.put(MyData.MSG_TYPE, "runnableGetServerNewestLsxs");

					List<LsDetails> tempList = new ArrayList<LsDetails>();

					String end = "" + values.get("end");
					// Rows are parsed only for an ok reply. Otherwise tempList stays empty and
					// dealResult decides from end alone.
					if("ok".equals(end)){
						String data = "" + values.get("data");
						Gson gson = QwyUtil.createGson();


						List<LsDetails> resultList = gson.fromJson(data, new TypeToken<List<LsDetails>>() {}.getType());
						if (!QwyUtil.isNullAndEmpty(resultList)) {
							tempList.addAll(resultList);
						}
					}

					Message msg = QwyUtil.mapParseToMessage(values);
					msg.obj = tempList;
					// Tags the reply with its date for the staleness check in dealResult.
					msg.getData().putString("searchDate", searchDate);
					handler.sendMessage(msg);
				} catch (Exception e) {
					Log.e(TAG,"runnableGetServerNewestLsxs----出错",e);
					// Signals failure to dealResult with a what of -1.
					handler.sendEmptyMessage(-1);
				}
			}
		};

		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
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

		initWidget();
		initListener();
		initView();
	}
	
	@Override
	protected int getLayoutResId() {
		return R.layout.index_lsxs_tj_class_detail;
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

		// The activity itself handles clicks; onClick picks out the date icon.
		ivSelectDate.setOnClickListener(this);
		listView.setDoMoreWhenBottom(false);
		listView.setOnMoreListener(this);
		// The row id is cast to int and used as an index into lsxsList, both here and in the
		// extras. The adapter's item ids must therefore match list positions.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//获取点击记录实体类对象
				LsDetails clickRecord = lsxsList.get((int)id);
				//将LsDetails转换为JqDetails对象
				JqDetails jqDetails = lsDetailToJqDtail(clickRecord);
				//跳转
				Intent intent = new Intent(LsXsTjClassDetailActivity.this, JqXsDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("comeFromFlag","ls");//传给子界面（Ls）记录信息
				bundle.putSerializable("item",(int)id); //传给子界面list索引，子界面完成后回传给activity更新list
				bundle.putSerializable("JqDetails", jqDetails);
				Log.i("ys","position=============================="+position);
				intent.putExtras(bundle);
				// Request code 1: the index sent as item comes back in onActivityResult together
				// with the edited note.
				startActivityForResult(intent, 1);
			}
		});
	}

	private void initView() {

		Bundle bundle = this.getIntent().getExtras();
		parameter = (LsStatisticalparameter) bundle.getSerializable(PARAMETER);
		status = bundle.getString(STATUS);
		String title = bundle.getString("title");

		if(QwyUtil.isNullAndEmpty(parameter)){
			MyToast.showMyToast(this, "传递参数为空");
			finish();
			return;
		}

		// The title from the extras replaces the query's name. An absent title therefore falls
		// back to the default heading below.
		parameter.setStrName(title);

		// The query date is required because it is the only source of the initial mSearchDate.
		if(QwyUtil.isNullString(parameter.getData())){
			MyToast.showMyToast(this, "统计日期为空");
			finish();
			return;
		}else{

			mSearchDate = parameter.getData();
		}


		adapter = new LsXsClassDetailAdapter(this, lsxsList);
		listView.setAdapter(adapter);
		
		if(!QwyUtil.isNullString(parameter.getStrName())){
			txtTopTitle.setText(parameter.getStrName());
		} else
			txtTopTitle.setText("就寝记录");


		tvCurrDate.setText(QwyUtil.dateFormatChinese(mSearchDate));

		refresh.startFresh();
        subThreadHandler.post(runnableGetServerNewestLsxs);
	}

	/**实体类LsDetails转换为实体类JqDetails*/
	public static JqDetails lsDetailToJqDtail(LsDetails ls){
		// Copies the row's fields in constructor order, so the detail screen can show a row from
		// this list.
		JqDetails jqDetails = new JqDetails(
				ls.getId(), ls.getName(), ls.getRdTime(), ls.getStatus(), ls.getRoomNote(), ls.getStuNo(), ls.getYesrId(), ls.getClassId(), ls.getYesr(), ls.getClass_(),
				ls.getTeacherId(), ls.getTeacherName(), ls.getSex(), ls.getOutType(), ls.getDivisionName(), ls.getIsIn(), ls.getMachineNum(), ls.getNote()
		);

		return jqDetails;
	}

    private void dealResult(Message msg) {
		try {
			Bundle bn = msg.getData();
			String end;
			// On failure the load-more state is also ended, so the list can request again.
			if(msg.what == -1){
				MyToast.showMyToast(this, "查询出现异常，请重新尝试");
				refresh.shutdownScheduledExecutorService();
				listView.doneMore();
			}else{
				String type = bn.getString(MyData.MSG_TYPE);
				end = bn.getString("end");
				String message = bn.getString("message");
				// Only replies from the fetch runnable update the list.
				if("runnableGetServerNewestLsxs".equals(type)){
					// A reply for a date other than the current one is dropped.
					if (!mSearchDate.equals(bn.getString("searchDate"))) {
						return;
					}
					// ok appends the page after the rows already shown. noData shows a different
					// toast depending on whether any rows are shown yet. Other values show the
					// server's message.
					if ("ok".equals(end)) {
						List<LsDetails> jqdetailList = (List<LsDetails>) msg.obj;
						// 填充结果数据
						if (!QwyUtil.isNullAndEmpty(jqdetailList)) {
							this.lsxsList.addAll(jqdetailList);
							adapter.notifyDataSetChanged();
						}
					} else if ("noData".equals(end)) {
						// 如果列表为空那么说明还没有数据,显示暂无数据.
						if(QwyUtil.isNullAndEmpty(lsxsList)){
							MyToast.showMyToast(this, "暂无数据");
						}else{
							MyToast.showMyToast(this, "没有更多数据");
						}
					}else {
						MyToast.showMyToast(this, message);
					}

					refresh.shutdownScheduledExecutorService();
					listView.doneMore();
				}
				//如果listview中数据不空,则关闭刷新图标
				if(!QwyUtil.isNullAndEmpty(lsxsList)){
					refresh.shutdownScheduledExecutorService();
				}
			}
		} catch (Exception e){
			// Any exception while handling the reply shows the generic error toast and stops the
			// indicator.
			Log.e(TAG, "dealResult----出错", e);
			MyToast.showMyToast(this, "查询出现异常，请重新尝试");
			refresh.shutdownScheduledExecutorService();
		}
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode,resultCode, data);
		//接收详情页面传回来的修改信息
		if(resultCode == RESULT_OK){
			if(requestCode == 1) {
				String note = data.getStringExtra("to_jqXsClassDetailActivity_note");
				// The index echoes the item extra sent when the row was tapped; it defaults to 0
				// if absent.
				int item = data.getIntExtra("to_jqXsClassDetailActivity_item", 0);
				Log.i(TAG, "item======" + item);
				Log.i(TAG, "note======" + note);
				lsxsList.get(item).setNote(note);
				adapter.notifyDataSetChanged();
			}

			if(requestCode == 2){
				String newSelectDate = data.getStringExtra("date");

				// Only a non-empty date that differs from the current one triggers a reload.
				// Choosing the same date leaves the list as it is.
				if(!QwyUtil.isNullString(newSelectDate) && !mSearchDate.equals(newSelectDate)){
					mSearchDate = newSelectDate;

					tvCurrDate.setText(QwyUtil.dateFormatChinese(newSelectDate));

					// Rows from the old date are cleared and the page is reset to 1 before the new
					// request is posted. A reply still in flight for the old date is dropped in
					// dealResult by its searchDate.
					lsxsList.clear();
					adapter.notifyDataSetChanged();

					refresh.startFresh();
					CurrentPage = 1;
					subThreadHandler.post(runnableGetServerNewestLsxs);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		try{
			int id = v.getId();
			//若点击了选择日期，则跳转选择日期，并将当前的日期传递过去
			if(id ==  ivSelectDateId) {
				Intent intent = new Intent(LsXsTjClassDetailActivity.this, ChooseDateActivity.class);
				Bundle bundle = new Bundle();
				// The picker receives the current date as initDate and returns its choice under
				// date, with request code 2.
				bundle.putString("initDate", mSearchDate);
				intent.putExtras(bundle);
				startActivityForResult(intent, 2);
			}
			// Every click, including the date icon, is also passed on to the parent's handler.
			super.onClick(v);
		} catch (Exception e){
			Log.e("LsXsTjClassDetailActivity", "onClick---异常", e);
		}
	}

	/**
	 * 刷新数据
	 * isRefresh:true -> 下拉刷新
	 */
	public boolean onRefreshOrMore(DynamicListView dynamicListView, boolean isRefresh) {

		//加载更多
		if(!isRefresh){
			synchronized (lsxsList.toString()) {
				CurrentPage++;
				Log.i(TAG,"获取服务器数据,servicesCurrentPage:"+CurrentPage);
	            subThreadHandler.post(runnableGetServerNewestLsxs);
			}
		}
		return false;
	}

	/**
	 * 释放handler中的任务
	 */
	protected void onStop() {
		super.onStop();
		// Only removes a fetch still queued. A fetch already running still posts its reply.
		subThreadHandler.removeCallbacks(runnableGetServerNewestLsxs);     
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the background looper; after this, posted fetches are not run.
		handlerThread.quit();
	}
}

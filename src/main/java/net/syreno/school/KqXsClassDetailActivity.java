/*
 * Shows a paged list of student attendance records for one date, filtered by the
 * RoomKqTimeStatisticalParameter passed in by the launching screen, and lets the user change the
 * date or open one record in KqXsDetailActivity. Each query runs on a background HandlerThread
 * through runnableGetKqTjCount. That runnable snapshots the page and query generation, calls
 * KqXsDataManager, parses the JSON rows and sends a Message to the main-thread handler. dealResult
 * appends the rows only while the generation still matches, so replies for an earlier date are
 * dropped. Loading more raises servicesCurrentPage before posting, and rollbackPage lowers it
 * again when that page fails.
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
import net.syreno.dataManager.KqXsDataManager;
import net.syreno.leader.R;
import net.syreno.orm.RoomKqTimeDetails;
import net.syreno.orm.RoomKqTimeStatisticalParameter;
import net.syreno.overwrite.DynamicListView;
import net.syreno.school.adapter.KqXsClassDetailAdapter;
import net.syreno.util.QwyUtil;

/**
 * 学生班级考勤明细
 * 
 */
public class KqXsClassDetailActivity extends PublicTopActivity implements DynamicListView.DynamicListViewListener
{
	private static final String TAG = "KqXsClassDetailActivity";
	
	/**
	 * One dialog per instance. Each query replaces it before posting, and
	 * dealResult dismisses whichever dialog is current.
	 */
	private ProgressDialog progressDialog;
	
	/**
	 * Backs the adapter; it is cleared in onActivityResult and appended to in dealResult, both on
	 * the main thread.
	 */
	List<RoomKqTimeDetails> list = new ArrayList<RoomKqTimeDetails>();
	
	private KqXsClassDetailAdapter adapter;
	private DynamicListView lvKqCount;// 考勤明细列表
	private String status = "";// 状态:跟考勤状态相同
	/**
	 * Read by the background runnable at the moment it starts, so it must be updated before
	 * posting.
	 */
	private int servicesCurrentPage = 1;// 从服务器当前页获取的起始值为1
	/**
	 * Each reply carries the value it was started with; dealResult and rollbackPage ignore replies
	 * whose value differs from this one.
	 */
	private int queryGeneration = 0;// 每次选择新日期时加一
	private int pageSize = 10;// 分页查询 每页的记录数
	
	/**
	 * Started in the constructor and quit in onDestroy; every query runs on its looper, one at a
	 * time.
	 */
	private HandlerThread handlerThread = new HandlerThread("KqXsTjActivity");
	private Handler subThreadHandler;
	@SuppressLint("HandlerLeak")
	private Handler handler;
	
	private String searchDate;// 查询日期
	private RoomKqTimeStatisticalParameter kqtj;// 考勤条件集合
	
	private int listViewId = R.id.dynamic_listview;
	
	private int tvCurrDateId = R.id.tv_curr_date;
	private int ivSelectDateId = R.id.iv_select_date;
	private TextView tvCurrDate;
	private ImageView ivSelectDate;
	
	private int imgRefreshId = R.id.refresh_img;
	private int rlRefreshId = R.id.refresh_layout;
	
	private ImageView imgRefresh;
	private RelativeLayout rlRefresh;
	private RefreshImage refresh;
	
	/**
	 * Both handlers are created when the Activity is constructed, before onCreate. The no-argument
	 * Handler binds to the constructing thread's looper, which is the main thread when the system
	 * creates the Activity. subThreadHandler is only used through post, so its runnables run on
	 * handlerThread.
	 */
	public KqXsClassDetailActivity()
	{
		handlerThread.start();
		subThreadHandler = new Handler(handlerThread.getLooper())
		{
			@Override
			public void handleMessage(Message msg)
			{
				try
				{
					super.handleMessage(msg);
				}
				catch(Exception e)
				{
					Log.e(TAG, "subThreadHandler----出错", e);
				}
			}
		};
		
		// Routes every reply, success or error, to dealResult; any exception it throws is logged
		// rather than crashing the UI thread.
		handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				try
				{
					super.handleMessage(msg);
					dealResult(msg);
				}
				catch(Exception e)
				{
					Log.e(TAG, "handler----出错", e);
				}
			}
		};
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// The "kqtj" extra and the "title" extra are required; both are dereferenced at once, so
		// launching without them throws here.
		kqtj = (RoomKqTimeStatisticalParameter)getIntent().getSerializableExtra("kqtj");
		status = QwyUtil.objectToString((String)getIntent().getSerializableExtra("status"));// 考勤状态
		
		String title = getIntent().getExtras().getString("title");
		kqtj.setStrName(title);
		txtTopTitle.setText(kqtj.getStrName());// 标题头
		
		initWidget();
		initListener();
		
		// This date is also handed to ChooseDateActivity as the initial selection.
		searchDate = kqtj.getData();
		tvCurrDate.setText(QwyUtil.dateFormatChinese(kqtj.getData()));// 显示当前日期
		
		// First query: page 1, generation 0.
		progressDialog = ProgressDialog.show(this, null, "正在查询，请稍候...");
		subThreadHandler.post(runnableGetKqTjCount);
	}
	
	private void initWidget()
	{
		lvKqCount = (DynamicListView)findViewById(listViewId);
		tvCurrDate = (TextView)findViewById(tvCurrDateId);
		ivSelectDate = (ImageView)findViewById(ivSelectDateId);
		
		imgRefresh = (ImageView)findViewById(imgRefreshId);
		rlRefresh = (RelativeLayout)findViewById(rlRefreshId);
		refresh = new RefreshImage(this, imgRefresh, rlRefresh);
		
		adapter = new KqXsClassDetailAdapter(this, list);
		lvKqCount.setAdapter(adapter);
	}
	
	private void initListener()
	{
		ivSelectDate.setOnClickListener(this);
		
		lvKqCount.setDoMoreWhenBottom(false);
		lvKqCount.setOnMoreListener(this);// 数据列表监听
		lvKqCount.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Log.i(TAG, "点击position==" + position + ",id=" + id);
				// The adapter's row id is used as the index into list, so getItemId must keep
				// returning the row's position in list.
				RoomKqTimeDetails item = list.get((int)id);
				
				Log.i(TAG, "点击id==" + item.getId() + ",id=" + id);
				Intent intent = new Intent(KqXsClassDetailActivity.this, KqXsDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("RoomKqTimeDetails", item);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});// 添加列表项按钮监听
	}
	
	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		if(id == ivSelectDateId)
		{
			Intent intent = new Intent(this, ChooseDateActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("initDate", searchDate);
			intent.putExtras(bundle);
			startActivityForResult(intent, 1);
		}
		super.onClick(v);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == Activity.RESULT_OK)
		{
			String newSelectDate = data.getStringExtra("date");// 返回的日期
			// A requery happens only for a non-empty date that differs from the current one;
			// choosing the same date again keeps the loaded rows.
			if(QwyUtil.isNullString(newSelectDate) == false && searchDate.equals(newSelectDate) == false)
			{
				searchDate = newSelectDate;
				
				tvCurrDate.setText(QwyUtil.dateFormatChinese(newSelectDate));// 显示当前日期
				// The order matters: the list is cleared, the page is reset to 1 and the
				// generation is raised before posting. removeCallbacks drops a run that is still
				// queued. A run already in progress completes, but its reply fails the generation
				// check.
				list.clear();
				adapter.notifyDataSetChanged();
				progressDialog = ProgressDialog.show(this, null, "正在查询，请稍候...");
				servicesCurrentPage = 1;
				queryGeneration++;
				subThreadHandler.removeCallbacks(runnableGetKqTjCount);
				subThreadHandler.post(runnableGetKqTjCount);
			}
		}
	}
	
	@Override
	protected int getLayoutResId()
	{
		return R.layout.index_school_kqxs_class_detail;
	}
	
	private Runnable runnableGetKqTjCount = new Runnable()
	{
		@Override
		public void run()
		{
			// The generation and page are snapshotted so that the reply is tagged with the values
			// this request used, even if the UI thread changes the fields meanwhile.
			final int gen = queryGeneration;
			final int page = servicesCurrentPage;
			try
			{
				String divisionId = "";
				String data = searchDate;
				String yesrId = "";
				String classId = "";
				String typeRdTime = "";
				String stuId = "";
				String type = "0";
				// Each narrower scope adds one more id: type "0" sends only typeRdTime, "1" adds
				// divisionId, "2" adds yesrId and "3" adds classId. For example, type "2" leaves
				// classId as "". Any other type leaves all four empty.
				if(QwyUtil.isNullAndEmpty(kqtj) == false)
				{
					if("0".equals(kqtj.getType()))
					{
						// 全校
						typeRdTime = QwyUtil.objectToString(kqtj.getTypeRdTime());
					}
					else
						if("1".equals(kqtj.getType()))
						{
							// 部门
							typeRdTime = QwyUtil.objectToString(kqtj.getTypeRdTime());
							divisionId = QwyUtil.objectToString(kqtj.getDivisionId());
						}
						else
							if("2".equals(kqtj.getType()))
							{
								// 某一年级
								typeRdTime = QwyUtil.objectToString(kqtj.getTypeRdTime());
								divisionId = QwyUtil.objectToString(kqtj.getDivisionId());
								yesrId = QwyUtil.objectToString(kqtj.getYesrId());
							}
							else
								if("3".equals(kqtj.getType()))
								{
									// 某一班级
									typeRdTime = QwyUtil.objectToString(kqtj.getTypeRdTime());
									divisionId = QwyUtil.objectToString(kqtj.getDivisionId());
									yesrId = QwyUtil.objectToString(kqtj.getYesrId());
									classId = QwyUtil.objectToString(kqtj.getClassId());
								}
				}
				
				// stuId is always empty and type is always "0" here; status comes from the
				// launching intent.
				Map<String, Object> map = KqXsDataManager.getRoomKqTimeTeacherDetailsList(divisionId, data, yesrId, classId, typeRdTime, status, stuId, type, page, pageSize, "", kqtj.getTypeSk());
				map.put(MyData.MSG_TYPE, "runnableGetKqTjCount");
				
				List<RoomKqTimeDetails> items = null;
				// Rows are parsed only when "end" is "ok". Otherwise items stays null, but the
				// message is still sent so that dealResult can show the server's message.
				if("ok".equals(map.get("end")))
				{
					items = QwyUtil.createGson().fromJson("" + map.get("data"), new TypeToken<List<RoomKqTimeDetails>>()
					{
					}.getType());
				}
				
				Message m = QwyUtil.mapParseToMessage(map);
				m.obj = items;
				m.getData().putInt("queryGeneration", gen);
				m.getData().putInt("queryPage", page);
				handler.sendMessage(m);
			}
			catch(Exception e)
			{
				Log.e(TAG, "runnableGetKqTjCount---异常", e);
				// what is -1 for an exception; it carries the same generation and page tags so
				// that rollbackPage can match it.
				Message err = handler.obtainMessage(-1);
				err.getData().putInt("queryGeneration", gen);
				err.getData().putInt("queryPage", page);
				handler.sendMessage(err);
			}
		}
	};
	
	/**
	 * Runs on the main thread. It appends a successful page, or shows a toast and rolls back the
	 * page on failure, then always stops the list's loading state and the refresh animation for
	 * this query type and dismisses the dialog.
	 */
	private void dealResult(Message msg)
	{
		try
		{
			Bundle bn = msg.getData();
			if(msg.what == -1)
			{
				MyToast.showMyToast(KqXsClassDetailActivity.this, "查询出现异常，请重新尝试");
				rollbackPage(bn);
				lvKqCount.doneMore();
				refresh.shutdownScheduledExecutorService();
			}
			else
			{
				String type = bn.getString(MyData.MSG_TYPE);
				String end = bn.getString("end");
				String message = bn.getString("message");
				
				if("runnableGetKqTjCount".equals(type))
				{
					if("ok".equals(end))
					{
						List<RoomKqTimeDetails> countItems = (List<RoomKqTimeDetails>)msg.obj;
						// An empty page or a stale generation adds nothing, but doneMore below
						// still runs so that the list can request again.
						if(QwyUtil.isNullAndEmpty(countItems) == false && bn.getInt("queryGeneration") == queryGeneration)
						{
							list.addAll(countItems);
							adapter.notifyDataSetChanged();
						}
					}
					else
					{
						MyToast.showMyToast(KqXsClassDetailActivity.this, message);
						rollbackPage(bn);
					}
					lvKqCount.doneMore();
					refresh.shutdownScheduledExecutorService();
				}
			}
		}
		catch(Exception e)
		{
			Log.e(TAG, "dealResult----出错", e);
			MyToast.showMyToast(KqXsClassDetailActivity.this, "查询出现异常，请重新尝试");
		}
		finally
		{
			// This dismisses whichever dialog is current, even for a reply from an older
			// generation.
			if(progressDialog != null)
			{
				progressDialog.dismiss();
			}
		}
	}
	
	/**
	 * Undoes a failed "load more" so the next scroll retries the same page. For example, after
	 * pages 1 and 2, scrolling sets the page to 3; if page 3 fails, the page goes back to 2. Page
	 * 1 is never decremented, and a failure from an older generation or from a page that has since
	 * moved on is ignored.
	 */
	private void rollbackPage(Bundle bn)
	{
		int page = bn.getInt("queryPage");
		if(page > 1 && page == servicesCurrentPage && bn.getInt("queryGeneration") == queryGeneration)
		{
			servicesCurrentPage--;
		}
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Quitting discards runnables still queued on the thread.
		handlerThread.quit();
	}
	
	/**
	 * Only "load more" triggers a query. The page is raised on the main thread before posting, so
	 * the runnable reads the new value.
	 */
	@Override
	public boolean onRefreshOrMore(DynamicListView dynamicListView, boolean isRefresh)
	{
		if(isRefresh == false)
		{
			synchronized(list.toString())
			{
				servicesCurrentPage++;
				Log.i("twx", "获取服务器数据,servicesCurrentPage:" + servicesCurrentPage);
				subThreadHandler.post(runnableGetKqTjCount);
			}
		}
		return false;
	}
}

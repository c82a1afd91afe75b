/*
 * Lists the school divisions, grades or classes picked by the id of the item passed in the "rkqFl"
 * extra, and opens a statistics detail screen for the tapped row. onCreate reads that item, builds
 * the views, shows a progress dialog and posts a runnable to a background HandlerThread. The
 * runnable reads the local SQLite data, fills the listKqFl1 buffer through sjzuz and sends a
 * result message to the main-thread handler. dealResult then copies the buffer into the adapter's
 * list, refreshes the list and dismisses the dialog. The worker thread starts in the constructor
 * and is quit in onDestroy.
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
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.syreno.common.MyData;
import net.syreno.common.MyToast;
import net.syreno.common.PublicTopActivity;
import net.syreno.common.RefreshImage;
import net.syreno.leader.R;
import net.syreno.orm.JqStatisticalParameter;
import net.syreno.orm.LsStatisticalparameter;
import net.syreno.orm.RoomKqTimeFlListViemItem;
import net.syreno.orm.SchoolCode;
import net.syreno.orm.Studentclass;
import net.syreno.orm.Yesr;
import net.syreno.overwrite.DynamicListView;
import net.syreno.school.adapter.KqXsFlAdapter;
import net.syreno.sqlite.IndexSQLiteServer;
import net.syreno.util.QwyUtil;

public class WxFlDetailActivity extends PublicTopActivity implements View.OnClickListener{
	private static final String TAG = "WxFlDetailActivity";
	private ProgressDialog progressDialog;//处理进度条
	
	private ImageView imgRefresh;
	private IndexSQLiteServer indexSQLiteServer;//数据库查询服务
	//自定义消息通信子线程，以及父线程接收结果方式
	private HandlerThread  handlerThread = new HandlerThread(TAG);
	private Handler subThreadHandler;//子线程handler
	@SuppressLint("HandlerLeak")
	private Handler handler;//父线程消息接收器
	private Runnable  runnableGetJqFlCount;
	
	private int listViewId = R.id.dynamic_listview;
	private DynamicListView lvKqCount;
	
	private int imgRefreshId = R.id.refresh_img;
	private int rlRefreshId = R.id.refresh_layout;
	private RelativeLayout rlRefresh;
	private RefreshImage refresh;
	
	
	/**
	 * Backing list of the adapter; it is only changed on the main thread in dealResult, while the
	 * worker fills listKqFl1.
	 */
	List<RoomKqTimeFlListViemItem> listKqFl = new ArrayList<RoomKqTimeFlListViemItem>();//考勤分类内容
	private KqXsFlAdapter adapterKqFl;
	
	
	
	public WxFlDetailActivity(){
		super();
		// The thread must be started before getLooper is called, because getLooper returns null
		// for a thread that has not started.
		handlerThread.start();
		//子线程消息处理器
		subThreadHandler = new Handler(handlerThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				try {
					// No messages are handled here; this handler only runs the runnables posted to
					// it.
					super.handleMessage(msg);
				} catch (Exception e) {
					Log.e(TAG, "subThreadHandler----出错", e);
				}
			}
		};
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
		runnableGetJqFlCount = new Runnable() {
			@Override
			public void run() {
				try {
					Map<String, Object> map = new HashMap<String, Object>();
					// These keys become the message Bundle through mapParseToMessage and are read
					// back by dealResult.
					map.put("end", "ok");
					map.put("message", "获取成功");
					map.put(MyData.MSG_TYPE, "runnableGetJqFlCount");
					// The item id picks the level: 学部 lists divisions, 年级 lists grades and 班级
					// lists classes; any other id adds no rows but still reports "ok".
					String id = item.getId();
					// Cleared first so that a repeated run does not append duplicate rows.
					listKqFl1.clear();
					indexSQLiteServer.openDataBase();
					try {
					if("学部".equals(id)){
						List<SchoolCode> schoCodes = indexSQLiteServer.getSchoolCodeList(MyData.SCHOOL_CODE);
						if(!QwyUtil.isNullAndEmpty(schoCodes)){
							for (SchoolCode sc : schoCodes) {
								// Division rows carry only the division id; the grade and class
								// ids are empty.
								sjzuz(sc.getId(), "", "", sc.getSchoolName(),id);
							}
						}
					}else if("年级".equals(id)){
						List<SchoolCode> schoCodes = indexSQLiteServer.getSchoolCodeList(MyData.SCHOOL_CODE);
						Map<String,String> mapSchoolCode  = new HashMap<String,String>();
						for (SchoolCode sc : schoCodes) {
							mapSchoolCode.put(sc.getId(), sc.getSchoolName());
						}
						List<Yesr> gradeList = indexSQLiteServer.getGradeList(MyData.SCHOOL_CODE, null);
						if(!QwyUtil.isNullAndEmpty(gradeList)){
							for (Yesr yesr : gradeList) {
								// Grades whose school id is not in the school map are skipped. A
								// school "初中" with a grade "一年级" gives the name "初中一年级".
								if(!QwyUtil.isNullAndEmpty(mapSchoolCode.get(yesr.getShoolId()))){
									String name = new StringBuilder(mapSchoolCode.get(yesr.getShoolId())).append(yesr.getYesrName()).toString();
									sjzuz(yesr.getShoolId(), yesr.getId(), "", name,id);
								}
							}
						}
					}else if("班级".equals(id)){
						List<SchoolCode> schoCodes = indexSQLiteServer.getSchoolCodeList(MyData.SCHOOL_CODE);
						Map<String,String> mapSchoolCode  = new HashMap<String,String>();
						for (SchoolCode sc : schoCodes) {
							mapSchoolCode.put(sc.getId(), sc.getSchoolName());
						}
						List<Yesr> gradeList = indexSQLiteServer.getGradeList(MyData.SCHOOL_CODE, null);
						Map<String,Yesr> mapYesr = new HashMap<String,Yesr>();
						for (Yesr yesr : gradeList) {
							mapYesr.put(yesr.getId(), yesr);
						}
						List<Studentclass> classList = indexSQLiteServer.getClassList(MyData.SCHOOL_CODE, null);
						if(!QwyUtil.isNullAndEmpty(classList)){
							for (Studentclass studentclass : classList) {
								// A class is listed only when its grade is found, and its name
								// joins the school, grade and class names.
								if(!QwyUtil.isNullAndEmpty(mapYesr.get(studentclass.getYesrId()))){
									String name = new StringBuilder(String.valueOf(mapSchoolCode.get(mapYesr.get(studentclass.getYesrId()).getShoolId())))
									.append(mapYesr.get(studentclass.getYesrId()).getYesrName())
									.append(studentclass.getClassName()).toString();
									sjzuz(mapYesr.get(studentclass.getYesrId()).getShoolId(), studentclass.getYesrId(),studentclass.getId(), name,id);
								}
							}
						}
					}
					
					} finally {
						// The database is closed even if a query throws; the exception then
						// reaches the outer catch, which sends -1.
						indexSQLiteServer.closeDataBase();
					}
					handler.sendMessage(QwyUtil.mapParseToMessage(map));
				} catch (Exception e) {
					Log.e(TAG, "runnableGetKqFlCount---异常", e);
					// A what value of -1 makes dealResult show the error toast without reading the
					// bundle.
					handler.sendEmptyMessage(-1);
				}
			}
		};
		
	}
	private RoomKqTimeFlListViemItem item;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// item must be set before the runnable is posted, because both the runnable and sjzuz read
		// it.
		item = (RoomKqTimeFlListViemItem) this.getIntent().getSerializableExtra("rkqFl");
		txtTopTitle.setText("选择"+item.getId());
		initWidget();
		initListener();
		
		// The dialog is dismissed in the finally block of dealResult, on success and on failure.
		progressDialog = ProgressDialog.show(this, null, "正在查询，请稍候...");
		subThreadHandler.post(runnableGetJqFlCount);
		
	}

	//初始化组件
	private void initWidget() {
		imgRefresh = (ImageView) findViewById(imgRefreshId);
		rlRefresh = (RelativeLayout) findViewById(rlRefreshId);
		refresh = new RefreshImage(this,imgRefresh,rlRefresh);
		
		indexSQLiteServer = new IndexSQLiteServer(this);
		lvKqCount = (DynamicListView)findViewById(listViewId);
		adapterKqFl = new KqXsFlAdapter(this,listKqFl);
		lvKqCount.setAdapter(adapterKqFl);


	}
	//初始化监听
	private void initListener() {
		lvKqCount.setDoMoreWhenBottom(false);
		lvKqCount.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row id is used as the index into listKqFl.
				RoomKqTimeFlListViemItem  kqTimeFlListViemItem = listKqFl.get((int)id);
				JqStatisticalParameter jqTj = new JqStatisticalParameter();
				jqTj.setDivisionId(kqTimeFlListViemItem.getDivisionId());
				jqTj.setYesrId(kqTimeFlListViemItem.getYesrId());
				jqTj.setClassId(kqTimeFlListViemItem.getClassId());
				jqTj.setStrName(kqTimeFlListViemItem.getName());
				jqTj.setData(kqTimeFlListViemItem.getData());
				jqTj.setType("4");
				Log.i(TAG, "点击id=="+item.getId()+",id="+id);
				// Rows without a class id (divisions and grades) go to WxXsTjDetailActivity under
				// "parameter" with showType "1". Class rows go to WxXsFlClassDeailTjActivity under
				// "jqtj".
				if(QwyUtil.isNullAndEmpty(jqTj.getClassId())){
					Intent intent = new Intent(WxFlDetailActivity.this,
							WxXsTjDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("parameter", jqTj);
					bundle.putString("showType", "1");
					intent.putExtras(bundle);
					startActivity(intent);
				}else {
					Intent intent = new Intent(WxFlDetailActivity.this,
							WxXsFlClassDeailTjActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("jqtj", jqTj);
					intent.putExtras(bundle);
					startActivity(intent);
				}
				
			}
		});
	}
	
	@Override
	protected int getLayoutResId() {
		return R.layout.public_head_and_listview;
	}
	
	@Override
	protected void onDestroy() {
		// quit drops work still queued on the worker; a runnable that is already running still
		// finishes.
		handlerThread.quit();
		super.onDestroy();
	}
	
	private void dealResult(Message msg) {
		try {
			Bundle bn = msg.getData();
			if (msg.what == -1) {
				MyToast.showMyToast(this, "查询出现异常，请重新尝试");
			} else {
				String type = bn.getString(MyData.MSG_TYPE);
				String end = bn.getString("end");
				String message = bn.getString("message");
				if ("runnableGetJqFlCount".equals(type)) {
					// The list is cleared before end is checked, so a result that is not "ok"
					// leaves the list empty.
					listKqFl.clear();
					if ("ok".equals(end)) {
						// The rows are copied on the main thread, so the adapter never sees the
						// list change from the worker.
						listKqFl.addAll(listKqFl1);
						adapterKqFl.notifyDataSetChanged();
					} else {
						MyToast.showMyToast(this, message);
					}
					lvKqCount.doneMore();
					refresh.shutdownScheduledExecutorService();
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "dealResult----出错", e);
			MyToast.showMyToast(this, "查询出现异常，请重新尝试");
		} finally {
			if (progressDialog != null)
				progressDialog.dismiss();
		}
	}
	
	List<RoomKqTimeFlListViemItem>  listKqFl1 =  new ArrayList<RoomKqTimeFlListViemItem>();
	/**
	 * Builds one row on the worker thread. Its id is the concatenation of the three ids, so
	 * division "d1", grade "g2" and class "" give "d1g2". Data, type, school code and the ids are
	 * first copied from item, then each id that is not empty overrides the inherited one.
	 */
	public void sjzuz(String divisionId,String yesrId,String classId,String name,String type){
		RoomKqTimeFlListViemItem kqFl = new RoomKqTimeFlListViemItem();
		kqFl.setId(divisionId+yesrId+classId);
		kqFl.setName(name);
		kqFl.setData(item.getData());
		kqFl.setType(item.getType());
		kqFl.setSchoolcode(item.getSchoolcode());
		kqFl.setDivisionId(item.getDivisionId());
		kqFl.setYesrId(item.getYesrId());
		kqFl.setClassId(item.getClassId());
		//设置那个id存在底层数据，就为他赋值
		if(!QwyUtil.isNullAndEmpty(divisionId)){
			kqFl.setDivisionId(divisionId);
		}
		if(!QwyUtil.isNullAndEmpty(yesrId)){
			kqFl.setYesrId(yesrId);
		}
		if(!QwyUtil.isNullAndEmpty(classId)){
			kqFl.setClassId(classId);
		}
		listKqFl1.add(kqFl);
	}
	
	/**
	 * Copies the three ids and the name into an LsStatisticalparameter with type "4". Unlike the
	 * click handler, it does not copy the data field.
	 */
	private LsStatisticalparameter zhuanHuan(RoomKqTimeFlListViemItem kqTimeFlListViemItem){
		
		LsStatisticalparameter jqTj = new LsStatisticalparameter();
		jqTj.setDivisionId(kqTimeFlListViemItem.getDivisionId());
		jqTj.setYesrId(kqTimeFlListViemItem.getYesrId());
		jqTj.setClassId(kqTimeFlListViemItem.getClassId());
		jqTj.setStrName(kqTimeFlListViemItem.getName());
		jqTj.setType("4");
		return jqTj;
	}
}

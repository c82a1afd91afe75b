/*
 * Lists the divisions, grades or classes for one attendance statistic item and opens a detail
 * screen for the row the user picks. The constructor starts a worker HandlerThread. onCreate reads
 * the "rkqFl" item and "type" extras, builds the list, shows a progress dialog and posts
 * runnableGetJqFlCount to the worker. That runnable reads the local SQLite tables and fills
 * listKqFl1 through sjzuz, then messages the main handler. dealResult copies the rows into the
 * adapter's listKqFl, and a row click builds a parameter object whose target activity depends on
 * showType and the class id.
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

public class JqFlDetailActivity extends PublicTopActivity implements View.OnClickListener{

	private static final String TAG="JqFlDetailActivity";
	
	private ProgressDialog progressDialog;
	private KqXsFlAdapter adapterKqFl;
	
	private RoomKqTimeFlListViemItem item;
	/**
	 * Backing list of the adapter; it is only modified inside dealResult, which runs on the
	 * handler's thread.
	 */
	List<RoomKqTimeFlListViemItem> listKqFl =new ArrayList<RoomKqTimeFlListViemItem>();
	
	private HandlerThread handlerThread = new HandlerThread("KqXsFlActivity");
	private Handler subThreadHandler;
	@SuppressLint("HandlerLeak")
	private Handler handler;
	private IndexSQLiteServer indexSQLiteServer;
	
	/**
	 * 异步刷新图片
	 */
	private ImageView imgRefresh;
	private RelativeLayout rlRefresh;
	private RefreshImage refresh;
	String showType;
	
	private DynamicListView lvKqCount;
	private int listViewId=R.id.dynamic_listview;
	private int imgRefreshId=R.id.refresh_img;
	private int rlRefreshId=R.id.refresh_layout;
	
	/**
	 * 按学部、年级或班级得到统计项集合
	 */
	private Runnable runnableGetJqFlCount;
	/**
	 * Filled on the worker thread and copied into listKqFl only after the completion message, so
	 * the adapter never shows a half-built list.
	 */
	List<RoomKqTimeFlListViemItem> listKqFl1 =new ArrayList<RoomKqTimeFlListViemItem>();
	
	public JqFlDetailActivity() {
		super();
		// HandlerThread.getLooper returns null before the thread starts, so start must come before
		// the worker Handler is built.
		handlerThread.start();
		subThreadHandler = new Handler(handlerThread.getLooper()){
			public void handleMessage(android.os.Message msg) {
				try {
					super.handleMessage(msg);
				} catch (Exception e) {
					Log.e(TAG, "subThreadHandler----出错", e);
				}
			};
		};
		
		// The no-argument Handler binds to the looper of the thread constructing the activity,
		// which is why dealResult may touch views.
		handler= new Handler() {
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
		
		runnableGetJqFlCount=new Runnable() {
			@Override
			public void run() {
				try {
					Map<String,Object> map=new HashMap<String, Object>();
					map.put("end", "ok");
					map.put("message", "获取成功");
					map.put(MyData.MSG_TYPE, "runnableGetJqFlCount");
					
					// The item's id selects the level to list: "学部" (division), "年级" (grade) or
					// "班级" (class); any other id yields an empty list.
					String id=item.getId();
					// Cleared so that running the query again does not duplicate rows.
					listKqFl1.clear();
					indexSQLiteServer.openDataBase();
					try {
					
					if("学部".equals(id)){
						List<SchoolCode> schoCodes = indexSQLiteServer.getSchoolCodeList(MyData.SCHOOL_CODE);
						if(!QwyUtil.isNullAndEmpty(schoCodes)){
							for (SchoolCode code : schoCodes) {
								// Division rows pass empty grade and class ids, so sjzuz keeps the
								// incoming item's own grade and class ids.
								sjzuz(code.getId(),"" , "", code.getSchoolName(), id);
							}
						}
					}else if("年级".equals(id)){
						List<SchoolCode> schoCodes = indexSQLiteServer.getSchoolCodeList(MyData.SCHOOL_CODE);
						Map<String,String> mapSchoolCode=new HashMap<String, String>();
						for (SchoolCode code : schoCodes) {
							mapSchoolCode.put(code.getId(), code.getSchoolName());
						}
						
						List<Yesr> gradeList = indexSQLiteServer.getGradeList(MyData.SCHOOL_CODE, null);
						if(!QwyUtil.isNullAndEmpty(gradeList)){
							for (Yesr yesr : gradeList) {
								// Grades whose school id is not among the school codes are
								// skipped; the row name is the school name followed by the grade
								// name.
								if(!QwyUtil.isNullAndEmpty(mapSchoolCode.get(yesr.getShoolId()))){
									String name=new StringBuilder().append(mapSchoolCode.get(yesr.getShoolId())).append(yesr.getYesrName()).toString();
									sjzuz(yesr.getShoolId(),yesr.getId() , "", name, id);
								}
							}
						}
					}else if("班级".equals(id)){
						List<SchoolCode> schoCodes = indexSQLiteServer.getSchoolCodeList(MyData.SCHOOL_CODE);
						Map<String,String> mapSchoolCode=new HashMap<String, String>();
						for (SchoolCode code : schoCodes) {
							mapSchoolCode.put(code.getId(), code.getSchoolName());
						}
						
						List<Yesr> gradeList = indexSQLiteServer.getGradeList(MyData.SCHOOL_CODE, null);
						Map<String,Yesr> mapYesr=new HashMap<String, Yesr>();
						for (Yesr yesr : gradeList) {
							mapYesr.put(yesr.getId(), yesr);
						}
						
						List<Studentclass> classList = indexSQLiteServer.getClassList(MyData.SCHOOL_CODE, null);
						if(!QwyUtil.isNullAndEmpty(classList)){
							for (Studentclass studentclass : classList) {
								// Classes whose grade id is unknown are skipped; the name joins
								// school, grade and class names, and the ids come from the grade
								// record.
								if(!QwyUtil.isNullAndEmpty(mapYesr.get(studentclass.getYesrId()))){
									String name=new StringBuilder().append(mapSchoolCode.get(mapYesr.get(studentclass.getYesrId()).getShoolId())).append(mapYesr.get(studentclass.getYesrId()).getYesrName()).append(studentclass.getClassName()).toString();
									sjzuz(mapYesr.get(studentclass.getYesrId()).getShoolId(),studentclass.getYesrId(),studentclass.getId() , name, id);
								}
							}
						}
					}
					
					} finally {
						// The database is closed even when a query throws; the exception then
						// reaches the outer catch, which reports failure.
						indexSQLiteServer.closeDataBase();
					}
					// dealResult reads the "end", "message" and MSG_TYPE values back from the
					// message's data Bundle.
					handler.sendMessage(QwyUtil.mapParseToMessage(map));
				} catch (Exception e) {
					Log.e(TAG, "runnableGetKqFlCount---异常", e);
					// A what of -1 tells dealResult the query failed.
					handler.sendEmptyMessage(-1);
				}
				
			}
		};
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// The caller must supply "rkqFl"; its id titles the screen and drives the query level.
		item=(RoomKqTimeFlListViemItem)getIntent().getSerializableExtra("rkqFl");
		showType=(String)getIntent().getSerializableExtra("type");
		Log.i(TAG,"showType:====="+showType);
		txtTopTitle.setText("选择"+item.getId());
		initWidget();
		initListener();
		progressDialog = ProgressDialog.show(this,null,"正在查询，请稍候...");
		// Posted only after initWidget, because the runnable needs indexSQLiteServer.
		subThreadHandler.post(runnableGetJqFlCount);
		
	}

	private void initWidget() {
		imgRefresh = (ImageView) findViewById(imgRefreshId);
		rlRefresh = (RelativeLayout) findViewById(rlRefreshId);
		refresh = new RefreshImage(this,imgRefresh, rlRefresh);
		indexSQLiteServer =new IndexSQLiteServer(this);
		
		lvKqCount=(DynamicListView)findViewById(listViewId);
		adapterKqFl= new KqXsFlAdapter(this, listKqFl);
		lvKqCount.setAdapter(adapterKqFl);
	}

	private void initListener() {
		// The whole list is loaded in one query, so loading more at the bottom is turned off.
		lvKqCount.setDoMoreWhenBottom(false);
		lvKqCount.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Looks up the row by the id the adapter reports for it, not by position.
				RoomKqTimeFlListViemItem kqTimeFlListViemItem = listKqFl.get((int)id);
				JqStatisticalParameter jqTj=new JqStatisticalParameter();
				
				jqTj.setDivisionId(kqTimeFlListViemItem.getDivisionId());
				jqTj.setYesrId(kqTimeFlListViemItem.getYesrId());
				jqTj.setClassId(kqTimeFlListViemItem.getClassId());
				jqTj.setStrName(kqTimeFlListViemItem.getName());
				jqTj.setData(kqTimeFlListViemItem.getData());
				jqTj.setType("4");
				
				Log.i(TAG,"点击id=="+item.getId()+",id="+id);
				// Any showType other than "ls", including null, opens a class detail screen when
				// the row has a class id, otherwise the general detail screen with showType "1".
				if(!"ls".equals(showType)){
					if(!QwyUtil.isNullAndEmpty(jqTj.getClassId())){
						Intent intent=new Intent(JqFlDetailActivity.this,JqXsFlClassDeailTjActivity.class);
						Bundle bundle=new Bundle();
						bundle.putSerializable("jqtj", jqTj);
						intent.putExtras(bundle);
						startActivity(intent);
					}else{
						Intent intent=new Intent(JqFlDetailActivity.this,JqXsTjDetailActivity.class);
						Bundle bundle=new Bundle();
						bundle.putSerializable("parameter", jqTj);
						bundle.putString("showType", "1");
						intent.putExtras(bundle);
						startActivity(intent);
					}
				}else{
					// In "ls" mode both branches open LsXsTjActivity with the same converted
					// parameter.
					LsStatisticalparameter lsStatisticalParameter=zhuanHuan(kqTimeFlListViemItem);
					if(!QwyUtil.isNullAndEmpty(jqTj.getClassId())){
						Intent intent=new Intent(JqFlDetailActivity.this,LsXsTjActivity.class);
						Bundle bundle=new Bundle();
						bundle.putSerializable("parameter", lsStatisticalParameter);
						intent.putExtras(bundle);
						startActivity(intent);
					}else{
						Intent intent=new Intent(JqFlDetailActivity.this,LsXsTjActivity.class);
						Bundle bundle=new Bundle();
						bundle.putSerializable("parameter", lsStatisticalParameter);
						intent.putExtras(bundle);
						startActivity(intent);
					}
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
		super.onDestroy();
		// Stops the worker looper, so a query that has not started yet is dropped.
		handlerThread.quit();
	}

	private void dealResult(Message msg) {
		try{
			Bundle bn=msg.getData();
			if(msg.what==-1){
				MyToast.showMyToast(this, "查询出现异常，请重新尝试");
			}else{
				String type=bn.getString(MyData.MSG_TYPE);
				String end=bn.getString("end");
				String message=bn.getString("message");
				if("runnableGetJqFlCount".equals(type)){
					// The old rows are cleared in both cases; new rows are copied in only when
					// "end" is "ok".
					listKqFl.clear();
					if("ok".equals(end)){
						listKqFl.addAll(listKqFl1);
						adapterKqFl.notifyDataSetChanged();
					}else{
						MyToast.showMyToast(this, message);
					}
					lvKqCount.doneMore();
					// Stops the refresh animation once results arrive.
					refresh.shutdownScheduledExecutorService();
				}
			}
		}catch (Exception e) {
			
			Log.e(TAG, "dealResult----出错",e);
			MyToast.showMyToast(this, "查询出现异常，请重新尝试");
		
		}finally{
			// Dismissing here closes the dialog on success, on a -1 message and on an exception.
			if(progressDialog!=null){
				progressDialog.dismiss();
			}
		}
	}
	
	/**
	 * Builds one row from the incoming item. The date, type and school code are copied unchanged,
	 * and the division, grade and class ids start as the item's values. Each non-empty argument
	 * then overrides the matching id. The row goes into listKqFl1, the worker-side list.
	 */
	public void sjzuz(String divisionId,String yesrId,String classId,String name,String type){
		RoomKqTimeFlListViemItem kqFl=new RoomKqTimeFlListViemItem();
		// The row id concatenates the three ids; for example, division "3", grade "12" and class
		// "" give "312".
		kqFl.setId(new StringBuilder().append(divisionId).append(yesrId).append(classId).toString());
		kqFl.setName(name);
		kqFl.setData(item.getData());
		kqFl.setType(item.getType());
		kqFl.setSchoolcode(item.getSchoolcode());
		kqFl.setDivisionId(item.getDivisionId());
		kqFl.setYesrId(item.getYesrId());
		kqFl.setClassId(item.getClassId());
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
	 * Copies the ids, the name and the date into the "ls" parameter type, with type "4" as in the
	 * other path.
	 */
	private LsStatisticalparameter zhuanHuan(RoomKqTimeFlListViemItem kqTimeFlListViemItem){
		LsStatisticalparameter jqTj=new LsStatisticalparameter();
		
		jqTj.setDivisionId(kqTimeFlListViemItem.getDivisionId());
		jqTj.setYesrId(kqTimeFlListViemItem.getYesrId());
		jqTj.setClassId(kqTimeFlListViemItem.getClassId());
		jqTj.setStrName(kqTimeFlListViemItem.getName());
		jqTj.setData(kqTimeFlListViemItem.getData());
		jqTj.setType("4");
		return jqTj;
	}

}

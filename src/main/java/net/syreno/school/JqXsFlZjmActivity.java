/*
 * Shows a sleep-statistics menu of three query levels (by division, grade and class) and opens a
 * detail screen for the chosen level. onCreate shows a progress dialog and posts
 * runnableGetJqFlCount to subThreadHandler's background thread, which builds the three items
 * locally and sends them to the UI-side handler. dealResult then copies the items into listKqFl,
 * the list shared with adapterKqFl, refreshes the list view and dismisses the dialog. The
 * background thread starts in the constructor and is quit in onDestroy.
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
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.syreno.common.MyData;
import net.syreno.common.MyToast;
import net.syreno.common.RefreshImage;
import net.syreno.leader.R;
import net.syreno.orm.RoomKqTimeFlListViemItem;
import net.syreno.overwrite.DynamicListView;
import net.syreno.school.adapter.KqXsFlAdapter;
import net.syreno.util.QwyUtil;

/**
 * 就寝统计
 *
 */
public class JqXsFlZjmActivity extends JqXsTopActivuty implements View.OnClickListener{

	private static final String TAG="JqXsFlZjmActivity";
	/**
	 * Shown in onCreate before the background work is posted, and dismissed in dealResult's
	 * finally block on every path, including errors.
	 */
	private ProgressDialog progressDialog;
	//保存就寝统计结果
	List<RoomKqTimeFlListViemItem> listKqFl=new ArrayList<RoomKqTimeFlListViemItem>();
	private KqXsFlAdapter adapterKqFl;
	/**
	 * Started in the constructor so that subThreadHandler can be bound to its looper straight
	 * away.
	 */
	private HandlerThread handlerThread=new HandlerThread("JqXsFlZjmActivity");
	
	private DynamicListView lvKqCount;
	private int listViewId=R.id.dynamic_listview;
	private TextView rlFlCxTextView;
	private int rlFlCxTextViewId=R.id.rl_fl_cx_textView;
	
	//刷新按钮
	private RefreshImage refresh;
	private ImageView imgRefresh;
	private int imgRefreshId=R.id.refresh_img;
	private RelativeLayout rlRefresh;
	private int rlRefreshId=R.id.refresh_layout;
	private Handler subThreadHandler;
	
	@SuppressLint("HandlerLeak")//抑制Handler内存泄漏警告
	private Handler handler;
	private Runnable runnableGetJqFlCount;
	
	/**
	 * The handlers are built here rather than in onCreate, so they already exist when onCreate
	 * posts the first task.
	 */
	public JqXsFlZjmActivity(){
		handlerThread.start();
		subThreadHandler=new Handler(handlerThread.getLooper()) {
			
			@Override
			public void handleMessage(Message msg) {
				try{
					super.handleMessage(msg);
				}catch(Exception e){
					Log.e(TAG, "subThreadHandler----出错", e);
				}
			}
		};
		
		// The no-argument Handler binds to the looper of the thread that constructs the activity,
		// so dealResult runs on that thread and can touch views.
		handler=new Handler(){

			@Override
			public void handleMessage(Message msg) {
				try{
					super.handleMessage(msg);
					dealResult(msg);
				}catch(Exception e){
					Log.e(TAG, "handler----出错", e);
				}
			}
			
		};
		
		// The list is created empty just before the check, so the check always passes and exactly
		// three items are added, one per level. The "学部", "年级" and "班级" strings are stored as both
		// the id and the display name, and each item carries today's date formatted by
		// QwyUtil.fmDate, type "2" and the school code.
		runnableGetJqFlCount=new Runnable() {
			
			@Override
			public void run() {
				try{
					Map<String,Object> map=new HashMap<String,Object>();
					map.put("end", "ok");
					map.put("message", "获取成功");
					map.put(MyData.MSG_TYPE, "runnableGetJqFlCount");
					List<RoomKqTimeFlListViemItem> countItems=new ArrayList<RoomKqTimeFlListViemItem>();
					if(QwyUtil.isNullAndEmpty(countItems))	{
						RoomKqTimeFlListViemItem item=new RoomKqTimeFlListViemItem();
						item.setId("学部");
						item.setName("按学部查询");
						item.setData(QwyUtil.fmDate.format(new Date()));
						item.setType("2");
						item.setSchoolcode(MyData.SCHOOL_CODE);//学校/学段编号
						countItems.add(item);

						item=new RoomKqTimeFlListViemItem();
						item.setId("年级");
						item.setName("按年级查询");
						item.setData(QwyUtil.fmDate.format(new Date()));
						item.setType("2");
						item.setSchoolcode(MyData.SCHOOL_CODE);//学校/学段编号
						countItems.add(item);

						item=new RoomKqTimeFlListViemItem();
						item.setId("班级");
						item.setName("按班级查询");
						item.setData(QwyUtil.fmDate.format(new Date()));
						item.setType("2");
						item.setYesrId("yesrIdTan");
						item.setSchoolcode(MyData.SCHOOL_CODE);//学校/学段编号
						countItems.add(item);	
					}
					// dealResult reads MSG_TYPE, "end" and "message" from the message's data
					// bundle, so the map carries those keys, while the items travel separately in
					// msg.obj.
					Message msg=QwyUtil.mapParseToMessage(map);
					msg.obj=countItems;
					handler.sendMessage(msg);                               
				}catch(Exception e){
					Log.e(TAG, "runnableGetKqFlCount---异常", e);
					// what = -1 tells dealResult to show the generic failure toast without reading
					// any bundle keys.
					handler.sendEmptyMessage(-1);
				}
			}
		};

	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		txtTopTitle.setText("就寝统计");
		VISIBLE("1");
		
		// initWidget must run before the next lines, because it assigns rlFlCxTextView and the
		// adapter that the result will fill.
		initWidget();
		initListener();
		rlFlCxTextView.setText("选择级别查询");
		progressDialog = ProgressDialog.show(this, null, "正在查询，请稍候...");
		subThreadHandler.post(runnableGetJqFlCount);
	}

	private void initWidget() {
		lvKqCount=(DynamicListView) findViewById(listViewId);
		lvKqCount.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Uses the adapter's item id as an index into listKqFl, which works only while the
				// adapter's getItemId returns the position in that list.
				RoomKqTimeFlListViemItem item=listKqFl.get((int)id);
				Log.i(TAG, "点击id=="+item.getId()+",id="+id);
				Intent intent=new Intent(JqXsFlZjmActivity.this, JqFlDetailActivity.class);
				Bundle bundle=new Bundle();
				// The whole item is passed to JqFlDetailActivity as a Serializable under the key
				// "rkqFl".
				bundle.putSerializable("rkqFl", item);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			
		});

		imgRefresh=(ImageView) findViewById(imgRefreshId);
		rlRefresh=(RelativeLayout) findViewById(rlRefreshId);
		refresh=new RefreshImage(this, imgRefresh, rlRefresh);
		rlFlCxTextView=(TextView)findViewById(rlFlCxTextViewId);
		
		adapterKqFl=new KqXsFlAdapter(this, listKqFl);
		lvKqCount.setAdapter(adapterKqFl);
	}
	
	/**
	 * 初始化监听器
	 */
	private void initListener(){
		lvKqCount.setDoMoreWhenBottom(false);
	}
	@Override
	protected int getLayoutResId() {
		return R.layout.index_school_jqxs_flzjm;
	}

	@Override
	protected void onDestroy() {
		// Stops the background looper, so any task still queued on subThreadHandler is dropped.
		handlerThread.quit();
		super.onDestroy();
	}
	
	/**
	 * If the type matches and end is "ok", a non-empty list replaces listKqFl's contents in place,
	 * so the adapter keeps its reference. An empty list leaves the previous rows shown.
	 */
	private void dealResult(Message msg){
		try {
			Bundle bn=msg.getData();
			if(msg.what==-1){
				MyToast.showMyToast(this, "查询出现异常，请重新尝试");
				return;
			}
			String type=bn.getString(MyData.MSG_TYPE);
			String end=bn.getString("end");
			String message=bn.getString("message");
			if("runnableGetJqFlCount".equals(type)){
				if("ok".equals(end)){
					List<RoomKqTimeFlListViemItem> countItems=(List<RoomKqTimeFlListViemItem>) msg.obj;
					if(!QwyUtil.isNullAndEmpty(countItems)){
						listKqFl.clear();
						listKqFl.addAll(countItems);
						adapterKqFl.notifyDataSetChanged();
					}
					
				}else{
					MyToast.showMyToast(this, message);
				}
				lvKqCount.doneMore();                 
				refresh.shutdownScheduledExecutorService();
			}
		}catch(Exception e){
			Log.e(TAG, "dealResult----出错", e);
			MyToast.showMyToast(this, "查询出现异常，请重新尝试");
		}finally{
			if(progressDialog!=null)
				progressDialog.dismiss();
		}
	}
	

	
	
}

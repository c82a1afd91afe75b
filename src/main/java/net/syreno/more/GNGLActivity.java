/*
 * Lists function entries from the local SQLite store in a grid, lets each tap toggle an entry
 * between shown and hidden, and offers a top-right "默认" action that restores defaults. The
 * instance initializer starts a HandlerThread and builds two Runnables and two Handlers, both of
 * which feed dealResult. Loading runs on the worker and sends a fresh list to the main handler,
 * which swaps it into listMyFunctions and refreshes the adapter. Resetting also runs on the
 * worker, then messages the worker handler, whose dealResult sets isChangeSchool and reposts the
 * load. A tap on a "学校管理" entry sets that flag too.
 */
package net.syreno.more;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.syreno.common.MyData;
import net.syreno.common.MyToast;
import net.syreno.common.PublicTopActivity;
import net.syreno.leader.R;
import net.syreno.orm.MyFunctions;
import net.syreno.sqlite.IndexSQLiteServer;
import net.syreno.util.MyLog;
import net.syreno.util.QwyUtil;

/**
 * 功能设置
 */
public class GNGLActivity extends PublicTopActivity{
	private static final String TAG = "GNGLActivity";
	
	private HandlerThread handlerThread = new HandlerThread("GNSZActivity");
	private Handler subThreadHandler;
	@SuppressLint("HandlerLeak")
	private Handler handler;
	private Runnable runnableInitMyFunctions, runnableDefaultGrid;
	
	private GridView gridView;
	private GNSZBaseAdapter gnszAdapter;
	private IndexSQLiteServer indexSQLiteServer = null;
	
	private ArrayList<MyFunctions> listMyFunctions = new ArrayList<MyFunctions>();// 数据
	
	/**
	 * Static, so the flag outlives this activity; nothing here sets it back to false.
	 */
	public static boolean isChangeSchool=false;//学校管理功能是否有改动
	
	private int gridViewId=R.id.index_gridView;
	
	{
		// Started before getLooper is called for subThreadHandler below.
		handlerThread.start();
				
		runnableInitMyFunctions = new Runnable() {
			@SuppressWarnings({ "unchecked" })
			@Override
			public void run() {
				try {
					// Reload into a new list and hand it through handler, so the list and the
					// adapter are updated on the main thread.
					ArrayList<MyFunctions> newList = new ArrayList<MyFunctions>();
					// Each load opens and closes the database around the single query.
					indexSQLiteServer.openDataBase();
					newList.addAll(indexSQLiteServer.getMyFunctions("all", "all"));
					indexSQLiteServer.closeDataBase();
					Map<String, Object> map = new HashMap<String, Object>();
					map.put(MyData.MSG_TYPE, "runnableInitMyFunctions");

					Message msg = QwyUtil.mapParseToMessage(map);
					// The list travels in msg.obj, beside the Bundle that holds the type tag.
					msg.obj = newList;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.getLocalizedMessage();
					Log.e(TAG, e.getMessage(), e);
					MyLog.e(TAG, e.getMessage(), e);
					Log.e(TAG, e.getMessage());
				}
			}
		};
		
		runnableDefaultGrid = new Runnable() {
			@SuppressWarnings({ "unchecked" })
			@Override
			public void run() {
				try {
					indexSQLiteServer.openDataBase();
					// The defaults are written to the database here, but the grid only changes
					// once the reload reaches the main handler.
					indexSQLiteServer.defaultMyfunctions();
					indexSQLiteServer.closeDataBase();
					Map<String, Object> map = QwyUtil
							.createMapByMsgType("runnableDefaultGrid");

					Message msg = QwyUtil.mapParseToMessage(map);
					// This goes to the worker handler, so its dealResult branch runs off the main
					// thread and only sets the flag and queues the reload.
					subThreadHandler.sendMessage(msg);
				} catch (Exception e) {
					e.getLocalizedMessage();
					Log.e(TAG, e.getMessage(), e);
					MyLog.e(TAG, e.getMessage(), e);
					Log.e(TAG, e.getMessage());
				}
			}
		};
		
		subThreadHandler = new Handler(handlerThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				dealResult(msg);
			}
		};
		
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				dealResult(msg);
			}
		};
	}
	
	// 导入布局
	@Override
	protected int getLayoutResId() {
		return R.layout.index_more_gngl;
	}

	/**
	 * 关闭页面时，清空MyData.fragmentMap
	 */
	@Override
	protected void onDestroy() {
		try {
			MyData.fragmentMap.clear();
			handlerThread.quit();
			// The toast shows on every close, since each tap has already been written to the
			// database.
			MyToast.showMyToast(this, "保存成功", Toast.LENGTH_LONG);
			Log.i(TAG, "----------------onDestory");
			super.onDestroy();
		} catch (Exception e) {
			e.getLocalizedMessage();
			Log.e(TAG, e.getMessage(), e);
			MyLog.e(TAG, e.getMessage(), e);
			Log.e(TAG, e.getMessage());
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initWidget();
		initListener();
		
		// The top-right text becomes the reset action handled in onClick.
		txtTopRight.setText("默认");
		txtTopRight.setVisibility(View.VISIBLE);
		txtTopTitle.setText("功能设置");
		
		gnszAdapter = new GNSZBaseAdapter();
		gridView.setAdapter(gnszAdapter);
		// The first load is posted after the adapter is attached, so notifyDataSetChanged in
		// dealResult fills the grid.
		subThreadHandler.post(runnableInitMyFunctions);
	}
	
	/**
	 * 初始化控件
	 */
	private void initWidget(){ 		
		gridView = (GridView) findViewById(gridViewId);
		indexSQLiteServer = new IndexSQLiteServer(this);
	}

	/**
	 * 初始化监听器
	 */
	private void initListener(){
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// This database work runs on the main thread, unlike loading and resetting.
				indexSQLiteServer.openDataBase();
				ImageView imageView = (ImageView) view.findViewById(R.id.index_gridview_img);
				// The tag set in getView decides the toggle: an entry with isShow "0" carries
				// "显示", so a tap sets isShow "1", shows the "No" icon and sets the tag to "不显示"; a
				// second tap reverses this.
				String display=imageView.getTag().toString();
				int resId;
				// Grid position indexes listMyFunctions directly because the adapter reads the
				// same list.
				MyFunctions my=listMyFunctions.get(position);
				if("显示".equals(display)){
					resId = my.getImgResourceIdNo();
					my.setIsShow("1");
					imageView.setTag("不显示");
				}else{
					resId = my.getImgResourceId();
					my.setIsShow("0");
					imageView.setTag("显示");
				}
				// Each tap is saved at once; there is no separate save step.
				indexSQLiteServer.updateMyFunction(my);
				QwyUtil.setImageViewBitmap(GNGLActivity.this, imageView, resId);						
				String type=my.getType();
				if("学校管理".equals(type))
				{
					isChangeSchool=true;
					Log.i(TAG, "功能设置------学校管理有改动");
				}
				
				indexSQLiteServer.closeDataBase();
			}
		});
	}
	
	/**
	 * 当页面发生事件时触发的功能
	 * @param v
	 */
	@Override
	public void onClick(View v) {
		try {
			int id = v.getId();
			
			// txtTopRightId comes from PublicTopActivity; any other view is left to super.onClick.
			if (txtTopRightId == id) {
				subThreadHandler.post(runnableDefaultGrid);
			}
			
			super.onClick(v);
		}catch(Exception e){
			e.getLocalizedMessage();
			Log.e(TAG, e.getMessage(), e);
			MyLog.e(TAG, e.getMessage(), e);
			Log.e("err", e.getMessage());
		}
	}
	
	/**
	 * 处理子线程发回的消息
	 * @param msg
	 */
	private void dealResult(Message msg) {
		Bundle bu = msg.getData();
		String type = bu.getString(MyData.MSG_TYPE);
		
		if("runnableInitMyFunctions".equals(type)){
			listMyFunctions.clear();
			// Replacing the contents on the main thread keeps the adapter's list in step with
			// notifyDataSetChanged.
			listMyFunctions.addAll((ArrayList<MyFunctions>) msg.obj);
			gnszAdapter.notifyDataSetChanged();
			// Drops any further queued load posts, so several quick posts reload only once.
			subThreadHandler.removeCallbacks(runnableInitMyFunctions);
		}else if("runnableDefaultGrid".equals(type)){
			isChangeSchool=true;
			subThreadHandler.removeCallbacks(runnableDefaultGrid);
			// A reset ends in a full reload so the grid shows the restored states.
			subThreadHandler.post(runnableInitMyFunctions);
		}
	}
	
	// 以下是Adapter
	class GNSZBaseAdapter extends BaseAdapter {
		private LayoutInflater inflater = LayoutInflater.from(GNGLActivity.this);

		@Override
		public int getCount() {
			// The adapter has no copy of its own and always reads the activity's list.
			return listMyFunctions.size();
		}

		@Override
		public Object getItem(int position) {
			return listMyFunctions.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Views are only inflated when none is recycled; children are looked up again on
				// every call.
				convertView = inflater.inflate(R.layout.index_gridview_item, null); 
			}
			MyFunctions my = (MyFunctions) getItem(position);
			TextView txtnum = (TextView) convertView.findViewById(R.id.index_gridview_img_num);
			// The count badge in the shared item layout is always hidden on this screen.
			txtnum.setVisibility(View.GONE);
			
			ImageView imgIcon = (ImageView) convertView.findViewById(R.id.index_gridview_img);
			String isShow = my.getIsShow();
			if("3a369cc9-6266-42ae-9216-751619e60e1d".equals(my.getId()))
			{
				System.out.println("saf");
			}
			// For an isShow other than "0" or "1", resId stays 0 and the tag keeps whatever the
			// recycled view held.
			int resId=0;
			if("0".equals(isShow)) {
				resId = my.getImgResourceId();
				imgIcon.setTag("显示");
			} else if("1".equals(isShow)) {
				resId = my.getImgResourceIdNo();
				imgIcon.setTag("不显示");
			}
			Log.i(TAG, "-tan---id="+my.getId()+",name="+my.getName()+",resId="+resId+",isShow="+isShow+",imgIcon="+imgIcon);
			QwyUtil.setImageViewBitmap(GNGLActivity.this, imgIcon, resId);
			
			return convertView;
		}
	}
	
}

/*
 * Runs the main tabbed screen: a bottom bar of four tabs swaps fragments into one container and
 * restyles the icons and top bar. A background HandlerThread, started in the constructor, runs a
 * new-version check and two server-to-local sync jobs, one after another. Each sync reads a
 * per-user "last fetched" time from SharedPreferences, requests newer data from that time, saves
 * it to SQLite, and advances the stored time only on success. A broadcast receiver shows the
 * message-tab badge. Static flags and views let other code see whether this screen is in the
 * background and reach the tab badges.
 */
package net.syreno;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.util.Date;
import java.util.Map;

import net.syreno.AppAutoupdate.UpdateApk;
import net.syreno.AppAutoupdate.UpdateLoadApk;
import net.syreno.common.ActivityManager;
import net.syreno.common.MyData;
import net.syreno.common.MyToast;
import net.syreno.contact.ContactFragment;
import net.syreno.dataManager.DivisionGradeClassManager;
import net.syreno.dataManager.JqXsDataManager;
import net.syreno.leader.R;
import net.syreno.login.LoginActivity;
import net.syreno.message.MessageFragment;
import net.syreno.more.MoreFragment;
import net.syreno.orm.Teacher;
import net.syreno.school.SchoolFragment;
import net.syreno.service.MQTTMessagePushService;
import net.syreno.sqlite.SQLiteDao;
import net.syreno.subject.SubjectUtil;
import net.syreno.util.QwyUtil;

public class MainFragmentActivity extends FragmentActivity implements View.OnClickListener{
	/**
	 * The single worker thread for all posted background jobs, so those jobs never overlap; it is
	 * quit in onDestroy.
	 */
	private HandlerThread handlerThread = new HandlerThread(TAG);
	public MainFragmentActivity(){
		handlerThread.start();
		// Built here, registered in onCreate for the "TEL#message" action and unregistered in
		// onDestroy; each broadcast shows the message badge, and nothing in this class hides it
		// again.
		broadcastReceiver = new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
				Log.i(TAG, "-----首页----接收到广播----显示红点");
				MainFragmentActivity.imgMessageWD.setVisibility(View.VISIBLE);
			}
		};
		// 消息队列（需在后台线程启动之后创建）
		subThreadHandler = new Handler(handlerThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// No messages are handled here; the handler is used only through post and
				// postDelayed.
				super.handleMessage(msg);

			}
		};
	}
	
	
	/**
	 * Holds the service intent that onCreate builds; it is replaced each time onCreate runs.
	 */
	public static Intent it;
	private final static String TAG = "MainFragmentActivity";
	/**
	 * Set false in onCreate, onStart and onResume, and true in onPause, onStop and onDestroy; it
	 * is static so other classes can read it.
	 */
	public static boolean isBackground = true;
	private ImageView imgMessage,imgSchool,imgContact,imgMore,imgSetting,imgTopRight;
	/**
	 * imgSettingId and imgTopRightId hold the same id, so imgSetting and imgTopRight are one view,
	 * and clicks on it match the settings branch in onClick.
	 */
	private int imgMessageId=R.id.index_bottom_message;
	private int imgSchoolId=R.id.index_bottom_school;
	private int imgContactId=R.id.index_bottom_contact;
	private int imgMoreId=R.id.index_bottom_more;
	private int imgSettingId=R.id.index_top_setting;
	private int txtMenuNameId=R.id.index_top_menu_name;
	private int imgMessageWDId=R.id.index_bottom_message_wd;
	private int imgSchoolWDId=R.id.index_bottom_school_wd;
	private int imgContactWDId=R.id.index_bottom_contact_wd;
	private int imgMoreWDId=R.id.index_bottom_more_wd;
	private int topLayoutId=R.id.index_top_layout;
	private int imgTopRightId=R.id.index_top_setting;
	/**
	 * Tab badge views, filled in by initWidget; they are static so the receiver and other classes
	 * can toggle them.
	 */
	public static TextView imgMessageWD,imgSchoolWD,imgContactWD,imgMoreWD;
	private TextView txtMenuName;
	private RelativeLayout topLayout;
	private IntentFilter intentFilter;
	private BroadcastReceiver broadcastReceiver;
	/**
	 * Time of the last back press that showed the exit hint; it starts at 0, so the first press
	 * always shows the hint.
	 */
	private long exitTime=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "----------首页---主界面-----------onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.index_main);
		initWidget();
		initOnClickListener();
		net.syreno.common.ActivityManager.getInstance().addActivity(this);
		SubjectUtil.setSharedPreferences(this);
		
		it = new Intent(this, MQTTMessagePushService.class);
		startService(it);
		
		// changeBoutomBackground(2) below replaces this title with the school one, so the school
		// tab is the screen that opens first.
		txtMenuName.setText("消息中心");
		isBackground = false;
		intentFilter = new IntentFilter();
		intentFilter.addAction("TEL#message");
		// Must stay paired with unregisterReceiver in onDestroy.
		registerReceiver(broadcastReceiver,intentFilter);
		
		changeBoutomBackground(2);
		changeFragmentView(new SchoolFragment(),null);
		
		// Posted at once, so the update check runs on the worker thread before either sync job.
		subThreadHandler.post(UpdateApkRun);
		QwyUtil.setImageViewBitmap(this, imgTopRight, R.drawable.index_top_menu);  // 加载图片
		imgTopRight.setVisibility(View.GONE);
		// Both jobs wait 3*1000 = 3000 ms with the same delay; the looper runs them in posting
		// order, the division/grade/class job first and the hostel job second.
		subThreadHandler.postDelayed(runnableUpdateDivisionGradeClassList, 3*1000);
		subThreadHandler.postDelayed(runnableUpdateHostelInfoList, 3*1000);
	}

	/**
	 * Must run after setContentView; before that, findViewById has no layout to search and returns
	 * null.
	 */
	private void initWidget() {
		imgMessage=(ImageView) this.findViewById(imgMessageId);
		imgSchool=(ImageView) this.findViewById(imgSchoolId);
		imgContact=(ImageView) this.findViewById(imgContactId);
		imgMore=(ImageView) this.findViewById(imgMoreId);
		imgSetting=(ImageView) this.findViewById(imgSettingId);
		txtMenuName=(TextView) this.findViewById(txtMenuNameId);
		imgMessageWD=(TextView) this.findViewById(imgMessageWDId);
		imgSchoolWD=(TextView) this.findViewById(imgSchoolWDId);
		imgContactWD=(TextView) this.findViewById(imgContactWDId);
		imgMoreWD=(TextView) this.findViewById(imgMoreWDId);
		topLayout=(RelativeLayout) this.findViewById(topLayoutId);
		imgTopRight=(ImageView)findViewById(imgTopRightId);
	}
	
	/**
	 * Relies on initWidget having run; a null view here would throw from onCreate.
	 */
	private void initOnClickListener(){
		imgMessage.setOnClickListener(this);
		imgSchool.setOnClickListener(this);
		imgContact.setOnClickListener(this);
		imgMore.setOnClickListener(this);
		imgSetting.setOnClickListener(this);
		imgTopRight.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// Each tab tap builds a new fragment instance; the settings branch does nothing, and any
		// exception is only logged.
		try{
			int viewid=view.getId();
			if(viewid==imgMessageId){
				changeBoutomBackground(1);
				changeFragmentView(new MessageFragment(),null);
			}else if(viewid==imgSchoolId){
				changeBoutomBackground(2);
				changeFragmentView(new SchoolFragment(),null);
			}else if(viewid==imgContactId){
				changeBoutomBackground(3);
				changeFragmentView(new ContactFragment(),null);
			}else if(viewid==imgMoreId){
				changeBoutomBackground(4);
				changeFragmentView(new MoreFragment(),null);
			}else if(viewid==imgSettingId){  // 最右边的“设置按钮”
			}
		}catch(Exception e){
			Log.e(TAG, "onClick----出错！", e);
		}
	}
	
	/**
	 * 位置是从1开始的 1：消息中心  2：学校管理  3：通讯录  4：更多
	 * @param position
	 */
	public void changeBoutomBackground(int position){
		// All four icons start at their normal drawables, and only the selected one is switched to
		// its "2" variant, so the previous tab's highlight is cleared.
		int imgMessageResId=R.drawable.index_bottom_message;
		int imgSchoolResId=R.drawable.index_bottom_school;
		int imgContactResId=R.drawable.index_bottom_contact;
		int imgMoreResId=R.drawable.index_bottom_more;
		// These are reset on every call so that the state set by the previous tab does not carry
		// over; for example, the contact tab's top-right icon is hidden again.
		topLayout.setVisibility(View.VISIBLE);
		imgTopRight.setVisibility(View.GONE);
		
		if(position==1){
			txtMenuName.setText("消息中心");
			imgMessageResId=R.drawable.index_bottom_message2;
		}else if(position==2){
			txtMenuName.setText("学校管理");
			imgSchoolResId=R.drawable.index_bottom_school2;
		}else if(position==3){
			txtMenuName.setText("通讯录");
			imgTopRight.setVisibility(View.VISIBLE);
			imgContactResId=R.drawable.index_bottom_contact2;
		}else if(position==4){
			// The more tab hides the whole top bar and leaves the title unchanged; a position
			// outside 1–4 leaves every icon in its normal state.
			topLayout.setVisibility(View.GONE);
			imgMoreResId=R.drawable.index_bottom_more2;
		}
		QwyUtil.setImageViewBitmap(this, imgMessage, imgMessageResId);
		QwyUtil.setImageViewBitmap(this, imgSchool, imgSchoolResId);
		QwyUtil.setImageViewBitmap(this, imgContact, imgContactResId);
		QwyUtil.setImageViewBitmap(this, imgMore, imgMoreResId);
	}
	/**
	 * 
	 * @param fragment
	 * @param mapValue 传入的数据
	 */
	public void changeFragmentView(Fragment fragment,Map<String,Object> mapValue){
		QwyUtil.changeFragmentView(this, fragment,R.id.index_frameLayout,mapValue,true);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Example: a press at time t shows the hint and stores t; a second press at t+1500 has a
		// gap of 1500 ≤ 2000, so the activity finishes; a press at t+2500 shows the hint again.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				MyToast.showMyToast(this, "再按一次退出当前页面");
				exitTime = System.currentTimeMillis();	
			} else {
				finish();
			}
			// Consuming the back key keeps the default back handling from closing the screen on
			// the first press.
			return true;
		} 
		boolean is= super.onKeyDown(keyCode, event);
		Log.i(TAG, "is:"+is);
		return is;
	}

	@Override
	protected void onStart() {
		try {
			super.onStart();
			isBackground = false;
			Log.i(TAG, "----------首页---主界面-----------onStart");
		} catch (Exception e) {
			Log.e(TAG, "onStart方法---出错", e);
		}
	}

	public void clbgcxdl() {
		// Runs from onResume, so every return to this screen checks again; this activity is not
		// finished and stays below the login screen.
		if (QwyUtil.isNullAndEmpty(Teacher.getInstance())) {
			Intent intent = new Intent(this, LoginActivity.class);
			this.startActivity(intent);
		}
	}

	@Override
	protected void onResume() {
		try {
			super.onResume();
			isBackground = false;
			clbgcxdl();
			Log.i(TAG, "----------首页---主界面-----------onResume");
		} catch (Exception e) {
			Log.e(TAG, "onResume方法---出错", e);
		}
	}

	@Override
	protected void onPause() {
		Log.i(TAG, "----------首页--主界面-----------onPause");
		isBackground = true;
		super.onPause();
	}

	@Override
	protected void onStop() {
		Log.i(TAG, "----------首页--主界面-----------onStop");
		isBackground = true;
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		Log.i(TAG, "----------首页--主界面-----------onDestroy");
		isBackground = true;
		// Balances the registration made in onCreate.
		unregisterReceiver(broadcastReceiver);
		// Quitting the looper drops any jobs still pending, for example the delayed syncs if the
		// screen closes within 3000 ms.
		handlerThread.quit();
		super.onDestroy();
	}
	

	
	
	
	// 以下是后台运行线程
	/**
	 * 更新apk线程
	 */
	Runnable UpdateApkRun = new Runnable() {
		@Override
		public void run() {
			try {
				// Runs on the worker thread; the result is handed to loadUpdatehandler so the
				// follow-up runs on that handler's thread.
				UpdateLoadApk updateLoadApk = new UpdateLoadApk(MainFragmentActivity.this);
				if (updateLoadApk.isUpdate()) {
					// A message is sent only when an update exists; otherwise nothing more
					// happens.
					Message msg = new Message();
					Bundle data = new Bundle();
					data.putString("isUp", "true");
					msg.setData(data);
					loadUpdatehandler.sendMessage(msg);
				}
			} catch (Exception e) {
				Log.e(TAG, "UpdateApkRun-自动更新提醒线程--出错", e);
			}
		}
	};

	/**
	 * Assigned in the constructor and bound to handlerThread's looper.
	 */
	private Handler subThreadHandler;

	/**
	 * 获取apk更新线程队列
	 */
	@SuppressLint("HandlerLeak")
	Handler loadUpdatehandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				// The only sender puts "true" under "isUp", so val is "true" whenever this runs
				// from UpdateApkRun.
				String val = msg.getData().getString("isUp");
				Log.i("mylog", "请求结果-->" + val);
				UpdateApk up = new UpdateApk(MainFragmentActivity.this);
				up.checkUpdate(val);
			} catch (Exception e) {
				Log.e(TAG, "loadUpdatehandler-线程--出错", e);
			}
		}
	};

	
												

	
	
	
	
	
	/**
	 * Reassigned by both sync jobs; they run one after another on the same thread, so neither
	 * replaces it while the other is still using it.
	 */
	private SQLiteDao sqLiteDao;
	
	
	//学部、年级、班级
	/**
	 * 从服务器更新学部、年级、班级的线程
	 */
	private Runnable runnableUpdateDivisionGradeClassList=new Runnable() {
		@Override
		public void run() {
			try{
				sqLiteDao=new SQLiteDao(MainFragmentActivity.this);
				Log.i(TAG, "开始获取服务器数据");
				// Taken before the request, so the stored mark never runs later than the moment
				// this fetch began.
				String now=QwyUtil.fmDateTime.format(new Date());
				boolean saveFlag=false;
				long start=System.currentTimeMillis();
				String lastTime=getUpdateDivisionGradeClassListTime();
				Log.i(TAG, "上次获取服务器数据时间："+lastTime);
				Map<String,Object> values=DivisionGradeClassManager.updateDivisionGradeClassList(lastTime);
				long end=System.currentTimeMillis();
				Log.i(TAG, "查询服务器数据耗时(ms)："+(end-start));
				Log.i(TAG, "服务器返回结果end："+values.get("end"));
				values.put(MyData.MSG_TYPE, "runnableUpdateDivisionGradeClassList");
				// "ok" saves the data and succeeds only if the save does; "noData" counts as
				// success; any other result leaves saveFlag false.
				if("ok".equals(values.get("end"))){
					long start_=System.currentTimeMillis();
					saveFlag=DivisionGradeClassManager.saveDivisionGradeClassList(sqLiteDao, values);
					long end_=System.currentTimeMillis();
					Log.i(TAG, "保存数据到本地耗时(ms)："+(end_-start_)+"，保存结果："+saveFlag);
				}else if("noData".equals(values.get("end"))){
					saveFlag=true;
				}
				// On failure the old time stays in place, so a later run asks the server from that
				// same time.
				if(saveFlag){
					updateDivisionGradeClassListTime(now);
				}
			}catch(Exception e){
				Log.e(TAG, "runnableUpdateDivisionGradeClassList----出错", e);
			}
		}
	};
	/**
	 * Same steps as the division/grade/class job, with its own preferences file, key and data
	 * manager.
	 */
	private Runnable runnableUpdateHostelInfoList=new Runnable(){
		public void run(){
			try{
				sqLiteDao=new SQLiteDao(MainFragmentActivity.this);
				Log.i(TAG, "开始获取服务器数据");
				String now=QwyUtil.fmDateTime.format(new Date());
				boolean saveFlag=false;
				long start=System.currentTimeMillis();
				String lastTime=getUpdateHostelInfoListTime();
				Log.i(TAG, "上次获取服务器数据时间："+lastTime);
				Map<String,Object> values=JqXsDataManager.updateHostelInfo(lastTime);
				long end=System.currentTimeMillis();
				Log.i(TAG, "查询服务器数据耗时(ms)："+(end-start));
				Log.i(TAG, "服务器返回结果end："+values.get("end"));
				values.put(MyData.MSG_TYPE, "runnableUpdateHostelInfoList");
				if("ok".equals(values.get("end"))){
					long start_=System.currentTimeMillis();
					saveFlag=JqXsDataManager.saveHostelInfo(sqLiteDao, values);
					long end_=System.currentTimeMillis();
					Log.i(TAG, "保存数据到本地耗时(ms)："+(end_-start_)+"，保存结果："+saveFlag);
				}else if("noData".equals(values.get("end"))){
					saveFlag=true;
				}
				if(saveFlag){
					updateHostelInfoListTime(now);
				}
			}catch(Exception e){
				Log.e(TAG, "runnableUpdateHostelInfoList----出错", e);
			}
		}
	};
	/**
	 * 获取最后一次从服务器更新 学部、年级、班级 的时间
	 */
	public String getUpdateDivisionGradeClassListTime() {
		// Stays null only if reading the preferences throws.
		String time=null;
		try{
			// Mode 0 is MODE_PRIVATE; prefixing the key with userId gives each user a separate
			// mark.
			SharedPreferences sp = this.getSharedPreferences("updateDivisionGradeClassListTime", 0);
			time= sp.getString(MyData.userId+"#"+"updateDivisionGradeClassListTime", "2000-01-01 00:00:00");  // 若不存在会返回默认值 "2000-01-01 00:00:00"
		}catch(Exception e){
			Log.e(TAG, "获取最后一次获取服务器学部、年级、班级的时间----出错",e);
		}
		return time;
	}
	/**
	 * 修改获取学部、年级、班级 ‘最后时间’
	 * @param lastTime
	 */
	public boolean updateDivisionGradeClassListTime(String lastTime){
		// Returns true only when the new time was written.
		boolean bool=false;
		
		// This read sits outside the try, so only parse errors below are caught here.
		SharedPreferences sp = this.getSharedPreferences("updateDivisionGradeClassListTime", 0);
		String storedTime = sp.getString(MyData.userId+"#"+"updateDivisionGradeClassListTime", "2000-01-01 00:00:00");  // 若不存在会返回默认值 "2000-01-01 00:00:00"
		try{
			// A null or empty time becomes the default; against a stored default, after() is then
			// false and nothing is written.
			if(QwyUtil.isNullString(lastTime)){
				lastTime="2000-01-01 00:00:00";
			}
			// Writing only a strictly later time keeps the mark from moving backwards; an equal
			// time is not written.
			if(QwyUtil.fmDateTime.parse(lastTime).after(QwyUtil.fmDateTime.parse(storedTime))){
				SharedPreferences.Editor editor = sp.edit();
				editor.putString(MyData.userId+"#"+"updateDivisionGradeClassListTime", lastTime);
				// commit writes synchronously, and its success flag is not checked.
				editor.commit();
				bool=true;
			}
		}catch(ParseException e){
			Log.e(TAG, "修改获取学部、年级、班级‘最后时间’---异常", e);
		}
		return bool;
	}
	/**
	 * Mirrors getUpdateDivisionGradeClassListTime with the hostel file and key; it returns null
	 * only if reading throws.
	 */
	public String getUpdateHostelInfoListTime(){
		String time=null;
		try{
			SharedPreferences sp = this.getSharedPreferences("updateHostelInfoListTime", 0);
			time= sp.getString(MyData.userId+"#"+"updateHostelInfoListTime", "2000-01-01 00:00:00");
		}catch(Exception e){
			Log.e(TAG, "获取最后一次获取服务器宿舍楼、楼层、宿舍的时间----出错",e);
		}
		return time;
	}
	/**
	 * Mirrors updateDivisionGradeClassListTime: it writes only a strictly later time and returns
	 * true only when it writes.
	 */
	public boolean updateHostelInfoListTime(String lastTime){
		boolean bool=false;
		SharedPreferences sp = this.getSharedPreferences("updateHostelInfoListTime", 0);
		String storedTime = sp.getString(MyData.userId+"#"+"updateHostelInfoListTime", "2000-01-01 00:00:00");  // 若不存在会返回默认值 "2000-01-01 00:00:00"
		try{
			if(QwyUtil.isNullString(lastTime)){
				lastTime="2000-01-01 00:00:00";
			}
			if(QwyUtil.fmDateTime.parse(lastTime).after(QwyUtil.fmDateTime.parse(storedTime))){
				SharedPreferences.Editor editor = sp.edit();
				editor.putString(MyData.userId+"#"+"updateHostelInfoListTime", lastTime);
				editor.commit();
				bool=true;
			}
		}catch(ParseException e){
			Log.e(TAG, "修改获取宿舍楼、楼层、宿舍‘最后时间’---异常", e);
		}
		return bool;
	}


}

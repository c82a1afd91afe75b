/*
 * A helper that shows an account-choice dialog and a class-switch dialog, and runs the school
 * login on a background HandlerThread. Choosing an account sends a "showDialog" message to
 * handler. dealResult then shows a progress dialog, copies the account into MyData statics and
 * posts runnableSchoolLogin, or runnableLoginBindWx first when loginType is "bind_login", to
 * subHandler. Each runnable does its network call, tags the result map with MyData.MSG_TYPE and
 * sends it back to handler. dealResult branches on that tag. The progress field must be set before
 * a login result or failure arrives, because those paths dismiss it.
 */
package net.syreno.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.syreno.MainFragmentActivity;
import net.syreno.common.MyData;
import net.syreno.common.MyToast;
import net.syreno.dataManager.ContactDataManager;
import net.syreno.dataManager.LoginDataManager;
import net.syreno.leader.R;
import net.syreno.orm.Contact;
import net.syreno.orm.Teachersubject;
import net.syreno.service.MQTTMessagePushService;
import net.syreno.sqlite.IndexSQLiteServer;
import net.syreno.util.QwyUtil;
import net.syreno.util.ShowImage;

/**
 * 辅助弹出选择用户窗口（含登录）
 */
public class ChooseUser {
	private String TAG = "ChooseUser";
	Context context;
	Activity activity;
	private ProgressDialog progress;
	/**
	 * handler is built without a Looper argument, so it uses the Looper of the thread that runs
	 * the constructor, and dealResult shows dialogs from it. subHandler runs posted Runnables one
	 * at a time on handlerthread.
	 */
	private Handler handler,subHandler;
	private HandlerThread handlerthread; 
	/**
	 * Holds whichever dialog actionAlertDialog or switchClassDialog showed last. Item clicks
	 * dismiss it through this field.
	 */
	private AlertDialog alertDialog;
	private LoginDataManager loginDataManager = new LoginDataManager();
	private IndexSQLiteServer indexsercer;
	/**
	 * The file depends on the constructor: "userRemember" for two arguments, "userAutoLogin" for
	 * three. It is passed to saveLoginData and removeLoginData.
	 */
	private SharedPreferences sharedPreferences		;
	/**
	 * loginType is set only by the three-argument constructor. Otherwise it stays null and
	 * dealResult never takes the bind branch.
	 */
	private String schoolIP,schoolCode,loginType;
	
	String path = "net.syreno.leader";
	
	
	public ChooseUser(Context context,Activity activity){
		try{
			this.context = context;
			handlerthread = new HandlerThread("chooseUserThread");
			handlerthread.start();
			this.activity = activity;
			// initHandler must run after handlerthread.start(), because HandlerThread.getLooper
			// returns null for a thread that has not started.
			initHandler();
			indexsercer = new IndexSQLiteServer(context);
			sharedPreferences		= context.getSharedPreferences("userRemember", Context.MODE_PRIVATE);
		}catch(Exception e){
			Log.e(TAG, "ChooseUser----出错",e);
		}
	}
	public ChooseUser(Context context,Activity activity,String loginType){
		try{
			this.context = context;
			handlerthread = new HandlerThread("chooseUserThread");
			handlerthread.start();
			this.activity = activity;
			initHandler();
			indexsercer = new IndexSQLiteServer(context);
			sharedPreferences		= context.getSharedPreferences("userAutoLogin", Context.MODE_PRIVATE);
			this.loginType = loginType;
		}catch(Exception e){
			Log.e(TAG, "ChooseUser----出错",e);
		}
	}
	@SuppressLint("HandlerLeak")
	private void initHandler(){
		// This handler only logs. Work reaches the background thread through post, which runs the
		// Runnable directly instead of calling handleMessage.
		subHandler = new Handler(handlerthread.getLooper()){
			@Override
			public void handleMessage(Message msg) {
				try{
					super.handleMessage(msg);
					
					System.out.println("线程在handler处理完消息后死掉了");
				}catch(Exception e){
					Log.e(TAG, "initHandler----出错",e);
				}
			}
		};
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				try{
					super.handleMessage(msg);
					dealResult(msg);
					System.out.println("线程在handler处理完消息后死掉了");
				}catch(Exception e){
					Log.e(TAG, "handler----出错",e);
				}
			}
		};
	}

	/**
	 * Fetches the server contact list. When the reply's "end" is "ok", it downloads each contact's
	 * picture that has a non-empty imgSrc.
	 */
	private Runnable runnableGetServerContacts = new Runnable() {
		@Override
		public void run() {
			try{
				Map<String,Object> values = ContactDataManager.getServerContact("");
				values.put(MyData.MSG_TYPE, "runnableGetServerContacts");
				if("ok".equals(values.get("end"))){
					Gson gson = QwyUtil.createGson();
					List<Contact> contactlist = gson.fromJson(values.get("data").toString(), new TypeToken<List<Contact>>(){}.getType());
					for(Contact contact:contactlist){
						String imgSrc = contact.getImgSrc();
						if(!QwyUtil.isNullAndEmpty(imgSrc)){
							String type;
							// Contacts whose type equals the student label go under "stu" and
							// every other contact goes under "tel". For example, SCHOOL_CODE "S1",
							// a student and imgSrc "a.jpg" give "/pictures/S1/stu/a.jpg".
							if("学生".equals(contact.getType())){
								type = "stu";
							}else{
								type = "tel";
							}
							String path = "/pictures/"+MyData.SCHOOL_CODE+"/"+type+"/"+imgSrc;
							ShowImage.saveInternetImageToLocal(context, path,"2"); 
						}
					}
				}
			}catch(Exception e){
				Log.e(TAG, "runnableGetServerContacts----出错",e);
			}
		}
	};
	/**
	 * Logs in to the teacherLogin endpoint on MyData.HTTP with MyData.userId and MyData.PASSWORD.
	 * It tags the result "runnableSchoolLogin" for dealResult. Any exception ends in
	 * postLoginFailed.
	 */
	private Runnable runnableSchoolLogin = new Runnable() {
		@Override
		public void run() {
			try{
				String url = MyData.HTTP+"/SchoolUserOnline/schoolUserOnline/teacherLogin";
				Log.i(TAG, "开始访问具体学校的服务器!核心代码: "+schoolCode+" ;访问地址: "+url);
				Map<String,Object> map = LoginDataManager.goLoginSchool(MyData.userId, MyData.PASSWORD, url);
				map.put(MyData.MSG_TYPE, "runnableSchoolLogin");
				Log.i("runnableSchoolLogin", "msg"+MyData.MSG_TYPE);
				// A result without "end" throws here. The catch logs it and reports the failure
				// to the UI thread.
				String end = map.get("end").toString();
				Log.i("runnableSchoolLogin", "msg"+MyData.MSG_TYPE);
				if("ok".equals(end)){
					Log.i("runnableSchoolLogin", "msg"+MyData.MSG_TYPE);
					// Login data is saved on this worker thread before the message is sent, so it
					// is stored by the time dealResult opens the main screen.
					loginDataManager.saveLoginData(context, map, indexsercer,path,sharedPreferences);
					Log.i("runnableSchoolLogin", "msg"+MyData.MSG_TYPE);
				}
				// dealResult reads MSG_TYPE, "end" and "enty" from this message's Bundle, so the
				// map must carry those keys.
				Message msg =  QwyUtil.mapParseToMessage(map);
				Log.i("runnableSchoolLogin", "msg"+MyData.MSG_TYPE);
				Log.i("runnableSchoolLogin", "msg"+msg.getData().getString(MyData.MSG_TYPE));
				handler.sendMessage(msg);
			}catch(Exception e){
				Log.e(TAG, "runnableSchoolLogin----出错",e);
				postLoginFailed();
			}
		}
	};
	
	/**
	 * Posts wxOpenId, userId and a fixed userType "tel" to the bind URL. dealResult either
	 * continues with runnableSchoolLogin or shows the server's message.
	 */
	private Runnable runnableLoginBindWx = new Runnable() {
		@Override
		public void run() {
			try{
				Log.i(TAG, "开始绑定微信openid !");
				String url = MyData.U_CODE_WX_BIND();
				Map<String,Object> params = new HashMap<String, Object>();
				params.put("wxOpenId", MyData.wx_openId);
				params.put("userId",MyData.userId);
				params.put("userType","tel");
				Map<String,Object>values = QwyUtil.accessIntentByPost(url,params);
				values.put(MyData.MSG_TYPE, "runnableLoginBindWx");
				Message msg = QwyUtil.mapParseToMessage(values);
				handler.sendMessage(msg);
			}catch(Exception e){
				Log.e(TAG, "runnableLoginBindWx----报错",e);
				postLoginFailed();
			}
		}
	};
	/**
	 * Each list row is one account map. A click builds the waiting text from school, grade plus
	 * class, and student name. For example, "A", "G1", "C2" and "S" give "【A G1C2 S】" followed by
	 * the waiting text. The click then sends a showDialog message with the account's url,
	 * schoolCode and id.
	 */
	public void actionAlertDialog(final List<Map<String,Object>> listMap){
		try{
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
	        final View layout = inflater.inflate(R.layout.login_choose_user_listview,(ViewGroup)activity.findViewById(R.id.layout_myview)); 
	        ListView myListView = (ListView)layout.findViewById(R.id.mylistview);
			MyAdapter adapter = new MyAdapter(context,listMap);
			myListView.setAdapter(adapter);
			myListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					System.out.println("进入了itemClick点击事件"+parent.getChildCount());
					RadioButton myRadioButton1 = (RadioButton)view.findViewById(R.id.login_choose_radio);
			        myRadioButton1.setChecked(true);
					Map<String,Object> map = listMap.get(position);
					String stuName = QwyUtil.objectToString(map.get("stuName"));
	            	String gradeName = QwyUtil.objectToString(map.get("gradeName"));
	            	String className = QwyUtil.objectToString(map.get("className"));
	            	String schoolName = QwyUtil.objectToString(map.get("schoolName"));
	            	String url = QwyUtil.objectToString(map.get("url"));
	            	String schoolCode = QwyUtil.objectToString(map.get("schoolCode"));
	            	StringBuffer strBuffer = new StringBuffer();
	                String userid = QwyUtil.objectToString(map.get("id"));
	            	strBuffer.append("【"+schoolName);
	            	strBuffer.append(" "+gradeName+className);
	            	strBuffer.append(" "+stuName);
	            	strBuffer.append("】正在登录,请稍候...");
	            	Log.i(TAG, "SchoolIP: "+url);
	            	Map<String,Object> values = new HashMap<String,Object>();
	            	
	            	values.put(MyData.MSG_TYPE,"showDialog");
					values.put("showValue", strBuffer.toString());
					values.put("schoolIP", url);
					values.put("schoolCode", schoolCode);
					values.put("accountNum",listMap.size());
					values.put("userid",userid);
					// The choice dialog is closed before the message is queued. The progress
					// dialog replaces it when dealResult handles the message after this click
					// returns.
					alertDialog.dismiss();
					handler.sendMessage(QwyUtil.mapParseToMessage(values));
				}
	         });    
	        // setting the dialog's view 
	        AlertDialog.Builder builder = new AlertDialog.Builder(context);
	        builder.setView(layout);   
	        alertDialog = builder.create();
	        alertDialog.show();
		}catch(Exception e){
			Log.e(TAG, "actionAlertDialog----出错",e);
		}
	}
	
	/**
	 * 切换班级弹窗
	 */
	public void switchClassDialog(final List<Teachersubject> teachersubjects,final TextView txtClassName){
		// A click copies the chosen Teachersubject's year, class, division (from getSchoolcodeId),
		// grade name, class name and type into MyData statics, and shows grade plus class in
		// txtClassName.
		try{
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
	        final View layout = inflater.inflate(R.layout.choose_class_listview,(ViewGroup)activity.findViewById(R.id.layout_myview_choose_class)); 
	        ListView myListView = (ListView)layout.findViewById(R.id.mylistview_choose_class);
	        SwitchClassAdapter adapter = new SwitchClassAdapter(context,teachersubjects);
			myListView.setAdapter(adapter);
			myListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					System.out.println("进入了切换班级点击事件"+parent.getChildCount());
					RadioButton radio = (RadioButton)view.findViewById(R.id.choose_class_radio);
					radio.setChecked(true);
					Teachersubject teachersubject = teachersubjects.get(position);
					MyData.teacher_YearId = QwyUtil.objectToString(teachersubject.getYesrId());
					MyData.teacher_ClassId = QwyUtil.objectToString(teachersubject.getClassId());
					MyData.teacher_DivisionId = QwyUtil.objectToString(teachersubject.getSchoolcodeId());
					MyData.teacher_GradeName = QwyUtil.objectToString(teachersubject.getGradeName());
					MyData.teacher_ClassName = QwyUtil.objectToString(teachersubject.getClassName());
					MyData.teacherType = QwyUtil.objectToString(teachersubject.getType());
					
					txtClassName.setText(MyData.teacher_GradeName+MyData.teacher_ClassName);
					
					// The shared resubscribe flag is raised only after the MyData class fields
					// hold the new class.
					MQTTMessagePushService.resubscribeRequested.set(true);
					alertDialog.dismiss();
				}
	         });    
	        // setting the dialog's view 
	        AlertDialog.Builder builder = new AlertDialog.Builder(context);
	        builder.setView(layout);   
	        alertDialog = builder.create();
	        alertDialog.show();
		}catch(Exception e){
			Log.e(TAG, "switchClassDialog----出错",e);
		}
	}
	
	/**
	 * Runs on handler's thread and dispatches on MSG_TYPE. Unknown types fall through untouched,
	 * and any exception is only logged.
	 */
	public void dealResult(Message msg){
		Log.i("dealResult", "dealResult");
		Bundle bundle = msg.getData();
		try{
			String msgType = bundle.getString(MyData.MSG_TYPE);
			if("showDialog".equals(msgType)){
				// The progress dialog created here is dismissed by the login-result branch, the
				// failed-bind branch or postLoginFailed.
				progress = ProgressDialog.show(context, null, bundle.getString("showValue"));
				MyData.userId = bundle.getString("userid");
				schoolIP = bundle.getString("schoolIP");
				schoolCode = bundle.getString("schoolCode");
				// MyData.HTTP and MyData.SCHOOL_CODE are global, and runnableSchoolLogin builds
				// its URL from MyData.HTTP.
				MyData.HTTP = schoolIP;
				MyData.SCHOOL_CODE = schoolCode;
				if("bind_login".equals(loginType)){
					subHandler.post(runnableLoginBindWx);
				}else{
					subHandler.post(runnableSchoolLogin);
				}
			}else if("runnableSchoolLogin".equals(msgType)){
				Log.i("dealResult", "dealResult runnableSchoolLogin");
				String end = bundle.getString("end");
				if("ok".equals(end)){
					// Success needs both "end" equal to "ok" and an "enty" that is non-null and
					// not the text "null" in any case. For example, an enty of "NULL" gives the
					// failure toast.
					Object obj = (Object)bundle.get("enty");
					if(obj != null&&!obj.toString().equalsIgnoreCase("null")){
						MyToast.showMyToast(context, "登录成功");
						Intent it = new Intent(context,MainFragmentActivity.class);
						activity.startActivity(it);
						activity.finish();
						// The static LoginActivity.loginActivity is finished too when it is set,
						// so neither screen stays behind the main screen.
						if(!QwyUtil.isNullAndEmpty(LoginActivity.loginActivity)){
							LoginActivity.loginActivity.finish();
						}
					}else{
						MyToast.showMyToast(context, "登录失败！");
					}
				}else{
					MyToast.showMyToast(context, "请重新登录");
					// A non-ok result clears the saved login from whichever preferences file the
					// constructor chose.
					loginDataManager.removeLoginData(sharedPreferences);
				}
				// The progress dialog from showDialog or toSchoolLogin is dismissed here once the
				// login result arrives.
				progress.dismiss();	
			}else if("runnableGetServerContacts".equals(msgType)){
				String end = bundle.getString("end");
				// Only failures show a toast. "noLogin" gets its own message, and every other
				// non-ok value gets the generic one.
				if(!"ok".equalsIgnoreCase(end)){
					if("noLogin".equalsIgnoreCase(end)){
						MyToast.showMyToast(context, "登录无效,请重新登录");
					}else{
						MyToast.showMyToast(context, "获取班级通讯录失败");
					}
				}
			}else if("runnableLoginBindWx".equals(msgType)){
				String end = bundle.getString("end");
				String message = bundle.getString("message");
				if("ok".equals(end)){
					MyToast.showMyToast(context, "绑定成功！");
					// The progress dialog stays up through the follow-up login. Only the failure
					// branch below dismisses it early.
					subHandler.post(runnableSchoolLogin);
				}else{
					progress.dismiss();
					MyToast.showMyToast(context, message);
				}
			}
		}catch(Exception e){
			Log.e(TAG, "dealResult----出错",e);
		}
	}
	
	/**
	 * Skips the account dialog and logs in with the MyData.userId and MyData.HTTP already set. The
	 * schoolCode given here is only used in runnableSchoolLogin's log line.
	 */
	public void toSchoolLogin(String schoolCode){
		this.schoolCode = schoolCode;
		progress = ProgressDialog.show(context, null, "正在登录，请稍后...");
		subHandler.post(runnableSchoolLogin);
	}
	
	/**
	 * Called from the worker thread. Posting to handler runs the dismiss and the toast on the
	 * thread that created the progress dialog.
	 */
	private void postLoginFailed(){
		handler.post(new Runnable() {
			@Override
			public void run() {
				progress.dismiss();
				MyToast.showMyToast(context, "登录失败！");
			}
		});
	}
}

/*
 * Runs the first step of password recovery: the user enters an 11-digit phone number, asks the
 * server to text a verification code, then submits that code for checking. Network calls run as
 * runnables on a private HandlerThread and report back as Messages to a main-thread handler, whose
 * dealResult updates the UI or, after a successful check, opens FindPasswordDoneActivity with the
 * phone and code. The time of the last code request is kept in SharedPreferences, and a Timer
 * ticking once a second turns it into a 60-second countdown on the get-code button, so the
 * countdown carries over when the screen is left and reopened.
 */
package net.syreno.login;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.syreno.common.MyData;
import net.syreno.common.MyToast;
import net.syreno.common.PublicTopActivity;
import net.syreno.leader.R;
import net.syreno.util.QwyUtil;

//找回密码第一步
public class FindPasswordActivity extends PublicTopActivity {

	private static final String TAG = "FindPasswordActivity";
	//handlerThread，处理子线程用
	private HandlerThread handlerThread=new HandlerThread(TAG);
	//获取验证码连续请求限制时间，单位秒
	private static final int LIMIT_SECONDS=60;
	/**
	 * Preference key under which setLastGetCodeTime stores the request time as text formatted by
	 * QwyUtil.fmDateTime; a missing or empty value means no countdown is active.
	 */
	private static final String KEY_LAST_TIME="validateCodeLastTime";
	private TextView btnGetCode,btnNext;
	private EditText etPhone,etValidateCode;
	
	private SharedPreferences mPref; 
	/**
	 * Null whenever no countdown runs: startCheckTimeTask creates it on demand and every cancel
	 * path sets it back to null, because a cancelled Timer cannot schedule again.
	 */
	private Timer timer;
	private TimerTask task;
	
	//关键字
	private int etPhoneId=R.id.et_phone;
	private int etValidateCodeId=R.id.et_validate_code;
	private int btnGetCodeId=R.id.btn_get_code;
	private int btnNextId=R.id.btn_next;
	
	/**
	 * Written by onClick on the main thread and read by the runnables on handlerThread, so a
	 * request sends whatever the last click stored.
	 */
	private String phone,validateCode;
	
	private ProgressDialog progressDialog;

	
	//初始化handlerThread
	{
		// Must stay above subThreadHandler: initializers run in textual order, and getLooper
		// returns null for a HandlerThread that has not been started.
		handlerThread.start();
	}
	
	@Override
	protected int getLayoutResId() {
		return R.layout.login_find_password;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
		
		    txtTopTitle.setText("忘记密码");
		    
		    initView();
			initListener();
			
			// Set before startCheckTimeTask, whose first tick runs at once on the Timer thread and
			// reads this preference.
			mPref =this.getSharedPreferences("times", Context.MODE_PRIVATE);
			// Resumes a countdown left from an earlier visit; if no time is stored, the first tick
			// cancels the timer again.
			startCheckTimeTask();
		} catch (Exception e) {
			Log.e(TAG, "onCreate----报错", e);
		}
	}
	
	/**
	 * 初始化界面内容
	 */
	private void initView() {
		etPhone=(EditText) findViewById(etPhoneId);
		etValidateCode=(EditText) findViewById(etValidateCodeId);
		btnGetCode=(TextView) findViewById(btnGetCodeId);
		btnNext=(TextView) findViewById(btnNextId);
	}
	
	/**
	 * 初始化监听器
	 */
	private void initListener() {
		btnGetCode.setOnClickListener(this);
		btnNext.setOnClickListener(this);
	}
	
	private void startCheckTimeTask(){
		if (timer==null) {
			timer=new Timer();
		}
		// Runs on the Timer's own thread, so it only reads the stored time and hands it to the
		// main-thread handler, where dealResult updates the button or stops the timer.
		task=new TimerTask() {
			@Override
			public void run() {
				String lastTime=getLastGetCodeTime();
				Map<String, Object> map=new HashMap<String, Object>();
				map.put(MyData.MSG_TYPE, "checkLimit");
				map.put("lastTime", lastTime);
				Message msg=QwyUtil.mapParseToMessage(map);
				handler.sendMessage(msg);
			}
		};
		// Delay 0 and period 1000 ms: one check at once, then one per second, matching the seconds
		// shown in the countdown text.
		timer.schedule(task,0,1000);
	}
	
	@Override
	public void onClick(View v) {
		try {
			int id=v.getId();
			if (id==btnNextId) {
				phone=etPhone.getText().toString().trim();
				validateCode=etValidateCode.getText().toString().trim();
				if (QwyUtil.isNullString(phone)) {
					MyToast.showMyToast(FindPasswordActivity.this, "手机号码不能为空");
					return;
				}
				// A format check only: exactly 11 characters, all digits according to
				// QwyUtil.isNumeric; a 10-digit number is rejected.
				if (phone.length()!=11||!QwyUtil.isNumeric(phone)) {
					MyToast.showMyToast(FindPasswordActivity.this, "手机号码格式不正确");
					return;
				}
				if (QwyUtil.isNullString(validateCode)) {
					MyToast.showMyToast(FindPasswordActivity.this, "验证码不能为空");
					return;
				}
				// The dialog and the disabled next button are undone in dealResult's finally block
				// once any non-countdown message arrives, including the -1 error message.
				progressDialog=ProgressDialog.show(this, null, "正在验证，请稍候...");
				changeBtnNextEnable(false);
				// Runnables posted to subThreadHandler run one at a time on handlerThread, so a
				// send and a check never overlap.
				subThreadHandler.post(runnableCheckCode);
			}else if(id==btnGetCodeId){
				phone=etPhone.getText().toString().trim();
				if (QwyUtil.isNullString(phone)) {
					MyToast.showMyToast(FindPasswordActivity.this, "手机号码不能为空");
					return;
				}
				if (phone.length()!=11||!QwyUtil.isNumeric(phone)) {
					MyToast.showMyToast(FindPasswordActivity.this, "手机号码格式不正确");
					return;
				}
				// The get-code button is not disabled here; it is disabled when a countdown tick
				// reaches changeGetCodeText.
				subThreadHandler.post(runnableSendCode);
			}
			super.onClick(v);
		} catch (Exception e) {
			Log.e(TAG, "onClick----报错", e);
		}
	}
	
	/**
	 * 发送验证码至手机
	 */
	private Map<String, Object> sendValidateCode(String phone){
		String url=MyData.U_SEND_VALIDATE_CODE();
		Map<String, Object> values=new HashMap<String, Object>();
		values.put("phone", phone);
		return QwyUtil.accessIntentByPost(url, values);
	}
	
	/**
	 * 验证验证码
	 */
	private Map<String, Object> checkCode(String phone,String code){
		String url=MyData.U_CHECK_CODE();
		Map<String, Object> values=new HashMap<String, Object>();
		values.put("phone", phone);
		values.put("validateCode", code);
		return QwyUtil.accessIntentByPost(url, values);
	}
	
	private Runnable runnableSendCode=new Runnable() {
		public void run() {
			try {
				// The time is stored before the request goes out, so the 60-second limit counts
				// from the attempt whether or not the server accepts it.
				setLastGetCodeTime();
				// Posted to handler so the timer is created on the main thread, where dealResult
				// and recoveryBtnGetCode also cancel it and set it to null.
				handler.post(new Runnable() {
					public void run() {
						startCheckTimeTask();
					}
				});
				Map<String, Object> reslutMap=sendValidateCode(phone);
				reslutMap.put(MyData.MSG_TYPE, "runnableSendCode");
				handler.sendMessage(QwyUtil.mapParseToMessage(reslutMap));
			} catch (Exception e) {
				Log.e(TAG, "runnableSendCode---异常",e);
				// A -1 message carries no data, so dealResult shows the generic error toast and
				// its finally block still re-enables the next button and closes the dialog.
				handler.sendEmptyMessage(-1);
			}
		}
	};
	
	private Runnable runnableCheckCode=new Runnable() {
		public void run() {
			try {
				Map<String, Object> reslutMap=checkCode(phone, validateCode);
				reslutMap.put(MyData.MSG_TYPE, "runnableCheckCode");
				handler.sendMessage(QwyUtil.mapParseToMessage(reslutMap));
			} catch (Exception e) {
				Log.e(TAG, "runnableCheckCode---异常",e);
				handler.sendEmptyMessage(-1);
			}
		}
	};
	
	/**
	 * 对应handlerThread的子线程handler
	 */
	private Handler subThreadHandler=new Handler(handlerThread.getLooper()){
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
			} catch (Exception e) {
				Log.e(TAG, "subThreadHandler----出错", e);
			}
		}
	};
	
	/**
	 * 主线程handler
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				dealResult(msg);
			} catch (Exception e) {
				Log.e(TAG, "handler----出错", e);
			}
		}
	};
	
	/***
	 * 处理倒计时检查、获取验证码及验证验证码的结果（来自handler）
	 */
	private void dealResult(Message msg){
		try {
			if (msg.what==-1) {
				MyToast.showMyToast(FindPasswordActivity.this, "发送验证码过程出现异常，请重新尝试");
				return;
			}else {
				Bundle bundle=msg.getData();
				String type=bundle.getString(MyData.MSG_TYPE);
				// "end" is the server's result code, with "ok" meaning success; on failure
				// "message" holds the text to show.
				String end=bundle.getString("end");
				if ("checkLimit".equals(type)) {
					String lastTime=bundle.getString("lastTime");
					// An empty stored time means no code has been requested, so the ticking timer
					// has nothing to count down and is stopped.
					if (QwyUtil.isNullString(lastTime)) {
						if (timer!=null) {
							timer.cancel();
							timer=null;
						}
					}else {
						changeGetCodeText(lastTime);
					}
				}else if ("runnableSendCode".equals(type)) {
					if("ok".equals(end)){
						MyToast.showMyToast(FindPasswordActivity.this, "验证码已成功发送到手机，请查收");
						return;
					}
					else{
						// Only "errorAccount" gives the get-code button back at once and cancels
						// the timer; other failures leave the countdown running.
						if ("errorAccount".equals(end)) {
							recoveryBtnGetCode();
							String message=bundle.getString("message");
							MyToast.showMyToast(FindPasswordActivity.this, message);
						}else {
							String message=bundle.getString("message");
							MyToast.showMyToast(FindPasswordActivity.this, message);
						}
					}
				}else if ("runnableCheckCode".equals(type)) {
					if("ok".equals(end)){
						MyToast.showMyToast(FindPasswordActivity.this, "验证成功");
						// Passes the accepted phone and code to the second step; finish then
						// removes this screen from the back stack.
						Intent intent=new Intent(FindPasswordActivity.this, FindPasswordDoneActivity.class);
						Bundle data=new Bundle();
						data.putString("phone", phone);
						data.putString("validateCode", validateCode);
						intent.putExtras(data);
						startActivity(intent);
						finish();
						return;
					}
					else{
						String message=bundle.getString("message");
						MyToast.showMyToast(FindPasswordActivity.this, message);
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "dealResult----出错", e);
			MyToast.showMyToast(FindPasswordActivity.this, "发送验证码过程出现异常，请重新尝试");
		}finally {
			// Not on the countdown's checkLimit ticks, which would end a running verification.
			if (!"checkLimit".equals(msg.getData().getString(MyData.MSG_TYPE))) {
			changeBtnNextEnable(true);
			if (progressDialog!=null) {
				progressDialog.dismiss();
			}
			}
		}
	}
	
	/***
	 * 上次获取验证码的时间，如超过1分钟，则恢复获取验证码，否则修改重新获取效果为倒计时
	 */
	private void changeGetCodeText(String lastGetCodeTime){
		try {
			// Example: stored 10:00:00 and now 10:00:45 gives distanceSecond 45, below 60, so
			// remain is 15 and the button reads 重新获取(15s); at 10:01:00 the distance is 60 and the
			// button is restored.
			long last=QwyUtil.fmDateTime.parse(lastGetCodeTime).getTime();
			long now=new Date().getTime();
			long distanceSecond=(now-last)/1000;
			if (distanceSecond<LIMIT_SECONDS) {
				long remain=LIMIT_SECONDS-distanceSecond;
				btnGetCode.setTextColor(getResources().getColor(R.color.gray_666666));
				btnGetCode.setBackgroundColor(getResources().getColor(R.color.gray_e6e6e6));
				btnGetCode.setText("重新获取("+remain+"s)");
				btnGetCode.setEnabled(false);
			}else {
				recoveryBtnGetCode();
			}
		} catch (Exception e) {
			Log.e(TAG, "changeGetCodeText---Exception", e);
		}
	}
	
	/**
	 * 恢复获取验证码
	 */
	private void recoveryBtnGetCode(){
		btnGetCode.setTextColor(getResources().getColor(R.color.white));
		btnGetCode.setBackgroundColor(getResources().getColor(R.color.home_blue2));
		btnGetCode.setText("获取验证码");
		btnGetCode.setEnabled(true);
		// The stored time is left in place; when the screen opens again after the limit, the first
		// tick finds it expired and comes back here to cancel the new timer.
		if (timer!=null) {
			timer.cancel();
			timer=null;
			Log.i(TAG, "限制时间已到，取消任务！");
		}
	}
	
	/**
	 * 改变按钮“下一步”可点击属性
	 */
	private void changeBtnNextEnable(boolean b){
		btnNext.setEnabled(b);
	}
	
	/**
	 * 设置上一次获取验证码的时间
	 */
	private void setLastGetCodeTime(){
		String nowTime = QwyUtil.fmDateTime.format(new Date());
		mPref.edit().putString(KEY_LAST_TIME, nowTime).commit();
	}
	
	/**
	 * 获取上次验证码的时间
	 */
	private String getLastGetCodeTime(){
		// Returns "" when nothing is stored, which dealResult treats as no active countdown.
		return mPref.getString(KEY_LAST_TIME, "");
	}
	
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops the ticks from posting to handler after the activity is gone; quit then
		// ends handlerThread's looper and drops any runnables still queued.
		if (timer!=null) {
			timer.cancel();
			timer=null;
		}
		handlerThread.quit();
	};

}

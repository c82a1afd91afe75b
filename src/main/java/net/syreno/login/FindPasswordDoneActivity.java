/*
 * Runs the second step of password recovery: it takes the phone number and verification code
 * passed in the intent extras, checks the new password entered twice, and sends all three to the
 * server. The request runs as a runnable on a private HandlerThread and the result returns as a
 * Message to a main-thread handler, whose dealResult closes the progress dialog and either shows a
 * success dialog that ends the activity or toasts the server's message.
 */
package net.syreno.login;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import net.syreno.common.MyData;
import net.syreno.common.MyToast;
import net.syreno.common.PublicTopActivity;
import net.syreno.leader.R;
import net.syreno.util.QwyUtil;

//找回密码第二步
public class FindPasswordDoneActivity extends PublicTopActivity {

	private static final String TAG = "FindPasswordDoneActivity";
	//handlerThread，处理子线程用
	private HandlerThread handlerThread=new HandlerThread(TAG);
	
	private TextView btnModify;
	private EditText etNewPassword,etConfirmPassword;
	private String newPassword,confirmPassword;
	private String phone,validateCode;
	
	//关键字
	private int etNewPasswordId=R.id.et_new_password;
	private int etConfirmPasswordId=R.id.et_confirm_password;
	private int btnModifyId=R.id.btn_modify;
	
	private ProgressDialog progressDialog;
	/**
	 * 初始化handlerThread
	 */
	{
		// Must run before subThreadHandler is initialized below, since getLooper on an unstarted
		// HandlerThread returns null.
		handlerThread.start();
	}
	@Override
	protected int getLayoutResId() {
		return R.layout.login_find_password2;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			
		    txtTopTitle.setText("设置密码");
		    txtTopRight.setText("确认修改");
		    txtTopRight.setVisibility(View.VISIBLE);
		    
		    initView();
			initListener();
			
			// Without both values from the first step there is nothing to send, so the activity
			// finishes; finish only schedules the close, and onCreate still returns normally.
			Bundle bundle=getIntent().getExtras();
			if (bundle==null) {
				finish();
			}
			else {
				phone=bundle.getString("phone");
				validateCode=bundle.getString("validateCode");
				if (QwyUtil.isNullString(phone)||QwyUtil.isNullString(validateCode)) {
					finish();
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "onCreate----报错", e);
		}
	}
	
	@Override
	protected void onDestroy() {
		handlerThread.quit();
		super.onDestroy();
	}
	
	/**
	 * 初始化界面内容
	 */
	private void initView() {
		etNewPassword=(EditText) findViewById(etNewPasswordId);
		etConfirmPassword=(EditText) findViewById(etConfirmPasswordId);
		btnModify=(TextView) findViewById(btnModifyId);
	}
	
	/**
	 * 初始化监听器
	 */
	private void initListener() {
		btnModify.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		try {
			int id=v.getId();
			// The top-right text and the bottom button both submit through the same checks.
			if (txtTopRightId==id||id==btnModifyId) {
				newPassword=etNewPassword.getText().toString().trim();
				confirmPassword=etConfirmPassword.getText().toString().trim();
				// Checks stop at the first failure: empty, mismatch, then the trimmed length must
				// be 8 to 20; 7 characters are rejected, while 8 or 20 are accepted.
				if (QwyUtil.isNullString(newPassword)||QwyUtil.isNullString(confirmPassword)) {
					MyToast.showMyToast(FindPasswordDoneActivity.this, "密码不能为空");
				}
				else if (!newPassword.equals(confirmPassword)) {
					MyToast.showMyToast(FindPasswordDoneActivity.this, "两次输入的密码不一致");
				}
				else if (newPassword.length()<8 || newPassword.length()>20) {
					MyToast.showMyToast(FindPasswordDoneActivity.this, "密码长度不合要求");
				}
				else {
					// The submit button stays enabled while the request runs; the dialog is
					// dismissed in dealResult's finally block for every result.
					progressDialog=ProgressDialog.show(this, null, "正在修改，请稍候...");
					subThreadHandler.post(runnableModifyPassword);
				}
			}
			super.onClick(v);
		} catch (Exception e) {
			Log.e(TAG, "onClick----报错", e);
		}
	}
	
	/**
	 * 设置新密码
	 */
	public Map<String, Object> modifyPassword(String phone,String validateCode,String newPassword){
		String url=MyData.U_MODIFY_PASSWORD();
		Map<String, Object> values=new HashMap<String, Object>();
		values.put("phone", phone);
		values.put("validateCode", validateCode);
		values.put("password", newPassword);
		return QwyUtil.accessIntentByPost(url, values);
	}
	

	/**
	 * Reads phone and validateCode set in onCreate and newPassword set in onClick, all on the main
	 * thread.
	 */
	private Runnable runnableModifyPassword=new Runnable() {
		public void run() {
			try {
				Map<String, Object> reslutMap=modifyPassword(phone, validateCode, newPassword);
				reslutMap.put(MyData.MSG_TYPE, "runnableModifyPassword");
				handler.sendMessage(QwyUtil.mapParseToMessage(reslutMap));
			} catch (Exception e) {
				Log.e(TAG, "runnableModifyPassword---异常",e);
				// A -1 message has no data, so dealResult shows the generic error toast and still
				// dismisses the dialog.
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
	 * 处理修改密码的结果（来自handler）
	 */
	private void dealResult(Message msg){
		try {
			if (msg.what==-1) {
				MyToast.showMyToast(FindPasswordDoneActivity.this, "修改密码过程出现异常，请重新尝试");
				return;
			}else {
				Bundle bundle=msg.getData();
				String type=bundle.getString(MyData.MSG_TYPE);
				String end=bundle.getString("end");
				if ("runnableModifyPassword".equals(type)) {
					if("ok".equals(end)){
						// The dialog is not cancelable, so its 登录 button, which finishes this
						// activity, is the only way to close it.
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setTitle("修改成功");
						builder.setCancelable(false);
						builder.setMessage("密码修改成功，请前往登录。");
						builder.setPositiveButton("登录", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								 FindPasswordDoneActivity.this.finish();
							}
						});
						AlertDialog alertDialog = builder.create();
						alertDialog.show();
					}
					else{
						// On failure the server's "message" is shown and the user can edit the
						// passwords and submit again.
						String message=bundle.getString("message");
						MyToast.showMyToast(FindPasswordDoneActivity.this, message);
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "dealResult----出错", e);
			MyToast.showMyToast(FindPasswordDoneActivity.this, "修改密码过程出现异常，请重新尝试");
		}finally {
			if (progressDialog!=null) {
				progressDialog.dismiss();
			}
		}
	}
	
}

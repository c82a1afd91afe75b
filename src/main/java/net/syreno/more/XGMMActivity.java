/*
 * Lets a user change their password: the three fields are checked on the main thread, the request
 * is sent from a background HandlerThread, and the reply comes back to a main-thread Handler.
 * onClick validates the input and posts runnableChangePass to subThreadHandler. The runnable calls
 * ChangeUserPass, tags the result map with MSG_TYPE and sends it to handler. handler's dealResult
 * shows the server message and, on "ok", closes all activities, clears stored data and opens
 * BackGroundActivity. The HandlerThread is started in the constructor and stopped in onDestroy, so
 * posted work runs only between those two points.
 */
package net.syreno.more;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.Map;

import net.syreno.common.ActivityManager;
import net.syreno.common.MyData;
import net.syreno.common.MyToast;
import net.syreno.common.PublicTopActivity;
import net.syreno.leader.R;
import net.syreno.login.BackGroundActivity;
import net.syreno.util.QwyUtil;

public class XGMMActivity extends PublicTopActivity {
	protected String TAG = "XGMMActivity";
	/**
	 * Background thread whose looper runs the password request; it must be started before its
	 * looper is read.
	 */
	private HandlerThread handlerThread = new HandlerThread("XGMMActivity");
	private EditText edtOldPassword;
	private EditText edtNewPassword;
	private EditText edtNewPassword2;
	private ImageView imgXsmm;

	protected static int edtOldPasswordId = R.id.setting_old_password;
	protected static int edtNewPasswordId = R.id.setting_new_password;
	protected static int edtNewPasswordId2 = R.id.setting_new_password2;
	protected static int imgXsmmId = R.id.setting_xsmm;

	boolean isShow;
	// 定义一个子线程中的handler，用来在子线程中进行相应操作
	private Handler subThreadHandler;

	protected int getLayoutResId() {
		return R.layout.index_more_xgmm;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Widgets are looked up after super.onCreate. initListener needs imgXsmm to be found
		// first, or setOnClickListener throws and its catch only logs the error.
		try {
			super.onCreate(savedInstanceState);
			this.initWidget();
			this.initListener();
			txtTopTitle.setText("修改密码");
			txtTopRight.setText("提交");
			txtTopRight.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			Log.e(TAG, "onCreate----出错", e);
		}
	}

	@Override
	protected void onDestroy() {
		// quit stops the background looper, so a password request still waiting in its queue is
		// dropped.
		handlerThread.quit();
		super.onDestroy();
	}

	private void initWidget() {
		edtOldPassword = (EditText) findViewById(edtOldPasswordId);
		edtNewPassword = (EditText) findViewById(edtNewPasswordId);
		edtNewPassword2 = (EditText) findViewById(edtNewPasswordId2);
		imgXsmm = (ImageView) findViewById(imgXsmmId);

	}

	private void initListener() {
		try {

			imgXsmm.setOnClickListener(this);
		} catch (Exception e) {
			Log.e(TAG, "initListener----出错", e);
		}
	}

	/**
	 * start() must come first because getLooper returns null for a thread that is not yet alive.
	 * Field initializers, including handlerThread and handler, have already run when this body
	 * begins.
	 */
	public XGMMActivity() {
		// 将handlerThread启动
		this.handlerThread.start();
		isShow = false;

		// 初始化子线程中的handler
		subThreadHandler = new Handler(this.handlerThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Messages sent here get only the default handling; the real work arrives as
				// posted Runnables.
				try {

					super.handleMessage(msg);
				} catch (Exception e) {
					Log.e(TAG, "subThreadHandler----出错", e);
				}
			}
		};

	}

	public void onClick(View v) {
		try {
			Log.i("key", "xgmmonclick");
			int id = v.getId();
			// The eye icon switches all three fields together, but only the old-password field's
			// current type decides the direction. 144 equals 0x90, the value the first branch
			// sets, so the click after it takes the else branch.
			if (imgXsmmId == id) {
				boolean isSame = true;
				if (edtOldPassword.getInputType() == 144) {
					isSame = false;
				}

				if (isSame) {
					imgXsmm.setImageResource(R.drawable.icon_set_xsmm2);
					edtOldPassword.setInputType(0x90);
					edtNewPassword.setInputType(0x90);
					edtNewPassword2.setInputType(0x90);
				} else {

					imgXsmm.setImageResource(R.drawable.icon_set_xsmm);
					edtOldPassword.setInputType(0x81);
					edtNewPassword.setInputType(0x81);
					edtNewPassword2.setInputType(0x81);
				}
			}
			// This is the submit button of the inherited top bar.
			if (txtTopRightId == id) {
				if (QwyUtil.isNullAndEmpty(edtOldPassword.getText())
						|| QwyUtil.isNullAndEmpty(edtNewPassword.getText())
						|| QwyUtil.isNullAndEmpty(edtNewPassword2.getText())) {
					MyToast.showMyToast(this, "密码不能为空", 1);
				} else if (!edtNewPassword.getText().toString()
						.equals(edtNewPassword2.getText().toString())) {
					MyToast.showMyToast(this, "两次输入的密码不一致", 1);
				} else {
					// The old password must be 1 to 20 characters and the new one 8 to 20. The
					// confirm field needs no length check because it already equals the new one.
					// Example: a new password "abc1234" (7 chars) shows the length toast, while
					// "abc12345" (8 chars) is posted.
					if (edtOldPassword.getText().toString().length() > 20
							|| edtNewPassword.getText().toString().length() > 20
							|| edtNewPassword.getText().toString().length() < 8
							|| edtOldPassword.getText().toString().length() < 1) {
						MyToast.showMyToast(this, "密码长度不合要求", 1);
					} else {
						subThreadHandler.post(runnableChangePass);
					}
				}
			}

			// The base class also receives every click, after the local handling.
			super.onClick(v);
		} catch (Exception e) {
			Log.e(TAG, "onClick----出错", e);
		}

	}

	/**
	 * 显示或隐藏输入法
	 * 
	 * @param isKeepShow
	 */
	public void showInputMode(boolean isKeepShow) {
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// true passes HIDE_IMPLICIT_ONLY, so the toggle hides the keyboard only if it was
			// shown implicitly; false passes 0.
			if (isKeepShow) {
				imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_IMPLICIT_ONLY);

			} else {
				imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);

			}
		} catch (Exception e) {
			Log.e(TAG, "showInputMode----出错", e);
		}
	}

	/**
	 * Runs on the background thread. The request and the response share one map: the result of
	 * accessIntentByPost is merged over the request keys, so a response key with the same name as
	 * a request key replaces it.
	 */
	public Map<String, Object> ChangeUserPass(String oldpassword,
			String newpassword, String url) {
		// 定义一个Map对象用来存储要返回的值

		Map<String, Object> values = new HashMap<String, Object>();

		// Empty input returns without any network call.
		if (QwyUtil.isNullAndEmpty(oldpassword)
				|| QwyUtil.isNullAndEmpty(newpassword)) {

			values.put("end", "error");
			values.put("end", "用户名或密码不能为空");
		} else {
			values.put("oldpassword", oldpassword);
			values.put("newpassword", newpassword);
			values.putAll(QwyUtil.accessIntentByPost(url, values));

		}

		return values;
	}

	private Runnable runnableChangePass = new Runnable() {
		public void run() {
			try {

				// The EditText contents are read from the background thread when the runnable
				// runs, not at the moment of the click.
				String url = MyData.U_ChangeUserPass();
				Log.i(TAG, "更改该用户密码: " + MyData.SCHOOL_CODE + " ;访问地址: " + url);

				Map<String, Object> map = ChangeUserPass(edtOldPassword
						.getText().toString(), edtNewPassword.getText()
						.toString(), url);

				// This tag is what dealResult matches to route the reply.
				map.put(MyData.MSG_TYPE, "runnableChangePass");
				Message msg = QwyUtil.mapParseToMessage(map);
				handler.sendMessage(msg);
			} catch (Exception e) {
				Log.e(TAG, "runnableChangePass----出错", e);
			}
		}
	};
	/**
	 * Created with no Looper argument, so it is bound to the thread that constructs the activity,
	 * and dealResult runs on that thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				dealResult(msg);
			} catch (Exception e) {
				Log.e(TAG, "handler----出错", e);
			}
		}
	};

	/**
	 * 对返回的结果进行处理
	 * 
	 * @param msg
	 */
	private void dealResult(Message msg) {
		Bundle bn = msg.getData();
		try {
			String msgType = bn.getString(MyData.MSG_TYPE);
			String end = bn.getString("end");
			String message = bn.getString("message");

			if ("runnableChangePass".equals(msgType)) {
				// The message is toasted before end is checked. If the reply has no end value,
				// end.equals throws and the catch only logs it.
				MyToast.showMyToast(this, message, 1);
				if (end.equals("ok")) {
					// 跳转到后台页面
					ActivityManager.getInstance().cleanAllActivity();
					MyData.clearData(this, false);
					Intent intent = new Intent(this, BackGroundActivity.class);
					startActivity(intent);
					finish();
				}

			}
		} catch (Exception e) {
			Log.e(TAG, "dealResult----出错", e);
		}
	}
}

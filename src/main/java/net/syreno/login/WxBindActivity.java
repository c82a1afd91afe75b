/*
 * Binds an account by phone number and password: a login Runnable posts them to the MyData login
 * URL on a background HandlerThread, and the reply comes back on the main thread. The instance
 * initializer starts that thread and builds its handler, the Runnable and the main-thread handler,
 * before onCreate runs. Clicking the login text shows a progress dialog and posts the Runnable.
 * The Runnable turns the response map into a Message tagged "runnableCodeService". dealResult then
 * parses the "data" and "datapw" JSON arrays, saves any student images, fills
 * MyData.ACCOUNT_LIST_MAP and opens a ChooseUser dialog. onDestroy quits the thread.
 */
package net.syreno.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.syreno.common.MyData;
import net.syreno.common.MyToast;
import net.syreno.leader.R;
import net.syreno.util.QwyUtil;
import net.syreno.util.ShowImage;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 微信账号绑定
 */
public class WxBindActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "WxBindActivity";
	/**
	 * Sent as the "usertype" request parameter.
	 */
	private static final String USERTYPE = "tel";
	private HandlerThread handlerThread = new HandlerThread(TAG);
	private Handler subThreadHandler;
	private Handler handler;
	private Runnable runnableCodeService;

	private EditText edtUsername, edtPassword;
	private TextView txtLogin;
	private String username;
	/**
	 * Holds the password text read from edtPassword, not a session cookie.
	 */
	private String cookie;// 密码

	/**
	 * Handed to ChooseUser as the login kind for this screen.
	 */
	public static final String BIND_LOGIN = "bind_login";// 登录类型

	/**
	 * Static, but assigned again by the instance initializer each time an activity is built.
	 */
	private static int edtUsernameId, edtPasswordId, txtLoginId;

	private ProgressDialog progress;
	
	{
		Log.i(TAG, "静态初始化块!");
		// The thread must be started before getLooper below, which otherwise returns null and
		// leaves subThreadHandler without a looper.
		handlerThread.start();
		
		edtUsernameId = R.id.login_username_edt;
		edtPasswordId = R.id.login_password_edt;
		txtLoginId = R.id.now_login;
		
		subThreadHandler = new Handler(handlerThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
			}
		};
		
		// 运行
		runnableCodeService = new Runnable() {
			@Override
			public void run() {
				try{
					Log.i(TAG, "开始访问核心服务器!");
					// Both fields are read when the Runnable runs, so each click sends the values
					// typed at that moment.
					username = edtUsername.getText().toString();
					cookie = edtPassword.getText().toString();
					// The password is stored globally before the request, whatever the result.
					MyData.PASSWORD = cookie;
					String url = MyData.U_CODE_SERVICE_LOGIN();
					Map<String, Object> params = new HashMap<String, Object>();

					params.put("phone", username);
					params.put("password", cookie);
					params.put("usertype", USERTYPE);

					Map<String, Object> values = new HashMap<String, Object>();
					// An empty phone or password skips the network call.
					if (QwyUtil.isNullAndEmpty(username)||QwyUtil.isNullAndEmpty(cookie)) {
						values.put("end", "error");
						values.put("end", "用户名或密码不能为空");
					} else {
						// The POST result is expected to carry at least "end", and on success
						// "data" and "datapw".
						values.putAll(QwyUtil.accessIntentByPost(url, params));
					}

					// The tag lets dealResult tell this reply from other messages.
					values.put(MyData.MSG_TYPE, "runnableCodeService");
					Message msg = QwyUtil.mapParseToMessage(values);
					// handler is assigned further down in the initializer, but the Runnable only
					// runs after a click, by which time it is set.
					handler.sendMessage(msg);
				}catch(Exception e){
					Log.e(TAG, "runnableCodeService----报错", e);
				}
			}
		};
		
		// With no looper given, this handler binds to the thread that constructs the activity, so
		// dealResult runs there.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				dealResult(msg);
			}
		};
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wx_bind);
		
		initWidget();
		initOnClickListener();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Quitting stops the worker looper; a login still queued there is dropped.
		handlerThread.quit();
	}
	
	private void initWidget(){
		edtUsername = (EditText) findViewById(edtUsernameId);
		edtPassword = (EditText) findViewById(edtPasswordId);
		txtLogin=(TextView)findViewById(txtLoginId);
	}
	
	private void initOnClickListener(){
		txtLogin.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View view) {
		try{
			int id = view.getId();
			if(id == txtLoginId){
				// The dialog is dismissed in dealResult on every branch, including its catch.
				progress = ProgressDialog.show(this, null, "正在登录，请稍候...");
				subThreadHandler.post(runnableCodeService);
				
			}
		}catch(Exception e){
			Log.e(TAG, "onClick----报错", e);
		}
	}

	
	/**
	 * 核心服务器返回，数据处理
	 * 
	 * @param msg
	 */
	private void dealResult(Message msg) {
		// Messages without the "runnableCodeService" tag are ignored, and the progress dialog
		// stays open for them.
		Bundle bn = msg.getData();
		String msgType = bn.getString(MyData.MSG_TYPE);
		try {
			if ("runnableCodeService".equals(msgType)) {
				// "ok" leads to parsing, "error" to the network toast, and any other value to the
				// bad-credentials toast.
				String end = bn.getString("end");// end:error、ok
				if ("ok".equals(end)) {
					Object obj = bn.get("data");// data
					Object objpw = bn.get("datapw");// datapw
					// With "ok", both "datapw" and "data" must be present. A missing one throws
					// here and is handled in the catch below.
					Log.i(TAG, objpw.toString());
					JSONArray jsonspw = new JSONArray(objpw.toString());
					JSONArray jsons = new JSONArray(obj.toString());
					List<Map<String, Object>> listMap = new ArrayList<Map<String, Object>>();
					List<Map<String, Object>> listMappw = new ArrayList<Map<String, Object>>();
					Log.i("key", "obj" + obj.toString() + "objpw" + objpw.toString());
					// If "datapw" parses to an empty array, nothing is cached and no dialog opens,
					// but the progress dialog is still dismissed.
					if (jsonspw != null&&jsonspw.length()>0) {
						//如果多个
						for (int i = 0; i < jsonspw.length(); i++) {
							try{
								JSONObject json = new JSONObject(jsonspw.get(i)
										.toString());
								// get throws when "stuImg" is absent; the inner catch then skips
								// that one entry, so it is left out of listMappw.
								Object stuImg = json.get("stuImg");
								if (!QwyUtil.isNullAndEmpty(stuImg)) {
									ShowImage.saveInternetImageToLocal(this,
											stuImg.toString(), "1");
								}
								listMappw.add(QwyUtil.jsonParseToMap(json));
							}catch(Exception e){
								Log.e(TAG, "dealResult--1--报错", e);
							}
						}
						// The "data" array is only read when "datapw" has entries; each element
						// follows the same image-then-map steps.
						for (int i = 0; i < jsons.length(); i++) {
							try{
								JSONObject json = new JSONObject(jsons.get(i)
										.toString());
								Object stuImg = json.get("stuImg");
								if (!QwyUtil.isNullAndEmpty(stuImg)) {
									ShowImage.saveInternetImageToLocal(this,
											stuImg.toString(), "1");
								}
								listMap.add(QwyUtil.jsonParseToMap(json));
							}catch(Exception e){
								Log.e(TAG, "dealResult--2--报错", e);
							}
						}
						Log.i("key","listMapsize"+listMap.size()+"listMappwsize"+listMappw.size());
						// Clearing before addAll replaces the shared account list instead of
						// adding to it.
						MyData.ACCOUNT_LIST_MAP.clear();
						MyData.ACCOUNT_LIST_MAP.addAll(listMap);
						
						ChooseUser choose = new ChooseUser(this, this, BIND_LOGIN);
						// The dialog is built from the "datapw" entries, while the global list
						// holds the "data" entries.
						choose.actionAlertDialog(listMappw);
					} 
				} else if ("error".equals(end)) {
					MyToast.showMyToast(this, "网络未连接,请确认您的网络连接后,再登录!");
				} else {
					MyToast.showMyToast(this, "登陆失败，请检查用户名和密码！");
					// Only this branch clears the password field; the "error" branch keeps it.
					edtPassword.setText("");
				}
				if(null!=progress)
					progress.dismiss();
			}
		}catch(Exception e){
			// Failures such as a missing "data" or "datapw" with "ok" end here: the dialog is
			// closed and the bad-credentials toast shows.
			e.printStackTrace();
			if(null!=progress)
				progress.dismiss();
			MyToast.showMyToast(this, "登陆失败，请检查用户名和密码！");
		}
		
	}

}

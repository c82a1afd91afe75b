/*
 * Login screen. On create it fills the username and password fields from the "userRemember"
 * preferences; when both are set it tries a direct login to the stored school server. Clicking
 * login posts runnableCodeService to a worker thread, which sends the field values to the core
 * server. Each worker result becomes a Message for the UI-thread handler, and dealResult branches
 * on its MSG_TYPE tag. Core success fills MyData.ACCOUNT_LIST_MAP and opens the ChooseUser picker;
 * school success opens MainFragmentActivity. Worker and UI share state through MyData static
 * fields and the progress dialog field.
 */
package net.syreno.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.syreno.MainFragmentActivity;
import net.syreno.common.BaseActivity;
import net.syreno.common.MyData;
import net.syreno.common.MyToast;
import net.syreno.dataManager.ContactDataManager;
import net.syreno.dataManager.LoginDataManager;
import net.syreno.leader.R;
import net.syreno.orm.Contact;
import net.syreno.overwrite.MyDialog;
import net.syreno.rong.util.RongManage;
import net.syreno.sqlite.IndexSQLiteServer;
import net.syreno.util.MyLog;
import net.syreno.util.QwyUtil;
import net.syreno.util.ShowImage;
import net.syreno.util.WeixinUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 登录页面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "LoginActivity";
	private static int imageViewId;// 图片布局ID
	private ImageView imageView;

	private static int edtUsernameId;// 用户名 布局ID
	private EditText edtUsername;
	private static int edtPasswordId;// 密码 布局ID
	private EditText edtPassword;
	private static int nowLoginId;// 立即登录 布局ID
	private TextView nowLogin;
	private static int login_user_wjmmID;// 忘记密码 布局ID
	private TextView loginuserwjmm;
	private static int wxLoginId;// 微信登录 布局ID
	private TextView wxLogin;

	private String username;
	private String password;
	public static RongManage rong = null;
	private String btnType;

	private ProgressDialog progress;
	private LoginDataManager loginDataManager = new LoginDataManager();
	private AlertDialog myAlertDialog = null;

	String path = "net.syreno.leader";
	/**
	 * Static and started once per process in the static block, so every LoginActivity instance
	 * posts to the same looper and its requests run one at a time, in posting order.
	 */
	private static HandlerThread handlerthread = null;
	private SharedPreferences sharedPreferences;
	/**
	 * Set in onCreate to the most recently created instance, for code outside this class to reach
	 * it.
	 */
	public static Activity loginActivity;
	private IndexSQLiteServer indexsercer;

	static {
		Log.i(TAG, "静态初始化块!");
		handlerthread = new HandlerThread("MyThread");
		handlerthread.start();
		// 图片布局ID
		imageViewId = R.id.index_login_view;
		// 用户名 布局ID
		edtUsernameId = R.id.login_username_edt;
		// 密码 布局ID
		edtPasswordId = R.id.login_password_edt;
		// 立即登录 布局ID
		nowLoginId = R.id.now_login;
		// 忘记密码 布局ID
		login_user_wjmmID = R.id.login_user_wjmm;
		// 微信登录 布局ID
		wxLoginId = R.id.login_wx;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.teacher_login); // 登录页视图
			loginActivity = this;
			this.initWidget(); // 初始化控件
			this.initListener(); // 控件监听
			// 数据库初始化
			indexsercer = new IndexSQLiteServer(this);
			// 自动登录
			sharedPreferences = getSharedPreferences("userRemember", MODE_PRIVATE);
			String username = sharedPreferences.getString("user_name", "");
			String authorization = sharedPreferences.getString("Authorization", "");
			edtUsername.setText(username);
			// The password field gets the stored Authorization value, not a password, so a plain
			// login click sends that value as the password.
			edtPassword.setText(authorization);
			MyData.AUTHORIZATION = authorization;
			MyData.fragmentMap.clear();
			// 自动登录
			if (!QwyUtil.isNullString(username) && !QwyUtil.isNullString(authorization)) {
				// 自动登录
				this.autoLogin();
			}
		} catch (Exception e) {
			Log.e(TAG, "onCreate----出错", e);
		}
	}

	/**
	 * 初始化控件
	 */
	private void initWidget() {
		imageView = (ImageView) findViewById(imageViewId);
		edtUsername = (EditText) findViewById(edtUsernameId);
		edtPassword = (EditText) findViewById(edtPasswordId);
		nowLogin = (TextView) findViewById(nowLoginId);
		loginuserwjmm = (TextView) findViewById(login_user_wjmmID);
		wxLogin = (TextView) findViewById(wxLoginId);

		// Created early so onResume, which runs after onCreate, has a dialog to dismiss before any
		// login has started; later ProgressDialog.show calls replace it.
		progress = new ProgressDialog(this);
	}

	/**
	 * 控件监听
	 */
	private void initListener() {
		try {
			imageView.setOnClickListener(this);
			nowLogin.setOnClickListener(this);
			loginuserwjmm.setOnClickListener(this);
			wxLogin.setOnClickListener(this);
		} catch (Exception e) {
			Log.e(TAG, "initListener----出错", e);
		}
	}

	/**
	 * 按钮监听
	 */
	@Override
	public void onClick(View v) {
		try {
			int id = v.getId();
			if (nowLoginId == id) {
				// 登录过度界面
				this.LoginProgress();
				// The network call runs on handlerthread; its result returns through handler to
				// dealResult on this thread.
				subHandler.post(runnableCodeService);
			}
			if (login_user_wjmmID == id) { // 忘记密码
				Intent it = new Intent(this, FindPasswordActivity.class);
				startActivity(it);
			}
			if (wxLoginId == id) { // 微信登录
				// Replaces progress with a showing dialog; only dealResult and onResume dismiss
				// it.
				progress = ProgressDialog.show(this, null, "请稍后...");
				WeixinUtil.getAuthorize(LoginActivity.this, WeixinUtil.LOGIN_BIND);
			}
		} catch (Exception e) {
			Log.e(TAG, "onClick----出错", e);
		}
	}

	/**
	 * 使用自定义的样式对话框
	 */
	public void showMyDialog(String title, String content, String sureBtnText) {
		try {
			// A new dialog is built only when none is showing, so calls made while one is open are
			// ignored.
			if (myAlertDialog == null || !myAlertDialog.isShowing()) {
				MyDialog dialog = new MyDialog(this);
				myAlertDialog = dialog.getDialogWithTitle(title, content, sureBtnText,
						new DialogButtonClick());
				myAlertDialog.show();
			}
		} catch (Exception e) {
			Log.e(TAG, "showMyDialog----出错", e);
		}
	}

	/**
	 * Created on the thread that builds the activity, so dealResult runs there and may touch views
	 * and dialogs. Before each result it removes any runnableCodeService still queued, so a
	 * repeated login click waiting behind a running request is dropped, while the retry that
	 * dealResult posts stays.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			subHandler.removeCallbacks(runnableCodeService);
			// 处理结果
			LoginActivity.this.dealResult(msg);
		}
	};

	/**
	 * Runnables posted here run on handlerthread; posted runnables bypass handleMessage, so this
	 * body only sees messages sent with sendMessage.
	 */
	private Handler subHandler = new Handler(handlerthread.getLooper()) {

		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				System.out.println("线程在handler处理完消息后死掉了");
			} catch (Exception e) {
				Log.e(TAG, "subHandler----出错", e);
			}
		}

	};

	// 用于提供登录地址信息
	private Runnable runnableCodeService = new Runnable() {
		@Override
		public void run() {
			try {
				Log.i(TAG, "开始访问核心服务器!");
				Log.i("key", "开始访问核心服务器!");

				// Field text is read when the runnable runs on the worker, not at click time, so
				// edits made in between are what get sent.
				username = edtUsername.getText().toString();
				password = edtPassword.getText().toString();

				// Kept in MyData statics so code outside this class can read the last attempted
				// credentials.
				MyData.USER_NAME = username;
				MyData.PASSWORD = password;

				Log.i(TAG, "USER_NAME：" + username);

				Map<String, Object> map = goLoginCodeService(username, password);
				// The tag selects the branch taken in dealResult.
				map.put(MyData.MSG_TYPE, "runnableCodeService");

				Message msg = QwyUtil.mapParseToMessage(map);
				// Message carries the map as a Bundle; dealResult reads it back with getString and
				// get.
				handler.sendMessage(msg);
			} catch (Exception e) {
				Log.e(TAG, "runnableCodeService----出错", e);
			}
		}
	};

	// 用于和服务器进行验证登录
	private Runnable runnableSchoolLogin = new Runnable() {
		@Override
		public void run() {
			try {
				String url = MyData.U_SCHOOL_LOGIN();
				Log.i(TAG, "开始访问具体学校的服务器!访问地址: " + url);
				// 请求到服务器登录
				Map<String, Object> map = LoginDataManager.goLoginSchool(MyData.userId, MyData.AUTHORIZATION, url);
				map.put(MyData.MSG_TYPE, "runnableSchoolLogin");
				// If the result has no "end" key this throws, the catch logs it, and no message
				// reaches handler.
				String end = map.get("end").toString();
				if ("ok".equals(end)) {
					// 保存登录时的数据
					loginDataManager.saveLoginData(LoginActivity.this, map, indexsercer, path, sharedPreferences);
				}

				Message msg = QwyUtil.mapParseToMessage(map);
				handler.sendMessage(msg);
			} catch (Exception e) {
				Log.e(TAG, "runnableSchoolLogin----出错", e);
			}
		}
	};

	// 获取服务器通讯录，并在wifi下缓存头像
	private Runnable runnableGetServerContacts = new Runnable() {
		@Override
		public void run() {
			try {
				Map<String, Object> map = ContactDataManager.getServerContact("");
				map.put(MyData.MSG_TYPE, "runnableGetServerContacts");
				// This runnable never sends its map to handler; results only drive avatar
				// downloads here.
				if ("ok".equals(map.get("end"))) {
					if (QwyUtil.isConnectionWifi(LoginActivity.this)) {// 连上wifi再下载
						Log.i("checkWifi", "连接了wifi，开始下载头像...");
						List<Contact> contactlist = QwyUtil.createGson().fromJson(map.get("data").toString(),
								new TypeToken<List<Contact>>() {
								}.getType());
						for (Contact contact : contactlist) {
							String imgSrc = contact.getImgSrc();// 获取头像地址
							if (!QwyUtil.isNullAndEmpty(imgSrc)) {
								String type;
								// A type of "学生" maps to "stu"; anything else, null included, maps
								// to "tel". Example: a student with imgSrc "a.png" gets path
								// "/pictures/" + SCHOOL_CODE + "/stu/a.png".
								if ("学生".equals(contact.getType())) {// 学生
									type = "stu";
								} else {// 老师
									type = "tel";
								}

								String path = "/pictures/" + MyData.SCHOOL_CODE + "/" + type + "/" + imgSrc;
								// 判断图片是否存在，不存在就以网络请求图片，并本地缓存
								File file = new File(ShowImage.getCacheUrl(LoginActivity.this, ShowImage.HEAD_IMG_DIRECTORY), imgSrc);
								if (!file.exists()) {
									ShowImage.saveInternetImageToLocal(LoginActivity.this, path, "2");
								} else {
									Log.i(TAG, imgSrc + "已存在");
								}
							}
						}
						Log.i("checkWifi", "下载头像完成。");
					} else {// 没连wifi不下图片
						Log.i("checkWifi", "当前没连接wifi，不下载头像。");
					}
				}
			} catch (Exception e) {
				Log.e(TAG, "runnableGetServerContacts----出错", e);
			}
		}
	};

	/**
	 * 访问核心服务器，获取服务器url
	 */
	public Map<String, Object> goLoginCodeService(String username, String password) {

		String url = MyData.U_CODE_SERVICE_LOGIN();
		Log.i(TAG, "核心服务器接口地址: " + url);
		Log.i("key", "核心服务器接口地址: " + url);

		Map<String, Object> values = new HashMap<String, Object>();

		Map<String, Object> usemap = new HashMap<String, Object>();
		// If either value is empty, no request is sent; the message stored under "end" then hits
		// the else branch of dealResult, which shows the failure toast and clears the password.
		if (!QwyUtil.isNullAndEmpty(username) && !QwyUtil.isNullAndEmpty(password)) {
			usemap.put("phone", username);
			// The user type sent is fixed to "tel".
			usemap.put("usertype", "tel");
			usemap.put("password", password);

			Map<String, Object> map = QwyUtil.accessIntentByPost(url, usemap);
			// The server map supplies "end", "data" and "datapw", which dealResult reads.
			values.putAll(map);
		} else {
			values.put("end", "用户名或密码不能为空");
		}
		return values;
	}

	/**
	 * 处理结果
	 */
	public void dealResult(Message msg) {
		Bundle bn = msg.getData();
		try {
			// 消息类型
			String msgType = bn.getString(MyData.MSG_TYPE);
			if ("runnableCodeService".equals(msgType)) {// 核心服务器返回结果
				// 结果
				String end = bn.getString("end");
				Log.i("key", end);
				if ("ok".equals(end)) {// 登录成功
					Object obj = bn.get("data");
					Object objpw = bn.get("datapw");
					Log.i(TAG, obj.toString());

					// If "data" or "datapw" is missing, toString throws here; the outer catch logs
					// it and progress is still dismissed.
					JSONArray jsonspw = new JSONArray(objpw.toString());
					JSONArray jsons = new JSONArray(obj.toString());

					List<Map<String, Object>> listMap = new ArrayList<Map<String, Object>>();
					List<Map<String, Object>> listMappw = new ArrayList<Map<String, Object>>();

					Log.i("key", "obj" + obj.toString() + "objpw" + objpw.toString());

					// 将json转换成map缓存到列表中
					if (jsonspw != null && jsonspw.length() > 0) {
						for (int i = 0; i < jsonspw.length(); i++) {
							try {
								JSONObject json = new JSONObject(jsonspw.get(i).toString());
								Object stuImg = json.get("stuImg");
								if (!QwyUtil.isNullAndEmpty(stuImg)) {
									ShowImage.saveInternetImageToLocal(this, stuImg.toString(), "1");
								}

								listMappw.add(QwyUtil.jsonParseToMap(json));
							} catch (Exception e) {
								e.getLocalizedMessage();
								Log.e(TAG, e.getMessage(), e);
								MyLog.e(TAG, e.getMessage(), e);
								Log.e(TAG, e.getMessage());
							}

						}
						for (int i = 0; i < jsons.length(); i++) {
							try {

								JSONObject json = new JSONObject(jsons.get(i).toString());

								Object stuImg = json.get("stuImg");
								if (!QwyUtil.isNullAndEmpty(stuImg)) {
									ShowImage.saveInternetImageToLocal(this, stuImg.toString(), "1");
								}

								listMap.add(QwyUtil.jsonParseToMap(json));
							} catch (Exception e) {
								e.getLocalizedMessage();
								Log.e(TAG, e.getMessage(), e);
								MyLog.e(TAG, e.getMessage(), e);
								Log.e(TAG, e.getMessage());
							}
						}
						Log.i("key", "listMapsize" + listMap.size() + "listMappwsize" + listMappw.size());

						MyData.ACCOUNT_LIST_MAP.clear();
						// The "data" list becomes the shared account list, while the picker is
						// given the "datapw" list.
						MyData.ACCOUNT_LIST_MAP.addAll(listMap);
						ChooseUser choose = new ChooseUser(this, LoginActivity.this);
						choose.actionAlertDialog(listMappw);
					}
				} else if ("error".equals(end)) {
					MyToast.showMyToast(this, "网络未连接,请确认您的网络连接后,再登录!");
				} else {
					MyToast.showMyToast(this, "登录失败，请检查用户名和密码！");
					edtPassword.setText("");
				}
			} else if ("runnableSchoolLogin".equals(msgType)) {// 具体学校返回结果
				// 结果
				String end = bn.getString("end");
				Log.i("key", "end" + end);
				if ("ok".equals(end)) {// 登录成功
					Object obj = bn.get("enty");
					// Even with end "ok", a null "enty" or the text "null" is treated as a failed
					// login.
					if (obj == null || obj.toString().equalsIgnoreCase("null")) {// 登录失败
						MyToast.showMyToast(this, "登录失败，请检查用户名和密码！");
					} else {// 登录成功
						MyToast.showMyToast(this, "登录成功");
						Intent it = new Intent(this, MainFragmentActivity.class);
						startActivity(it);
						finish();

					}
				} else if ("error".equals(end)) {
					MyToast.showMyToast(this, "网络未连接,请确认您的网络连接后,再登录!");
				} else {
					// 再访问核心服务器
					subHandler.post(runnableCodeService);
				}
			} else if ("runnableGetServerContacts".equals(msgType)) {// 获取通讯录返回结果
				String end = bn.getString("end");
				if (!"ok".equalsIgnoreCase(end)) {
					if ("noLogin".equalsIgnoreCase(end)) {
						MyToast.showMyToast(LoginActivity.this, "登录无效,请重新登录");
					} else {
						MyToast.showMyToast(LoginActivity.this, "获取通讯录失败");
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "dealResult----出错", e);
		}
		// Dismissed after every message type, also when an exception is thrown above.
		if (progress != null) {
			progress.dismiss();
		}
	}

	/**
	 * 退出程序时
	 */
	@Override
	protected void onDestroy() {
		Log.i(TAG, "LoginActivity----------------onDestroy-------------");
		super.onDestroy();
	}

	class DialogButtonClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try {
				myAlertDialog.dismiss();
				myAlertDialog.cancel();
				// Only when btnType is "hjkf" does the button also dial the number passed here.
				if ("hjkf".equals(btnType)) {
					QwyUtil.callPhoneNumer(LoginActivity.this, "000-0000-0000");
				}
			} catch (Exception e) {
				Log.e(TAG, "DialogButtonClick----出错", e);
			}
		}
	}

	/**
	 * 自动登录
	 *
	 * @return 始终为null
	 */
	public Map<String, Object> autoLogin() {
		// The progress dialog is shown before the stored values are checked; if they fail the
		// check, no request is posted and the dialog stays until onResume or dealResult dismisses
		// it.
		this.LoginProgress();
		Map<String, Object> loginMap = null;
		try {
			// read
			String schoolUrl = sharedPreferences.getString("schoolUrl", "");
			String authorization = sharedPreferences.getString("Authorization", "");
			String userid = sharedPreferences.getString("userid", "");
			String username = sharedPreferences.getString("user_name", "");

			// All four stored values must be non-empty; copying them into MyData lets
			// runnableSchoolLogin read userId and AUTHORIZATION from there.
			if (!QwyUtil.isNullString(schoolUrl) && !QwyUtil.isNullString(authorization)
					&& !QwyUtil.isNullString(userid) && !QwyUtil.isNullString(username)) {
				MyData.HTTP = schoolUrl;
				MyData.AUTHORIZATION = authorization;
				MyData.userId = userid;
				MyData.USER_NAME = username;
				Log.i(TAG, "schoolUrl:" + schoolUrl);
				Log.i(TAG, "userid:" + userid);
				Log.i(TAG, "username:" + username);
				subHandler.post(runnableSchoolLogin);
			}
		} catch (Exception e) {
			Log.e(TAG, "autoLogin----出错", e);
		}
		return loginMap;
	}

	/**
	 * 登录过度加载界面
	 */
	public void LoginProgress() {
		progress = ProgressDialog.show(this, null, "正在登陆,请稍候...");
		// The back key can cancel the dialog, but a touch outside it cannot.
		progress.setCancelable(true);
		progress.setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Dismisses whatever dialog progress points to at each resume, including the one autoLogin
		// opens during onCreate.
		progress.dismiss();
	};
}

/*
 * Shows a searchable contact list for messaging, grouped by pinyin initial; tapping a contact
 * opens a private RongIM conversation keyed by the contact's student id. Slow work runs on a
 * background HandlerThread. onCreate queues a read from the local SQLite store, and onStart queues
 * an incremental server fetch 500 ms later that asks for changes since the last stored sync time.
 * Each runnable posts a Message to the main-thread handler, where dealResult routes it by its
 * MSG_TYPE string. A successful server fetch writes rows locally and re-queues the local read, so
 * the visible list is refilled only from the local database.
 */
package net.syreno.school;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.syreno.common.MyData;
import net.syreno.common.MyToast;
import net.syreno.common.PublicTopActivity;
import net.syreno.common.RefreshImage;
import net.syreno.dataManager.ContactDataManager;
import net.syreno.leader.R;
import net.syreno.orm.Contact;
import net.syreno.school.adapter.LiuyanContactListAdapter;
import net.syreno.sortlistview.CharacterParser;
import net.syreno.sortlistview.ClearEditText;
import net.syreno.sortlistview.PinyinComparator;
import net.syreno.sortlistview.SideBar;
import net.syreno.sqlite.IndexSQLiteServer;
import net.syreno.sqlite.SQLiteDao;
import net.syreno.util.MyLog;
import net.syreno.util.QwyUtil;

public class LiuyanContactListActivity extends PublicTopActivity {
	private static final String TAG = "LiuyanContactListActivity";

	// 初始化handlerThread
	private HandlerThread handlerThread = new HandlerThread(TAG);

	private ListView sortListView;
	private ImageView imgRefresh;
	private RelativeLayout rlRefresh;
	private SideBar sideBar;
	private TextView dialog;
	private LiuyanContactListAdapter adapter;
	private ClearEditText mClearEditText;

	private CharacterParser characterParser;
	/**
	 * Backing list handed to the adapter at construction; it is cleared and refilled in place on
	 * each local read, then the adapter is notified, and it is also the source that search
	 * filtering reads from.
	 */
	private List<Contact> listContact = new ArrayList<Contact>();
	private PinyinComparator pinyinComparator;

	private int contactListviewId = R.id.contact_listview;
	private int sideBarId = R.id.sidrbar;
	private int dialogId = R.id.dialog;
	private int etSearchId = R.id.filter_edit;
	private int imgRefreshId = R.id.refresh_img;
	private int rlRefreshId = R.id.refresh_layout;

	/**
	 * Used only to write server results locally, while indexSQLiteServer is used only to read them
	 * back.
	 */
	private SQLiteDao sqLiteDao;
	private IndexSQLiteServer indexSQLiteServer;

	private RefreshImage refresh;
	/**
	 * Both runnables run on this handler's single background thread, one after another, so a local
	 * read and a server fetch never run at the same time.
	 */
	private Handler subThreadHandler;

	/**
	 * 构造函数
	 */
	public LiuyanContactListActivity() {
		// 启动handlerThread，subThreadHandler使用它的looper在子线程中执行任务
		handlerThread.start();

		// getLooper waits until the started thread has prepared its looper, which is why start()
		// must come first; posted Runnables are dispatched without going through handleMessage, so
		// each runnable has its own try/catch.
		subThreadHandler = new Handler(handlerThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				try {
					super.handleMessage(msg);
				} catch (Exception e) {
					Log.e(TAG, "subThreadHandler----出错", e);
				}
			}
		};
	}

	/**
	 * 从本地获取通讯录数据
	 */
	private Runnable runnableGetLocalContacts = new Runnable() {
		@Override
		public void run() {
			try {
				Log.i(TAG, "开始获取本地数据");
				long start = System.currentTimeMillis();// 获取当前系统时间的毫秒数
				indexSQLiteServer.openDataBase();
				List<Contact> contactList = new ArrayList<Contact>();
				// Rows are filtered by the current user id and school code.
				contactList.addAll(indexSQLiteServer.getContactMsg(null, null, MyData.userId, MyData.SCHOOL_CODE, null, null));
				indexSQLiteServer.closeDataBase();
				long end = System.currentTimeMillis();// 获取当前系统时间的毫秒数
				Log.i(TAG, "查询本地数据耗时(ms)：" + (end - start));

				// 发送获取数据完成通知
				Message msg = QwyUtil.mapParseToMessage(QwyUtil.createMapByMsgType("runnableGetLocalContacts"));
				// dealResult reads the routing type from the message data and this list from obj.
				msg.obj = contactList;
				handler.sendMessage(msg);
			} catch (Exception e) {
				Log.e(TAG, "runnableGetLocalContacts----出错", e);
			}
		}
	};

	/**
	 * 从服务器获取通讯录数据
	 */
	private Runnable runnableGetServerContacts = new Runnable() {
		@Override
		public void run() {
			try {
				Log.i(TAG, "开始获取服务器数据");
				// Captured before the request, so the next fetch starts from the moment this one
				// began rather than when it finished.
				String now = QwyUtil.fmDateTime.format(new Date());
				boolean saveFlag = false;
				long start = System.currentTimeMillis();// 获取当前系统时间的毫秒数
				String lastTime = getContactLastTime();
				Log.i(TAG, "上次获取服务器通讯录数据时间：" + lastTime);
				Map<String, Object> values = ContactDataManager.getServerContact(lastTime);
				long end = System.currentTimeMillis();// 获取当前系统时间的毫秒数
				Log.i(TAG, "查询服务器数据耗时(ms)：" + (end - start));
				Log.i(TAG, "服务器返回结果end：" + values.get("end"));
				// Tags the server result so dealResult can route it.
				values.put(MyData.MSG_TYPE, "runnableGetServerContacts");
				if ("ok".equals(values.get("end"))) {
					long start_ = System.currentTimeMillis();// 获取当前系统时间的毫秒数
					saveFlag = ContactDataManager.saveContactsToLocal(sqLiteDao, values.get("data").toString(), MyData.userId);
					long end_ = System.currentTimeMillis();// 获取当前系统时间的毫秒数
					Log.i(TAG, "保存数据到本地耗时(ms)：" + (end_ - start_) + "，保存结果：" + saveFlag);
				} else if ("noData".equals(values.get("end"))) {
					saveFlag = true;
				}

				// 修改获取最后时间
				if (saveFlag) {
					updateContactLastTime(now);
				}

				handler.sendMessage(QwyUtil.mapParseToMessage(values));
			} catch (Exception e) {
				Log.e(TAG, "runnableGetServerContacts----出错", e);
				// Even on failure a message carrying only the type is sent, so the main thread
				// still ends the refresh indicator.
				handler.sendMessage(QwyUtil.mapParseToMessage(QwyUtil.createMapByMsgType("runnableGetServerContacts")));
			}
		}
	};

	/**
	 * Created with no looper argument during activity construction, so it runs on the main thread
	 * and may touch views.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);// 在主线程中获取handlerThread的消息
				// 处理线程返回的结果
				dealResult(msg);
			} catch (Exception e) {
				Log.e(TAG, "handler----出错", e);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initWidget();
		initListener();

		txtTopTitle.setText("留言");

		refresh = new RefreshImage(this, imgRefresh, rlRefresh);
		refresh.startFresh();

		// Local data is shown first; the server fetch is queued later from onStart.
		subThreadHandler.post(runnableGetLocalContacts);
	}

	/**
	 * 初始化部件
	 */
	private void initWidget() {
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();

		sideBar = (SideBar) findViewById(sideBarId);
		dialog = (TextView) findViewById(dialogId);

		sortListView = (ListView) findViewById(contactListviewId);
		mClearEditText = (ClearEditText) findViewById(etSearchId);
		imgRefresh = (ImageView) findViewById(imgRefreshId);
		rlRefresh = (RelativeLayout) findViewById(rlRefreshId);

		sideBar.setTextView(dialog);
		sideBar.setVisibility(View.INVISIBLE);

		adapter = new LiuyanContactListAdapter(this, listContact);
		sortListView.setAdapter(adapter);

		sqLiteDao = new SQLiteDao(this);
		indexSQLiteServer = new IndexSQLiteServer(this);
	}

	/**
	 * 初始化监听器
	 */
	private void initListener() {
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// A result of -1 means no contact's section matches the touched letter, so the
				// list is left where it is.
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					sortListView.setSelection(position);
				}
			}
		});

		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					Contact contact = (Contact) adapter.getItem(position);
					String name = contact.getName();
					String phone = contact.getPhone1();
					String stuId = contact.getStuId();
					Log.i(TAG, "你点击了姓名为：" + name + ",电话号码为：" + phone + ",id为：" + stuId);
					// The student id is the conversation target and the name is shown as its
					// title.
					RongIM.getInstance().startConversation(LiuyanContactListActivity.this, Conversation.ConversationType.PRIVATE, stuId, name);
				} catch (Exception e) {
					Log.e(TAG, "onItemClick----报错", e);
				}
			}
		});

		// 根据输入框输入值的改变来过滤搜索
		mClearEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Every keystroke re-runs the filter over the full list.
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.index_school_ly_contact;
	}

	/**
	 * 处理线程返回的结果
	 * 
	 * @param msg
	 */
	private void dealResult(Message msg) {
		if (msg == null) {
			return;
		}
		try {
			String isFresh = "false";
			Bundle bu = msg.getData();
			String type = bu.getString(MyData.MSG_TYPE);
			String end = bu.getString("end");
			String message = bu.getString("message");
			// The local branch replaces the whole list with the sorted query result.
			if ("runnableGetLocalContacts".equals(type)) {
				@SuppressWarnings("unchecked")
				List<Contact> contactList = (List<Contact>) msg.obj;
				Log.i(TAG, "通讯列表记录总条数：" + contactList.size());
				listContact.clear();
				if (!QwyUtil.isNullAndEmpty(contactList)) {
					listContact.addAll(sortList(contactList));
					adapter.notifyDataSetChanged();
				}

				// The indicator stops only when the local read returned rows. For example, on a
				// first launch with an empty database it keeps spinning until the server reply
				// arrives, because the server branch always sets isFresh.
				if (contactList.size() > 0) {
					isFresh = "true";
				} else {
					isFresh = "false";
				}
			} else if ("runnableGetServerContacts".equals(type)) {
				// On "ok" the new data is in the local database, so the local read is queued again
				// to show it; unrecognised results are silent.
				if ("ok".equalsIgnoreCase(end)) {
					subThreadHandler.post(runnableGetLocalContacts);
				} else if ("noLogin".equalsIgnoreCase(end)) {
					MyToast.showMyToast(this, "登录无效,请重新登录");// 在主线程中调用
				} else if ("error".equalsIgnoreCase(end)) {
					MyToast.showMyToast(this, message);// 在主线程中调用
				}

				isFresh = "true";
			}
			if ("true".equals(isFresh)) {
				// Stops the indicator started by refresh.startFresh and shows the side bar, which
				// stays hidden while loading.
				refresh.shutdownScheduledExecutorService();

				sideBar.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.getLocalizedMessage();
			Log.e(TAG, e.getMessage(), e);
			MyLog.e(TAG, e.getMessage(), e);
			Log.e(TAG, "处理线程返回的结果----dealResult", e);
		}
	}

	/**
	 * 修改通讯录‘最后时间’
	 * 
	 * @param lastTime
	 * @return boolean
	 */
	public boolean updateContactLastTime(String lastTime) {
		// The time is stored per user under "userId#updateContactTime" and defaults to the fixed
		// fallback value. It is written only when strictly later than the stored time. A null or
		// empty argument becomes the fallback, which is not later than the fallback itself, so
		// nothing is written and false is returned; a parse failure also returns false.
		boolean updateFlag = false;
		SharedPreferences sp = getSharedPreferences("updateContactTime", MODE_PRIVATE);
		String updateContactTime = sp.getString(MyData.userId + "#" + "updateContactTime", "2000-01-01 00:00:00");
		try {
			if (QwyUtil.isNullString(lastTime)) {
				lastTime = "2000-01-01 00:00:00";
			}
			if (QwyUtil.fmDateTime.parse(lastTime).after(QwyUtil.fmDateTime.parse(updateContactTime))) {
				SharedPreferences.Editor editor = sp.edit();
				editor.putString(MyData.userId + "#" + "updateContactTime", lastTime);
				editor.commit();
				updateFlag = true;
			}
		} catch (ParseException e) {
			Log.e(TAG, "修改获取通讯录‘最后时间’---异常", e);
		}
		return updateFlag;
	}

	/**
	 * 获取最后一次获取服务器通讯录的时间
	 * 
	 * @return String
	 */
	public String getContactLastTime() {
		// Returns the fallback for a user with no stored time, and null only if reading
		// preferences throws.
		String updateContactTime = null;
		try {
			SharedPreferences sp = getSharedPreferences("updateContactTime", MODE_PRIVATE);
			updateContactTime = sp.getString(MyData.userId + "#" + "updateContactTime", "2000-01-01 00:00:00");
		} catch (Exception e) {
			Log.e(TAG, "获取最后一次获取服务器通讯录的时间----出错", e);
		}
		return updateContactTime;
	}

	@Override
	protected void onStart() {
		try {
			super.onStart();
			// When coming back with no contacts shown, the side bar is hidden and the indicator
			// restarted until a result arrives.
			if (QwyUtil.isNullAndEmpty(listContact)) {
				sideBar.setVisibility(View.INVISIBLE);
				refresh.startFresh();
			}
			// Queued behind any pending local read on the same background thread, so on first
			// start the local list is loaded before the server is asked.
			subThreadHandler.postDelayed(runnableGetServerContacts, 500);
		} catch (Exception e) {
			Log.e(TAG, "onStart----出错", e);
		}
	}

	@Override
	protected void onStop() {
		try {
			super.onStop();
			// Drops a fetch that has not started yet; one already running still posts its result
			// to the handler.
			subThreadHandler.removeCallbacks(runnableGetServerContacts);
		} catch (Exception e) {
			Log.e(TAG, "onStop----出错", e);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the background looper; queued runnables that have not run are discarded.
		handlerThread.quit();
	}

	/**
	 * 设置拼音首字母并排序
	 */
	@SuppressLint("DefaultLocale")
	private List<Contact> sortList(List<Contact> list) {
		// The first pinyin character is upper-cased and kept as the section letter when it is A–Z,
		// otherwise "#": pinyin starting with "z" gives "Z", one starting with a digit gives "#".
		// Contacts are modified in place, then sorted with pinyinComparator.
		List<Contact> mSortList = new ArrayList<Contact>();
		for (Contact contact : list) {
			String pinyin = characterParser.getSelling(contact.getName());
			String sortString = pinyin.substring(0, 1).toUpperCase();

			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				contact.setSortLetters(sortString.toUpperCase());
			} else {
				contact.setSortLetters("#");
			}
			mSortList.add(contact);
		}
		Collections.sort(mSortList, pinyinComparator);
		return mSortList;
	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * 
	 * @param filterStr
	 */
	private void filterData(String filterStr) {
		List<Contact> filterDateList = new ArrayList<Contact>();

		// An empty filter reuses listContact itself, so the sort below reorders the backing list
		// in place.
		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = listContact;
		} else {
			filterDateList.clear();
			for (Contact sortModel : listContact) {
				String name = sortModel.getName();
				String lowerCaseStr = filterStr.toLowerCase();
				// The name substring test uses the filter as typed, while the pinyin prefix test
				// uses its lowercase form.
				if (name.indexOf(filterStr.toString()) != -1 || characterParser.getSelling(name).startsWith(lowerCaseStr.toString())) {
					filterDateList.add(sortModel);
				}
			}
		}

		// 根据a-z进行排序
		Collections.sort(filterDateList, pinyinComparator);
		// The adapter is given the filtered list; listContact itself is not trimmed, so clearing
		// the filter restores every contact.
		adapter.updateListView(filterDateList);
	}
}

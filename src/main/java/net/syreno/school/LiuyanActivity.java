/*
 * Shows the teacher's message sessions as a swipeable list, filtered by keyword, and opens a
 * RongIM private chat for a tapped row. Loading runs on a private HandlerThread.
 * runnableGetLYTeaLocal reads contacts from the index database and hands them to the main-thread
 * handler. Its dealResult calls handleList, which joins the stored last-message records with those
 * contacts into SessionRecord rows, and filterData then pushes the filtered rows to the adapter.
 * Each of the two broadcast actions repeats that load. onSlide records swipe state that
 * onItemClick reads, and every sqLiteDao access on either thread takes the activity's monitor.
 */
package net.syreno.school;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.EditText;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

import net.syreno.common.MyData;
import net.syreno.common.PublicTopActivity;
import net.syreno.leader.R;
import net.syreno.orm.Contact;
import net.syreno.orm.ContactLastSendInfo;
import net.syreno.orm.SessionRecord;
import net.syreno.orm.Teacher;
import net.syreno.overwrite.CustomSwipeListView;
import net.syreno.overwrite.SwipeItemView;
import net.syreno.school.adapter.ConversationListAdapter;
import net.syreno.sortlistview.CharacterParser;
import net.syreno.sqlite.IndexSQLiteServer;
import net.syreno.sqlite.SQLiteDao;
import net.syreno.util.MyLog;
import net.syreno.util.QwyUtil;

/**
 * 留言会话列表界面
 *
 */
public class LiuyanActivity extends PublicTopActivity implements ConversationListAdapter.DeleteItemListener, SwipeItemView.OnSlideListener, AdapterView.OnItemClickListener {

	// 接收消息广播名
	public static final String ACTION_RECEIVE_MESSAGE = "action_receive_message";
	// 未读消息广播名
	public static final String ACTION_NOTREADY_MESSAGE = "ACTION_NOTREADY_MESSAGE";
	// 当前类
	private static final String TAG = "LiuyanActivity";

	// UI
	private CustomSwipeListView listView;
	private EditText etKeyword;

	// 适配器
	private ConversationListAdapter adapter;
	/**
	 * Holds the contacts from the latest load; showList matches last-message records against this
	 * list, so it must be filled before showList runs.
	 */
	private List<Contact> localContactList = new ArrayList<Contact>();// 本地联系人列表

	/** 数据库增删改查 */
	private SQLiteDao sqLiteDao;
	// 索引数据库
	private IndexSQLiteServer indexSQLiteServer;
	private ReceiveMessageBroadcastReciver mBroadcastReciver;

	// 接收融云消息的 显示列表
	private List<SessionRecord> showContactList = new ArrayList<SessionRecord>();

	/** 汉字转拼音 */
	private CharacterParser characterParser;

	/**
	 * Static, so the open row is shared by every instance of this activity; it is set only when a
	 * row reports the open status.
	 */
	public static SwipeItemView mLastSlideViewWithStatusOn;
	private static int slideIsOn = 1;
	// onSlide传递点击事件
	private int lastIsSlide;
	/**
	 * Holds whatever status onSlide last reported; onItemClick reads the open status as a request
	 * to close that row instead of starting a chat.
	 */
	private int lastSlideStatus;
	private HandlerThread handlerThread = new HandlerThread("LiuyanActivity");
	{
		// Instance initializers run in textual order before the constructor body, so the thread is
		// already started when the constructor asks it for its looper; an unstarted HandlerThread
		// returns a null looper.
		handlerThread.start();
	}
	private Handler subThreadHandler;
	private Handler handler;

	// 当前类控件ID
	private int listViewId = R.id.SwipeList;
	private int lyKeywordId = R.id.ly_keyword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initWidget();
		initListener();
		txtTopTitle.setText("留言");
		txtTopRight.setVisibility(View.VISIBLE);
		txtTopRight.setText("通讯列表");

		/** 实例化汉字转拼音类 */
		characterParser = CharacterParser.getInstance();

		// The adapter gets showContactList itself, and this activity is both its delete listener
		// and its slide listener, so row gestures arrive at onDeleteHolder and onSlide.
		adapter = new ConversationListAdapter(this, showContactList);
		adapter.setDeleteItemListener(this);
		adapter.setLiuyanActivityOnSlideListener(this);
		listView.setAdapter(adapter);

		// 监听接到消息的过滤器
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_RECEIVE_MESSAGE);
		intentFilter.addAction(ACTION_NOTREADY_MESSAGE);
		if (mBroadcastReciver == null) {
			mBroadcastReciver = new ReceiveMessageBroadcastReciver();
		}
		// Registered once here and unregistered only in onDestroy, so broadcasts received while
		// the activity is stopped still queue reloads.
		this.registerReceiver(mBroadcastReciver, intentFilter);

		// 在子线程查询本地联系人
		subThreadHandler.post(runnableGetLYTeaLocal);
	}

	private void initWidget() {
		listView = (CustomSwipeListView) this.findViewById(listViewId);
		etKeyword = (EditText) this.findViewById(lyKeywordId);
		indexSQLiteServer = new IndexSQLiteServer(this);
		if (sqLiteDao == null) {
			sqLiteDao = new SQLiteDao(this);
		}
	}

	private void initListener() {
		listView.setOnItemClickListener(this);
		// Every edit re-runs filterData over the rows already loaded; no database query is made.
		etKeyword.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 根据输入框输入值的改变来过滤搜索
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/****************************** 以下为业务逻辑 ****************************/
	private Runnable runnableGetLYTeaLocal = new Runnable() {
		@Override
		public void run() {
			try {
				Log.i(TAG, "LiuyanActivity-----------------→runnableGetLYTea");
				// The index database is opened and closed around this one query for the user in
				// MyData.userId.
				indexSQLiteServer.openDataBase();
				List<Contact> contactList = indexSQLiteServer.getContact(null,
						MyData.userId);
				indexSQLiteServer.closeDataBase();

				// The result is tagged with the type string that dealResult checks before it casts
				// obj back to a contact list.
				Message msg = QwyUtil.mapParseToMessage(QwyUtil.createMapByMsgType("runnableGetLYTeaLocal"));
				msg.obj = contactList;
				handler.sendMessage(msg);
			} catch (Exception e) {
				// On failure nothing is sent, so the list keeps its previous rows.
				Log.e(TAG, "runnableGetLYTeaLocal----出错", e);
			}
		}
	};

	// 融云消息广播接收
	private class ReceiveMessageBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String action = intent.getAction();
				// Both actions post the same runnable; Handler.post does not merge duplicates, so
				// two quick broadcasts queue two loads.
				if (action.equals(ACTION_RECEIVE_MESSAGE)) {
					try {
						subThreadHandler.post(runnableGetLYTeaLocal);
					} catch (Exception e) {
						Log.e(TAG, "ReceiveMessageBroadcastReciver--1--异常", e);
					}
				}
				if (action.equals(ACTION_NOTREADY_MESSAGE)) {
					subThreadHandler.post(runnableGetLYTeaLocal);
				}
			} catch (Exception e) {
				Log.e(TAG, "ReceiveMessageBroadcastReciver--2--异常", e);
			}
		}
	}

	@SuppressLint("HandlerLeak")
	public LiuyanActivity() {
		super();
		// Only runs Runnables posted to it on the worker thread; it does no message handling of
		// its own.
		this.subThreadHandler = new Handler(handlerThread.getLooper()) {
			public void handleMessage(Message msg) {
				try {
					super.handleMessage(msg);
				} catch (Exception e) {
					Log.e(TAG, "subThreadHandler----异常", e);
				}
			}
		};

		// The no-argument Handler binds to the looper of the thread running the constructor, which
		// for a framework-created activity is the main thread, so dealResult and the list updates
		// run there.
		this.handler = new Handler() {
			public void handleMessage(Message msg) {
				try {
					super.handleMessage(msg);
					dealResult(msg);
				} catch (Exception e) {
					Log.e(TAG, "handler----异常", e);
				}
			}
		};
	}

	/*
	 * 处理结果
	 */
	public void dealResult(Message msg) {
		String type = "";
		if (msg != null) {
			try {
				Bundle bn = msg.getData();
				type = bn.getString(MyData.MSG_TYPE);
				// Only the contact-load result is handled. An empty or missing contact list leaves
				// the shown rows unchanged.
				if ("runnableGetLYTeaLocal".equals(type)) {
					List<Contact> contactList = (List<Contact>) msg.obj;
					if (!QwyUtil.isNullAndEmpty(contactList)){
						handleList(contactList);
					}
				}
			} catch (Exception e) {
				Log.e(TAG, "dealResult----异常", e);
			}
		}
	}

	/**
	 * Synchronized on the activity, the same monitor that the delete runnable and onStop take, so
	 * none of them opens or closes sqLiteDao while another is using it.
	 */
	public synchronized void handleList(List<Contact> contactlist) {
		try {
			sqLiteDao.openDataBase();
			if (!QwyUtil.isNullAndEmpty(contactlist)) {
				localContactList.clear();
			}
			// The rows are rebuilt from scratch on each load, so reloading never duplicates rows.
			showContactList.clear();

			localContactList.addAll(contactlist);
			// Reads the last-message records stored for the current teacher's id.
			List<ContactLastSendInfo> sendInfoList = sqLiteDao
					.getLastSendMessageInfoList(null, Teacher.getInstance()
							.getId());
			showList(sendInfoList);
		} catch (Exception e) {
			Log.e(TAG, "handleList----报错", e);
		} finally {
			// The DAO is closed even when the query or the join throws.
			sqLiteDao.closeDataBase();
		}
	}

	public void showList(List<ContactLastSendInfo> sendInfoList) {
		try {
			if (!QwyUtil.isNullAndEmpty(sendInfoList)) {
				// Each record is paired with every contact whose stuId equals its sender id, so
				// row order follows sendInfoList. For example, records from senders A and C with
				// contacts A and B yield one row, for A; two contacts that both have id A would
				// yield two rows for that one record.
				for (int i = 0; i < sendInfoList.size(); i++) {
					ContactLastSendInfo info = sendInfoList.get(i);
					for (int j = 0; j < localContactList.size(); j++) {
						Contact contact = localContactList.get(j);
						if (contact.getStuId().equals(info.getSenderUserId())) {
							adapterList(info, contact);
						}
					}
				}
			}
			// Re-apply the current filter so that the reloaded rows reach the adapter, which is
			// notified there.
			filterData(etKeyword.getText().toString());
		} catch (Exception e) {
			Log.e(TAG, "showList----出错", e);
		}
	}

	public void adapterList(ContactLastSendInfo info, Contact contact) {
		SessionRecord sr = new SessionRecord();
		try {

			// Session fields come from the record and identity fields from the contact; the row is
			// still added when either one is empty, with those fields left unset.
			if(!QwyUtil.isNullAndEmpty(info)){
				sr.setNotReady(info.getNotReadyNum());
				sr.setXcTime(info.getDiffTime());
				sr.setNoteOrContent(info.getContent());
			}

			if(!QwyUtil.isNullAndEmpty(contact)){
				sr.setName(contact.getName());
				sr.setId(contact.getStuId());
				sr.setPhone(contact.getPhone1());
				sr.setHeadImg(contact.getImgSrc());
			}
			showContactList.add(sr);
		} catch (Exception e) {
			// If a setter throws, the row is not added.
			e.getLocalizedMessage();
			Log.e(TAG, e.getMessage(), e);
			MyLog.e(TAG, e.getMessage(), e);
		}

	}

	@Override
	public void onClick(View v) {
		// 通讯列表
		try {
			// The top-right text opens the contact list; super.onClick still runs for every click
			// so the base class can handle its own views.
			if (txtTopRightId == v.getId()) {
				Intent intent = new Intent(this, LiuyanContactListActivity.class);
				startActivity(intent);
			}
			super.onClick(v);
		} catch (Exception e) {
			e.getLocalizedMessage();
			Log.e(TAG, e.getMessage(), e);
			MyLog.e(TAG, e.getMessage(), e);
			Log.e(TAG, e.getMessage());
		}
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.index_school_ly;
	}

	@Override
	public void onDeleteHolder(final String id) {
		try {
			// The runnable deletes the id passed here when it runs on the worker thread. It only
			// deletes from the database and does not refresh the list.
			subThreadHandler.post(new Runnable() {
				public void run() {
					try {
						// Taking the activity's monitor keeps this delete from overlapping
						// handleList on the main thread or the close in onStop.
						synchronized (LiuyanActivity.this) {
							sqLiteDao.openDataBase();
							sqLiteDao.deleteContactLastSendInfo(id,
									Teacher.getInstance().getId());
							sqLiteDao.closeDataBase();
						}
					} catch (Exception e) {
						Log.e(TAG, "runnableonDeleteHolder----出错", e);
					}
				}
			});
		} catch (Exception e) {
			Log.e(TAG, "onDeleteHolder----报错", e);
		}
	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * 
	 * @param filterStr
	 */
	private void filterData(String filterStr) {
		List<SessionRecord> filterDateList = new ArrayList<SessionRecord>();

		// With an empty keyword the adapter receives showContactList itself, not a copy.
		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = showContactList;
		} else {
			filterDateList.clear();
			for (SessionRecord sortModel : showContactList) {
				String name = sortModel.getName();
				String lowerCaseStr = filterStr.toLowerCase();
				// A row matches if its name contains the keyword as typed (case-sensitive), or if
				// the CharacterParser spelling of the name starts with the lowercased keyword. For
				// example, "Li" keeps names containing "Li" or spellings starting with "li".
				if (name.indexOf(filterStr.toString()) != -1
						|| characterParser.getSelling(name).startsWith(
								lowerCaseStr.toString())) {
					filterDateList.add(sortModel);
				}
			}
		}
		adapter.updateListView(filterDateList);
	}

	/*
	 * status：0为关闭，1为开始滑动，2为打开
	 * 
	 * isSlide：0为点击，1为滑动，为3时不记录
	 * 
	 * 记录的isSlide与status在onItemClick中用于判断是收缩已拉开的项目还是进入聊天
	 */
	@Override
	public void onSlide(View view, int status, int isSlide) {
		try {
			lastSlideStatus = status;
			// The start-scroll status is kept only in lastSlideStatus, not in slideIsOn.
			if (status == SwipeItemView.SLIDE_STATUS_OFF || status == SwipeItemView.SLIDE_STATUS_ON) {
				slideIsOn = status;
			}
			if (status == SwipeItemView.SLIDE_STATUS_ON) {
				Log.i("ericaaaa", "activity SLIDE_STATUS_ON ");
			}
			if (status == SwipeItemView.SLIDE_STATUS_START_SCROLL) {
				Log.i("ericaaaa", "activity SLIDE_STATUS_START_SCROLL ");
			}
			if (status == SwipeItemView.SLIDE_STATUS_OFF) {
				Log.i("ericaaaa", "activity SLIDE_STATUS_OFF ");
			}
			if (isSlide == 1) {
				Log.i("ericaaaa", "activity SLIDE_STATUS_ThisIsSlide ");
			}
			if (isSlide == 0) {
				Log.i("ericaaaa", "activity SLIDE_STATUS_ThisIsClick ");
			}
			// A value of 3 leaves the earlier click or slide in place for the next onItemClick.
			if (isSlide != 3) {
				lastIsSlide = isSlide;
			}
			Log.i("ericaaaa", "activity isSlidee " + lastIsSlide);
			// A row reported by a different view closes the previously opened row first.
			if (mLastSlideViewWithStatusOn != null
					&& mLastSlideViewWithStatusOn != view) {
				Log.i("ericaaaa",
						"activity 当前点的不是之前拉开的项目则缩小之前拉开的。");
				mLastSlideViewWithStatusOn.shrink();
			}

			if (status == SwipeItemView.SLIDE_STATUS_ON) {
				Log.i("ericaaaa", "activity 记录本次处于打开状态的view");
				mLastSlideViewWithStatusOn = (SwipeItemView) view;
			}
		} catch (Exception e) {
			Log.e(TAG, "onSlide----报错", e);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			// After a slide, the item click that follows is ignored.
			if (lastIsSlide == 0) {
				Log.i("ericaaaa", "activity 判断为点击事件");
				if (lastSlideStatus == SwipeItemView.SLIDE_STATUS_ON) {
					Log.i("ericaaaa", "activity 有被拉开的项目");
					if (mLastSlideViewWithStatusOn != null)
						mLastSlideViewWithStatusOn.shrink();
					// The status stays at open, so later taps keep closing instead of chatting
					// until onSlide reports a new status.
					lastSlideStatus = SwipeItemView.SLIDE_STATUS_ON;
				} else {
					Log.i("ericaaaa", "activity 没有被拉开的项目");
					// The row is fetched by casting the id argument rather than using the
					// position, so the adapter's item ids must be indexes into its current list.
					SessionRecord contact = (SessionRecord) adapter.getItem((int) id);
					String name = contact.getName();
					String phone = contact.getPhone();
					// The stuId becomes the RongIM private conversation target, and the name
					// becomes its title.
					String stuId = contact.getId();

					System.out.println("你点击了姓名为：" + name + ",电话号码为：" + phone
							+ "id为：" + stuId);
					// 启动聊天页面
					RongIM.getInstance().startConversation(
							LiuyanActivity.this, Conversation.ConversationType.PRIVATE,
							stuId, name);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "onItemClick----出错", e);
		}
	}

	@Override
	protected void onStop() {
		try {
			super.onStop();
			if (indexSQLiteServer != null) {
				indexSQLiteServer.closeDataBase();
			}
			if (sqLiteDao != null) {
				// Waits for a running handleList or delete before closing the DAO under it.
				synchronized (this) {
					sqLiteDao.closeDataBase();
				}
			}
			// Removes only loads that are still queued; a load that is already running finishes
			// and still sends its result.
			subThreadHandler.removeCallbacks(runnableGetLYTeaLocal);
			Log.i(TAG, "LiuyanActivity-----------→onStop");
		} catch (Exception e) {
			Log.e(TAG, "onStop----异常", e);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Quitting discards work still queued on the worker thread, including pending deletes.
		handlerThread.quit();
		try {
			unregisterReceiver(mBroadcastReciver);
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "onDestroy----异常", e);
			// The exception is swallowed when it reports an unregistered receiver or has no
			// message; any other IllegalArgumentException is rethrown.
			if (!QwyUtil.isNullAndEmpty(e.getMessage())){
				if (!e.getMessage().contains("Receiver not registered")) {
					throw e;
				}
			}
		}
	}

}

/*
 * Shows a list of query levels for attendance statistics and opens a detail screen for the tapped
 * level. onCreate reads typeSk from the intent, sets the title and tab look, shows a progress
 * dialog and posts runnableGetKqFlCount to a background HandlerThread. That runnable builds three
 * fixed items and sends them to the main-thread handler, whose dealResult copies them into
 * listKqFl, refreshes the adapter and dismisses the dialog. The other two tabs start another
 * activity and finish this one.
 */
package net.syreno.school;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.syreno.common.MyData;
import net.syreno.common.MyToast;
import net.syreno.common.PublicTopActivity;
import net.syreno.leader.R;
import net.syreno.orm.RoomKqTimeFlListViemItem;
import net.syreno.school.adapter.KqXsFlAdapter;
import net.syreno.util.QwyUtil;

public class KqXsFlActivity extends PublicTopActivity implements View.OnClickListener {
	private static final String TAG = "KqXsFlActivity";
	private ProgressDialog progressDialog;
	private KqXsFlAdapter adapterKqFl;
	/**
	 * "0" titles the screen 考勤统计 and sends the statistics tab to KqXsActivity; "1" uses 上课考勤统计 and
	 * SkKqXsActivity; any other value keeps the default title, and the statistics tab then only
	 * finishes the screen.
	 */
	private String typeSk = "";
	/**
	 * This is the same list instance the adapter receives in initWidget, so dealResult refills it
	 * in place and calls notifyDataSetChanged instead of replacing it; it is written only from the
	 * main thread.
	 */
	List<RoomKqTimeFlListViemItem> listKqFl = new ArrayList<RoomKqTimeFlListViemItem>();
	// 创建工作线程
	private HandlerThread handlerThread = new HandlerThread(TAG);
	// 确保在其它线程启动之前前调用了 handlerThread.start(); ，显示的获取 thread 的 Looper ，以保证在调用正常运作时 Looper 不为 null
	private Handler subThreadHandler;
	@SuppressLint("HandlerLeak")
	private Handler handler;
	private Runnable runnableGetKqFlCount;

	// 界面控件Id
	private int rlMenuTjId = R.id.rl_menu_tj;
	private int rlMenuFlId = R.id.rl_menu_fl;
	private int rlMenuCxId = R.id.rl_menu_cx;
	private int listViewId = R.id.lv_count_items;

	private int rlMenuTjTextViewId = R.id.rl_menu_tj_textView;
	private int rlMenuFlTextViewId = R.id.rl_menu_fl_textView;
	private int rlMenuCxTextViewId = R.id.rl_menu_cx_textView;

	private int rlMenuTjImageViewId = R.id.rl_menu_tj_imageView;
	private int rlMenuFlImageViewId = R.id.rl_menu_fl_imageView;
	private int rlMenuCxImageViewId = R.id.rl_menu_cx_imageView;

	/**
	 * This is the bar holding the category caption, shown only while the category tab is selected.
	 */
	private int kqFlLinearLayoutId = R.id.rl_fl_cx_linearLayout;
	private int rlFlCxTextViewId = R.id.rl_fl_cx_textView;

	// 界面控件对象
	private RelativeLayout rlMenuTj;
	private RelativeLayout rlMenuFl;
	private RelativeLayout rlMenuCx;
	private ListView lvKqCount;
	private TextView rlMenuTjTextView;
	private ImageView rlMenuTjImageView;
	private TextView rlMenuFlTextView;
	private ImageView rlMenuFlImageView;
	private TextView rlMenuCxTextView;
	private ImageView rlMenuCxImageView;

	private LinearLayout kqFlLinearLayout;
	private TextView rlFlCxTextView;

	public KqXsFlActivity() {
		// The thread must be started before getLooper is called, or getLooper returns null; each
		// activity instance owns one worker thread until onDestroy quits it.
		handlerThread.start();
		// Work reaches this handler through post, which runs the Runnable directly rather than
		// through handleMessage, so this override only adds logging for plain messages.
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
		// The no-argument Handler binds to the constructing thread's looper, so dealResult runs
		// there and may update views.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				try {
					super.handleMessage(msg);
					dealResult(msg);
				} catch (Exception e) {
					Log.e(TAG, "handler----出错", e);
				}
			}
		};
		runnableGetKqFlCount = new Runnable() {
			@Override
			public void run() {
				try {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("end", "ok");
					map.put("message", "获取成功");
					map.put(MyData.MSG_TYPE, "runnableGetKqFlCount");

					// countItems starts empty, so the guard is always true and exactly three items
					// are added: 学部 with no extra fields, 年级 with typeRdTime set, and 班级 with both
					// typeRdTime and yesrId set.
					List<RoomKqTimeFlListViemItem> countItems = new ArrayList<RoomKqTimeFlListViemItem>();
					if (QwyUtil.isNullAndEmpty(countItems)) {
						RoomKqTimeFlListViemItem viemItem = new RoomKqTimeFlListViemItem();
						viemItem.setId("学部");
						viemItem.setName("按学部查询");
						// Each item is stamped with today's date as formatted by QwyUtil.fmDate.
						viemItem.setData(QwyUtil.fmDate.format(new Date()));
						viemItem.setType("0");
						viemItem.setSchoolcode(MyData.SCHOOL_CODE);
						viemItem.setTypeSk(typeSk);
						countItems.add(viemItem);
						RoomKqTimeFlListViemItem viemItem1 = new RoomKqTimeFlListViemItem();
						viemItem1.setId("年级");
						viemItem1.setName("按年级查询");
						viemItem1.setData(QwyUtil.fmDate.format(new Date()));
						viemItem1.setType("0");
						viemItem1.setTypeRdTime("typeRdTimeTan");
						viemItem1.setSchoolcode(MyData.SCHOOL_CODE);
						viemItem1.setTypeSk(typeSk);
						countItems.add(viemItem1);
						RoomKqTimeFlListViemItem viemItem2 = new RoomKqTimeFlListViemItem();
						viemItem2.setId("班级");
						viemItem2.setName("按班级查询");
						viemItem2.setData(QwyUtil.fmDate.format(new Date()));
						viemItem2.setType("0");
						viemItem2.setTypeRdTime("typeRdTimeTan");
						viemItem2.setYesrId("yesrIdTan");
						viemItem2.setSchoolcode(MyData.SCHOOL_CODE);
						viemItem2.setTypeSk(typeSk);
						countItems.add(viemItem2);
					}

					// The map keys are read back from msg.getData() in dealResult, while the item
					// list travels in msg.obj.
					Message msg = QwyUtil.mapParseToMessage(map);
					msg.obj = countItems;
					handler.sendMessage(msg);
				} catch (Exception e) {
					Log.e(TAG, "runnableGetKqFlCount---异常", e);
					// A what value of -1 makes dealResult show the generic error toast, and the
					// dialog is still dismissed there.
					handler.sendEmptyMessage(-1);
				}
			}

		};
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The value is read here, before the runnable is posted, because every generated item
		// copies typeSk.
		typeSk = QwyUtil.objectToString((String) getIntent().getSerializableExtra("typeSk"));
		if ("0".equals(typeSk)) {
			txtTopTitle.setText("考勤统计");
		} else if ("1".equals(typeSk)) {
			txtTopTitle.setText("上课考勤统计");
		}
		initWidget();
		initListener();

		// All tabs are first greyed and their indicators hidden; then only the category tab is
		// highlighted and its caption bar shown.
		textColorVisibility();
		int white = getResources().getColor(R.color.white);// 白色
		rlMenuFlTextView.setTextColor(white);
		rlMenuFlImageView.setVisibility(View.VISIBLE);

		kqFlLinearLayout.setVisibility(View.VISIBLE);
		rlFlCxTextView.setText("选择级别查询");

		// The dialog is dismissed in dealResult's finally block, on both success and failure.
		progressDialog = ProgressDialog.show(this, null, "正在查询，请稍候...");
		subThreadHandler.post(runnableGetKqFlCount);
	}

	/**
	 * 加载布局控件
	 */
	private void initWidget() {
		rlMenuTj = findViewById(rlMenuTjId);
		rlMenuFl = findViewById(rlMenuFlId);
		rlMenuCx = findViewById(rlMenuCxId);
		lvKqCount = findViewById(listViewId);

		rlMenuTjTextView = findViewById(rlMenuTjTextViewId);
		rlMenuTjImageView = findViewById(rlMenuTjImageViewId);

		rlMenuFlTextView = findViewById(rlMenuFlTextViewId);
		rlMenuFlImageView = findViewById(rlMenuFlImageViewId);

		rlMenuCxTextView = findViewById(rlMenuCxTextViewId);
		rlMenuCxImageView = findViewById(rlMenuCxImageViewId);

		kqFlLinearLayout = findViewById(kqFlLinearLayoutId);
		rlFlCxTextView = findViewById(rlFlCxTextViewId);

		// The adapter starts with an empty list and shows rows only after dealResult fills
		// listKqFl.
		adapterKqFl = new KqXsFlAdapter(KqXsFlActivity.this, listKqFl);
		lvKqCount.setAdapter(adapterKqFl);
	}

	/**
	 * 文字置为未选中颜色，隐藏指示箭头和分类栏
	 */
	private void textColorVisibility() {
		int unfocus_color = getResources().getColor(R.color.qjxs_qjtj_unfocus_color);// 灰色
		rlMenuTjTextView.setTextColor(unfocus_color);
		rlMenuTjImageView.setVisibility(View.GONE);

		rlMenuFlTextView.setTextColor(unfocus_color);
		rlMenuFlImageView.setVisibility(View.GONE);

		kqFlLinearLayout.setVisibility(View.GONE);

		rlMenuCxTextView.setTextColor(unfocus_color);
		rlMenuCxImageView.setVisibility(View.GONE);
	}

	/**
	 * 初始化监听事件
	 */
	private void initListener() {
		rlMenuTj.setOnClickListener(this);
		rlMenuCx.setOnClickListener(this);
		rlMenuFl.setOnClickListener(this);
		lvKqCount.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row id, cast to int, is used as the index into listKqFl.
				RoomKqTimeFlListViemItem item = listKqFl.get((int) id);
				Log.i(TAG, "点击id==" + item.getId() + ",id=" + id);
				Intent intent = new Intent(KqXsFlActivity.this, KqXsFlDetailActivity.class);
				Bundle bundle = new Bundle();
				// The whole item, including typeSk and the level fields, is passed to the detail
				// screen under the key "rkqFl".
				bundle.putSerializable("rkqFl", item);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == rlMenuTjId) {
			Log.i(TAG, "---onClick----按统计查询");
			textColorVisibility();

			if ("0".equals(typeSk)) {
				Intent intent = new Intent(this, KqXsActivity.class);
				startActivityForResult(intent, 1);
			} else if ("1".equals(typeSk)) {
				Intent intent = new Intent(this, SkKqXsActivity.class);
				startActivityForResult(intent, 1);
			}
			// finish() runs right after the new screen starts, so this one is replaced rather than
			// kept on the back stack.
			finish();

		} else if (id == rlMenuFlId) {
			Log.i(TAG, "---onClick----按分类查询");
			// Re-running the load rebuilds the same three items; the new dialog replaces the field
			// reference that dealResult later dismisses.
			progressDialog = ProgressDialog.show(KqXsFlActivity.this, null, "正在查询，请稍候...");
			subThreadHandler.post(runnableGetKqFlCount);

		} else if (id == rlMenuCxId) {
			Log.i(TAG, "---onClick----高级查询");
			textColorVisibility();
			Intent intent = new Intent(this, KqXsCxActivity.class);
			// Only the advanced-query screen receives typeSk as an extra; the statistics screens
			// are chosen by its value instead.
			intent.putExtra("typeSk", typeSk);
			startActivityForResult(intent, 1);
			finish();
		}
		super.onClick(v);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.index_school_kqxs1;
	}

	@Override
	protected void onDestroy() {
		// Quitting stops the worker looper and discards any runnables still queued on it.
		handlerThread.quit();
		super.onDestroy();
	}

	private void dealResult(Message msg) {
		try {
			Bundle bn = msg.getData();
			// -1 is the sentinel sent by the runnable's catch block; any other message is expected
			// to carry the MSG_TYPE, end and message keys.
			if (msg.what == -1) {
				MyToast.showMyToast(this, "查询出现异常，请重新尝试");
			} else {
				String type = bn.getString(MyData.MSG_TYPE);
				String end = bn.getString("end");
				String message = bn.getString("message");
				if ("runnableGetKqFlCount".equals(type)) {
					if ("ok".equals(end)) {
						Log.i(TAG, "dealResult--2---runnableGetKqFlCount");
						@SuppressWarnings("unchecked")
						List<RoomKqTimeFlListViemItem> countItems = (List<RoomKqTimeFlListViemItem>) msg.obj;
						// A null or empty list leaves the rows already shown unchanged.
						if (!QwyUtil.isNullAndEmpty(countItems)) {
							listKqFl.clear();
							listKqFl.addAll(countItems);
							adapterKqFl.notifyDataSetChanged();
						}
					} else {
						MyToast.showMyToast(this, message);
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "dealResult----出错", e);
			MyToast.showMyToast(this, "查询出现异常，请重新尝试");
		} finally {
			// The check covers the case where no dialog has been assigned to the field.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}
	}

}

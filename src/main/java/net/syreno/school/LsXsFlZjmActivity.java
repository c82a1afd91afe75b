/*
 * Shows a fixed menu of three ways to view stay statistics, by division, by grade and by class,
 * and opens JqFlDetailActivity for the tapped one. onCreate shows a progress dialog and posts a
 * runnable to a background HandlerThread. The runnable builds the three items with today's date
 * and sends them, tagged "runnableGetJqFlCount" with end "ok", to a main-thread handler.
 * dealResult copies them into the adapter's list and dismisses the dialog whatever the outcome.
 */
package net.syreno.school;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.syreno.common.MyData;
import net.syreno.common.MyToast;
import net.syreno.common.RefreshImage;
import net.syreno.leader.R;
import net.syreno.orm.RoomKqTimeFlListViemItem;
import net.syreno.overwrite.DynamicListView;
import net.syreno.school.adapter.KqXsFlAdapter;
import net.syreno.util.QwyUtil;

/**
 * 留宿分类汇总
 */
public class LsXsFlZjmActivity extends LsXsTopActivity implements View.OnClickListener {

	private final static String TAG = "JqXsFlZjmActivity";

	private KqXsFlAdapter adapterKqFl;

	private DynamicListView lvKqCount;

	/**
	 * Backing list shared with adapterKqFl; it is only changed on the main thread in dealResult,
	 * followed by notifyDataSetChanged.
	 */
	List<RoomKqTimeFlListViemItem> listKqFl = new ArrayList<RoomKqTimeFlListViemItem>();

	private HandlerThread handlerThread = new HandlerThread(TAG);
	private Runnable runnableGetJqFlCount;
	private Handler subThreadHandler, handler;

	private int listViewId = R.id.dynamic_listview;
	private int rlFlCxTextViewId = R.id.rl_fl_cx_textView;
	private TextView rlFlCxTextView;
	private int imgRefreshId = R.id.refresh_img,
			rlRefreshId = R.id.refresh_layout;

	private ImageView imgRefresh;
	private RelativeLayout rlRefresh;
	private RefreshImage refresh;

	{
		// Started before getLooper so subThreadHandler has a looper to run on.
		handlerThread.start();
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

		// No looper argument, so it runs on the thread constructing the activity, the main thread,
		// where dealResult may update views.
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

		runnableGetJqFlCount = new Runnable() {

			@Override
			public void run() {
				try {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("end", "ok");
					map.put("message", "获取成功");
					map.put(MyData.MSG_TYPE, "runnableGetJqFlCount");
					// Freshly created and so always empty, which means the three menu items below
					// are added on every run.
					List<RoomKqTimeFlListViemItem> countItems = new ArrayList<RoomKqTimeFlListViemItem>();
					if (QwyUtil.isNullAndEmpty(countItems)) {
						RoomKqTimeFlListViemItem viemItem = new RoomKqTimeFlListViemItem();
						viemItem.setId("学部");
						viemItem.setName("按学部查询");
						// Each item carries today's date formatted with QwyUtil.fmDate and the
						// school code from MyData, and travels whole to the detail screen.
						viemItem.setData(QwyUtil.fmDate.format(new Date()));
						viemItem.setType("2");
						viemItem.setSchoolcode(MyData.SCHOOL_CODE);
						countItems.add(viemItem);
						RoomKqTimeFlListViemItem viemItem1 = new RoomKqTimeFlListViemItem();
						viemItem1.setId("年级");
						viemItem1.setName("按年级查询");
						viemItem1.setData(QwyUtil.fmDate.format(new Date()));
						viemItem1.setType("2");
						viemItem1.setSchoolcode(MyData.SCHOOL_CODE);
						countItems.add(viemItem1);
						RoomKqTimeFlListViemItem viemItem2 = new RoomKqTimeFlListViemItem();
						viemItem2.setId("班级");
						viemItem2.setName("按班级查询");
						viemItem2.setData(QwyUtil.fmDate.format(new Date()));
						viemItem2.setType("2");
						// Only the class item gets this year id.
						viemItem2.setYesrId("yesrIdTan");
						viemItem2.setSchoolcode(MyData.SCHOOL_CODE);

						countItems.add(viemItem2);
					}
					Message msg = QwyUtil.mapParseToMessage(map);
					msg.obj = countItems;
					handler.sendMessage(msg);
				} catch (Exception e) {
					Log.e(TAG, "runnableGetKqFlCount---异常", e);
					// what -1 tells dealResult the build failed; it has no bundle, so dealResult
					// checks it before reading one.
					handler.sendEmptyMessage(-1);
				}
			}
		};
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		txtTopTitle.setText("留宿统计");
		VISIBLE("1");
		initWidget();
		initListener();
		rlFlCxTextView.setText("选择级别查询");
		// Shown before the post so it is up while the runnable works; dealResult dismisses it in
		// its finally block.
		progressDialog = ProgressDialog.show(this, null, "正在查询，请稍候...");
		subThreadHandler.post(runnableGetJqFlCount);
	}

	protected int getLayoutResId() {
		return R.layout.index_school_jqxs_flzjm;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handlerThread.quit();
	}

	private void initWidget() {
		lvKqCount = (DynamicListView) findViewById(listViewId);
		lvKqCount.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row id, not the position, indexes listKqFl, so this relies on the adapter
				// returning list positions as ids.
				RoomKqTimeFlListViemItem item = listKqFl.get((int) id);
				Log.i(TAG, "点击id==" + item.getId() + ",id=" + id);
				Intent intent = new Intent(LsXsFlZjmActivity.this,
						JqFlDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("rkqFl", item);
				bundle.putSerializable("type", "ls");
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		imgRefresh = (ImageView) findViewById(imgRefreshId);
		rlRefresh = (RelativeLayout) findViewById(rlRefreshId);
		refresh = new RefreshImage(LsXsFlZjmActivity.this, imgRefresh,
				rlRefresh);
		rlFlCxTextView = (TextView) findViewById(rlFlCxTextViewId);
		adapterKqFl = new KqXsFlAdapter(LsXsFlZjmActivity.this, listKqFl);
		lvKqCount.setAdapter(adapterKqFl);
	}

	private void initListener() {
		// The menu is a single fixed set, and loading more at the bottom is turned off.
		lvKqCount.setDoMoreWhenBottom(false);
	}

	private void dealResult(Message msg) {
		try {
			Bundle bn = msg.getData();
			String type = "";
			if (msg.what == -1) {
				MyToast.showMyToast(LsXsFlZjmActivity.this, "查询出现异常，请重新尝试");
			} else {
				type = bn.getString(MyData.MSG_TYPE);
				String end = bn.getString("end");
				String message = bn.getString("message");

				if ("runnableGetJqFlCount".equals(type)) {
					if ("ok".equals(end)) {
						List<RoomKqTimeFlListViemItem> countItems = (List<RoomKqTimeFlListViemItem>) msg.obj;
						// An "ok" reply with no items keeps the current rows.
						if (!QwyUtil.isNullAndEmpty(countItems)) {
							listKqFl.clear();
							listKqFl.addAll(countItems);
							adapterKqFl.notifyDataSetChanged();
						}
					} else {
						MyToast.showMyToast(LsXsFlZjmActivity.this, message);
					}
					lvKqCount.doneMore();
					refresh.shutdownScheduledExecutorService();
				}

			}
		} catch (Exception e) {
			Log.e(TAG, "dealResult----出错", e);
			MyToast.showMyToast(LsXsFlZjmActivity.this, "查询出现异常，请重新尝试");
		} finally {
			// Runs for the failure signal, for every reply type and after any exception, so the
			// dialog does not stay up once a reply has been handled.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}
	}

	private ProgressDialog progressDialog;
}

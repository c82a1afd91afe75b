/*
 * Shows a list of attendance groupings (schools, grades or classes) chosen by the id of the item
 * passed in under "rkqFl", and opens KqXsTjActivity for a tapped row. onCreate shows a progress
 * dialog and posts runnableGetKqFlCount to a background HandlerThread. That runnable reads the
 * local SQLite store, builds rows through sjzuz into listKqFlResult, then messages the main-thread
 * handler. dealResult copies those rows into listKqFl, refreshes the adapter and dismisses the
 * dialog. listKqFlResult is written only on the worker thread and read on the main thread after
 * that message arrives.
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
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.syreno.common.MyData;
import net.syreno.common.MyToast;
import net.syreno.common.PublicTopActivity;
import net.syreno.leader.R;
import net.syreno.orm.RoomKqTimeFlListViemItem;
import net.syreno.orm.RoomKqTimeStatisticalParameter;
import net.syreno.orm.SchoolCode;
import net.syreno.orm.Studentclass;
import net.syreno.orm.Yesr;
import net.syreno.school.adapter.KqXsFlAdapter;
import net.syreno.sqlite.IndexSQLiteServer;
import net.syreno.util.QwyUtil;

public class KqXsFlDetailActivity extends PublicTopActivity implements
		View.OnClickListener {
	private static final String TAG = "KqXsFlDetailActivity";

	private ProgressDialog progressDialog;

	private RoomKqTimeFlListViemItem item;

	private IndexSQLiteServer indexSQLiteServer;

	private ListView lvKqCount;

	/**
	 * Backing list of the adapter; changed only in dealResult on the main thread, so the ListView
	 * never sees a half-built list.
	 */
	List<RoomKqTimeFlListViemItem> listKqFl = new ArrayList<RoomKqTimeFlListViemItem>();
	private KqXsFlAdapter adapterKqFl;

	// 子线程
	private HandlerThread handlerThread = new HandlerThread("KqXsFlActivity");

	private int listViewId = R.id.lv_count_items;

	private Handler subThreadHandler;

	{
		// Runs as an instance initializer before the constructor body, so the worker looper and
		// subThreadHandler already exist when onCreate posts to them; the handler only runs posted
		// Runnables, since handleMessage adds nothing beyond the default.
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
	}

	/**
	 * The no-argument Handler binds to the looper of the thread constructing the activity, which
	 * is the main thread, so dealResult can touch views.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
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

	/**
	 * The message map is sent only if the whole query finishes, so "end" is "ok" on every path
	 * that reaches the send.
	 */
	private Runnable runnableGetKqFlCount = new Runnable() {
		@Override
		public void run() {
			try {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("end", "ok");
				map.put("message", "获取成功");
				map.put(MyData.MSG_TYPE, "runnableGetKqFlCount");

				String id = item.getId();
				// Cleared first so a repeated run does not append duplicate rows.
				listKqFlResult.clear();

				// The finally block closes the database even when a query throws, and it closes
				// before the main thread is told to read the results.
				indexSQLiteServer.openDataBase();
				try {
				if ("学部".equals(id)) {
					List<SchoolCode> schoCodes = indexSQLiteServer
							.getSchoolCodeList(MyData.SCHOOL_CODE);
					if (!QwyUtil.isNullAndEmpty(schoCodes)) {
						for (SchoolCode code : schoCodes) {
							sjzuz(code.getId(), "", "",
									code.getSchoolName(), id);

						}

					}

				} else if ("年级".equals(id)) {
					// Grade rows are named school name followed by grade name; a grade whose
					// school id is missing from the map is skipped.
					List<SchoolCode> schoCodes = indexSQLiteServer
							.getSchoolCodeList(MyData.SCHOOL_CODE);
					Map<String, String> mapSchoolCode = new HashMap<String, String>();
					for (SchoolCode code : schoCodes) {
						mapSchoolCode.put(code.getId(), code.getSchoolName());

					}

					List<Yesr> gradeList = indexSQLiteServer.getGradeList(
							MyData.SCHOOL_CODE, null);
					if (!QwyUtil.isNullAndEmpty(gradeList)) {
						for (Yesr yesr : gradeList) {
							if (!QwyUtil.isNullAndEmpty(mapSchoolCode.get(yesr
									.getShoolId()))) {
								String name = mapSchoolCode.get(yesr
										.getShoolId())
										+ yesr.getYesrName();
								sjzuz(yesr.getShoolId(), yesr.getId(), "",
										name, id);

							}
						}

					}

				} else if ("班级".equals(id)) {
					// Class rows are named school + grade + class; classes whose grade id is not
					// in mapYesr are skipped.
					List<SchoolCode> schoCodes = indexSQLiteServer
							.getSchoolCodeList(MyData.SCHOOL_CODE);
					Map<String, String> mapSchoolCode = new HashMap<String, String>();
					for (SchoolCode code : schoCodes) {
						mapSchoolCode.put(code.getId(), code.getSchoolName());

					}

					List<Yesr> gradeList = indexSQLiteServer.getGradeList(
							MyData.SCHOOL_CODE, null);
					Map<String, Yesr> mapYesr = new HashMap<String, Yesr>();
					for (Yesr yesr : gradeList) {
						mapYesr.put(yesr.getId(), yesr);

					}

					List<Studentclass> classList = indexSQLiteServer
							.getClassList(MyData.SCHOOL_CODE, null);
					if (!QwyUtil.isNullAndEmpty(classList)) {
						for (Studentclass studentclass : classList) {
							if(!QwyUtil.isNullAndEmpty(mapYesr.get(studentclass.getYesrId()))) {
								String name = mapSchoolCode.get(mapYesr.get(studentclass.getYesrId()).getShoolId())
										+ mapYesr.get(studentclass.getYesrId())
												.getYesrName()
										+ studentclass.getClassName();
								sjzuz(mapYesr.get(
										studentclass.getYesrId()).getShoolId(),
										studentclass.getYesrId(),
										studentclass.getId(), name, id);
								
							}
						}

					}

				}

				} finally {
					indexSQLiteServer.closeDataBase();
				}

				handler.sendMessage(QwyUtil.mapParseToMessage(map));

			} catch (Exception e) {
				// Any failure sends what = -1 instead; rows already added stay in listKqFlResult,
				// but dealResult only shows a toast for -1.
				Log.e(TAG, "runnableGetKqFlCount---异常", e);

				handler.sendEmptyMessage(-1);
			}

		}

	};

	List<RoomKqTimeFlListViemItem> listKqFlResult = new ArrayList<RoomKqTimeFlListViemItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The extra must be present, because item is used straight away for the title.
		item = (RoomKqTimeFlListViemItem) getIntent().getSerializableExtra(
				"rkqFl");

		txtTopTitle.setText("选择" + item.getId());

		initWidget();

		initListener();

		// Dismissed in the finally block of dealResult, on success and on failure alike.
		progressDialog = ProgressDialog.show(KqXsFlDetailActivity.this, null,
				"正在查询，请稍候...");
		subThreadHandler.post(runnableGetKqFlCount);

	}

	private void initWidget() {
		indexSQLiteServer = new IndexSQLiteServer(this);

		lvKqCount = (ListView) findViewById(listViewId);
		adapterKqFl = new KqXsFlAdapter(this, listKqFl);
		lvKqCount.setAdapter(adapterKqFl);

	}

	private void initListener() {
		lvKqCount.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row id is used as the index into listKqFl, so this relies on the adapter
				// reporting each position as its id.
				RoomKqTimeFlListViemItem kqTimeFlListViemItem = listKqFl
						.get((int) id);
				RoomKqTimeStatisticalParameter kqTj = new RoomKqTimeStatisticalParameter();

				kqTj.setDivisionId(kqTimeFlListViemItem.getDivisionId());
				kqTj.setYesrId(kqTimeFlListViemItem.getYesrId());
				kqTj.setClassId(kqTimeFlListViemItem.getClassId());
				kqTj.setStrName(kqTimeFlListViemItem.getName());
				kqTj.setData(kqTimeFlListViemItem.getData());
				kqTj.setTypeRdTime(kqTimeFlListViemItem.getTypeRdTime());
				kqTj.setType("4");
				kqTj.setTypeSk(kqTimeFlListViemItem.getTypeSk());
				Log.i(TAG, "点击id==" + item.getId() + ",id=" + id);

				Intent intent = new Intent(KqXsFlDetailActivity.this,
						KqXsTjActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("kqtj", kqTj);
				intent.putExtras(bundle);
				startActivity(intent);

			}
		});

	}

	@Override
	protected int getLayoutResId() {
		return R.layout.index_school_kqxs_fl;
	}

	@Override
	protected void onDestroy() {
		// Quitting the looper drops a query that has not started yet.
		handlerThread.quit();
		super.onDestroy();
	}

	/**
	 * A non-error message replaces the shown rows only when the result list is non-empty, so an
	 * empty query leaves the previous list on screen.
	 */
	private void dealResult(Message msg) {
		try {
			Bundle bundle = msg.getData();
			if (msg.what == -1) {
				MyToast.showMyToast(this, "查询出现异常，请重新尝试");
			} else {
				String type = bundle.getString(MyData.MSG_TYPE);
				String end = bundle.getString("end");

				String message = bundle.getString("message");
				if ("runnableGetKqFlCount".equals(type)) {
					if ("ok".equals(end)) {
						if (!QwyUtil.isNullAndEmpty(listKqFlResult)) {
							listKqFl.clear();
							listKqFl.addAll(listKqFlResult);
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
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}
	}

	/**
	 * Builds one row from the values copied from item, then overrides division, grade and class
	 * ids with each argument that is non-empty. The row id is the plain concatenation, e.g.
	 * division "A", grade "G1", class "" gives "AG1", while a class row with class "C2" gives
	 * "AG1C2".
	 */
	public void sjzuz(String divisionId, String yesrId, String classId,
			String name, String type) {
		RoomKqTimeFlListViemItem kqFl = new RoomKqTimeFlListViemItem();
		kqFl.setId(divisionId + yesrId + classId);
		kqFl.setName(name);

		kqFl.setData(this.item.getData());
		kqFl.setType(this.item.getType());
		kqFl.setTypeRdTime(this.item.getTypeRdTime());
		kqFl.setSchoolcode(this.item.getSchoolcode());

		kqFl.setDivisionId(this.item.getDivisionId());
		kqFl.setYesrId(this.item.getYesrId());
		kqFl.setClassId(this.item.getClassId());
		if (!QwyUtil.isNullAndEmpty(divisionId)) {
			kqFl.setDivisionId(divisionId);

		}
		if (!QwyUtil.isNullAndEmpty(yesrId)) {
			kqFl.setYesrId(yesrId);

		}
		if (!QwyUtil.isNullAndEmpty(classId)) {
			kqFl.setClassId(classId);

		}
		kqFl.setTypeSk(this.item.getTypeSk());

		// Appends on the calling thread, which here is the worker thread; the main thread reads
		// the list only in dealResult.
		listKqFlResult.add(kqFl);

	}

}

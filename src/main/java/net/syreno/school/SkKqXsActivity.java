/*
 * Shows the student class-attendance statistics for one day and lets the user change the date,
 * pull to refresh, or jump to the classification and advanced-query screens. Each query runs
 * runnableGetKqTjCount on a private HandlerThread. The runnable stores the first parsed
 * RoomKqTimeStatistical in kqTimeStatistical and sends a Message to the main-thread handler, whose
 * dealResult copies that record's list into listKqTj for the adapter. A progress dialog is shown
 * before each post and closed in dealResult's finally block, so every query path has to end with a
 * message to handler.
 */
package net.syreno.school;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import net.syreno.choosedate.ChooseDateActivity;
import net.syreno.common.MyData;
import net.syreno.common.MyToast;
import net.syreno.common.PublicTopActivity;
import net.syreno.common.RefreshImage;
import net.syreno.dataManager.KqXsDataManager;
import net.syreno.expandtabview.ExpandTabView;
import net.syreno.leader.R;
import net.syreno.orm.RoomKqTimeStatistical;
import net.syreno.orm.RoomKqTimeStatisticalParameter;
import net.syreno.overwrite.DynamicListView;
import net.syreno.school.adapter.KqXsTjAdapter;
import net.syreno.subject.SubjectUtil;
import net.syreno.util.QwyUtil;

/**
 * 学生考勤  统计    分类   高级查询
 */
public class SkKqXsActivity extends PublicTopActivity implements
		DynamicListView.DynamicListViewListener {
	/** ---日志TAG */
	private static final String TAG = "KqXsActivity";

	private ProgressDialog progressDialog;

    /**
     * Fixed at "1" here. It is sent as the last query argument, given to each KqXsTjAdapter, and
     * forwarded as the "typeSk" extra to the classification and advanced-query screens.
     */
    private String typeSk = "1";

	private ExpandTabView expandTabView;
	private View kqxsTjListviem;
	private RelativeLayout rlMenuTj, rlMenuFl, rlMenuCx;
	private DynamicListView lvKqCount;// 上课考勤统计列表控件
	private ImageView imgRefresh;// 上课考勤统计列表刷新图标控件
	private RelativeLayout rlRefresh;// 刷新控件
	private RefreshImage refresh;// 刷新控件封装类

	private TextView tvCurrDate;// 当前时间控件
	private ImageView ivSelectDate;// 选择时间控件

	private TextView rlMenuTjTextView;// 上课考勤统计的字体
	private ImageView rlMenuTjImageView;// 上课考勤统计的图片

	private TextView rlMenuFlTextView;// 上课考勤分类的字体
	private ImageView rlMenuFlImageView;// 上课考勤分类的图片

	private TextView rlMenuCxTextView;// 上课考勤查询的字体
	private ImageView rlMenuCxImageView;// 上课考勤查询的图片

	private LinearLayout kqFlLinearLayout;// 上课考勤分类

	private KqXsTjAdapter adapterKqTj;// 上课考勤统计的Adapter

	private String searchDate;// 查询的日期

	/**
	 * Backing list shared with adapterKqTj. It is only cleared and refilled in place on the main
	 * thread, so a rebuilt adapter keeps seeing the same rows.
	 */
	List<RoomKqTimeStatisticalParameter> listKqTj = new ArrayList<RoomKqTimeStatisticalParameter>();

	/** 查询上课考勤统计 队列 */
	private HandlerThread handlerThread = new HandlerThread("KqXsTjActivity");

	private int expandTabViewId = R.id.expandtab_view;
	private int kqxsTjListviemId = R.id.kqxs_tj_listviem;
	private int rlMenuTjId = R.id.rl_menu_tj;

	private int rlMenuFlId = R.id.rl_menu_fl;
	private int rlMenuCxId = R.id.rl_menu_cx;
	/** -----------------对应组件ID */
	private int listViewId = R.id.dynamic_listview;
	private int tvCurrDateId = R.id.tv_curr_date;
	private int ivSelectDateId = R.id.iv_select_date;
	private int rlMenuTjTextViewId = R.id.rl_menu_tj_textView;
	private int rlMenuFlTextViewId = R.id.rl_menu_fl_textView;
	private int rlMenuCxTextViewId = R.id.rl_menu_cx_textView;

	private int rlMenuTjImageViewId = R.id.rl_menu_tj_imageView;
	private int rlMenuFlImageViewId = R.id.rl_menu_fl_imageView;
	private int rlMenuCxImageViewId = R.id.rl_menu_cx_imageView;
	private int kqFlLinearLayoutId = R.id.rl_fl_cx_linearLayout;

	private int imgRefreshId = R.id.refresh_img;
	private int rlRefreshId = R.id.refresh_layout;
	/** --------------------------------end */

	public SkKqXsActivity() {
		// The thread is started in the constructor so that its Looper exists before
		// subThreadHandler is built on it. onDestroy quits it.
		handlerThread.start();
		// Background handler for the query runnable. Posted Runnables go straight through
		// dispatchMessage, so this logging override applies only to plain messages.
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

		// Built without a Looper argument, so it binds to the thread that constructs the activity.
		// That is normally the main thread, which is where dealResult then runs.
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

		// Queries one day of statistics, passing blank filters together with searchDate, "0" and
		// typeSk.
		runnableGetKqTjCount = new Runnable() {

			@Override
			public void run() {
				try {
					Map<String, Object> map = KqXsDataManager
							.getRoomKqTimeTeacherStatisticsList("", searchDate, "", "", "", "", "", "0", typeSk);
					// Tagging the map lets dealResult recognise this result by MSG_TYPE.
					map.put(MyData.MSG_TYPE, "runnableGetKqTjCount");
					String end = "" + map.get("end");

					// Only an "ok" end is parsed. Any other end still goes to handler, so
					// dealResult can toast the server's message.
					if ("ok".equals(end)) {
						String data = "" + map.get("data");
						List<RoomKqTimeStatistical> countItems = QwyUtil
								.createGson().fromJson(
										data,
										new TypeToken<List<RoomKqTimeStatistical>>() {
										}.getType());
						// Only the first record is kept, and an empty list makes get(0) throw,
						// which the catch turns into a -1 message. The field is written here on
						// the worker thread and read by dealResult after the message is delivered.
						kqTimeStatistical = countItems.get(0);
					}
					handler.sendMessage(QwyUtil.mapParseToMessage(map));
				} catch (Exception e) {
					Log.e(TAG, "runnableGetKqTjCount---异常", e);
					// A what of -1 still reaches dealResult, whose finally block dismisses the
					// dialog and closes the refresh state.
					handler.sendEmptyMessage(-1);
				}
			}
		};
	}
    RoomKqTimeStatistical kqTimeStatistical;

	private Handler subThreadHandler;

	@SuppressLint("HandlerLeak")
	private Handler handler;

	private Runnable runnableGetKqTjCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		txtTopTitle.setText("上课考勤统计");
		initWidget();
		initListener();

		// Every tab and panel is reset first, and then the statistics tab is marked as selected.
		textColorVisibility();
		int white = this.getResources()
				.getColor(R.color.white);
		rlMenuTjTextView.setTextColor(white);
		rlMenuTjImageView.setVisibility(View.VISIBLE);
		kqxsTjListviem.setVisibility(View.VISIBLE);
		// searchDate keeps the fmDate form that is sent to the server and compared in
		// onActivityResult, while the label uses fmDate1 for display.
		searchDate = QwyUtil.fmDate.format(new Date());
		tvCurrDate.setText(QwyUtil.fmDate1.format(new Date()));
		// 直接请求数据
		progressDialog = ProgressDialog.show(this, null, "正在查询，请稍候...");
		// The first query runs as soon as the screen is built.
		subThreadHandler.post(runnableGetKqTjCount);

	}

	private void initWidget() {
		expandTabView = (ExpandTabView) this.findViewById(expandTabViewId);
		kqxsTjListviem = this.findViewById(kqxsTjListviemId);

		rlMenuTj = (RelativeLayout) findViewById(rlMenuTjId);
		rlMenuFl = (RelativeLayout) findViewById(rlMenuFlId);
		rlMenuCx = (RelativeLayout) findViewById(rlMenuCxId);
		lvKqCount = (DynamicListView) findViewById(listViewId);
		imgRefresh = (ImageView) findViewById(imgRefreshId);
		rlRefresh = (RelativeLayout) findViewById(rlRefreshId);
		refresh = new RefreshImage(SkKqXsActivity.this, imgRefresh, rlRefresh);

		tvCurrDate = (TextView) findViewById(tvCurrDateId);
		ivSelectDate = (ImageView) findViewById(ivSelectDateId);
		rlMenuTjTextView = (TextView) findViewById(rlMenuTjTextViewId);
		rlMenuTjImageView = (ImageView) findViewById(rlMenuTjImageViewId);
		rlMenuFlTextView = (TextView) findViewById(rlMenuFlTextViewId);
		rlMenuFlImageView = (ImageView) findViewById(rlMenuFlImageViewId);
		rlMenuCxTextView = (TextView) findViewById(rlMenuCxTextViewId);
		rlMenuCxImageView = (ImageView) findViewById(rlMenuCxImageViewId);
		kqFlLinearLayout = (LinearLayout) findViewById(kqFlLinearLayoutId);

		// The adapter and the list view share listKqTj, so dealResult only needs
		// notifyDataSetChanged.
		adapterKqTj = new KqXsTjAdapter(this, listKqTj, typeSk);
		lvKqCount.setAdapter(adapterKqTj);
	}

	/**
	 * textColorVisibility：设置textView颜色和背景色以及组件是否可见
	 */
	private void textColorVisibility() {
		// 上面的菜单栏颜色变更
		int unfocus_color = this.getResources().getColor(
				R.color.qjxs_qjtj_unfocus_color);
		// Puts all three tabs back to the unfocused colour and hides their marker images and
		// content panels. Callers then show the one they want.
		rlMenuTjTextView.setTextColor(unfocus_color);
		rlMenuTjImageView.setVisibility(View.GONE);
		kqxsTjListviem.setVisibility(View.GONE);

		rlMenuFlTextView.setTextColor(unfocus_color);
		rlMenuFlImageView.setVisibility(View.GONE);
		kqFlLinearLayout.setVisibility(View.GONE);

		rlMenuCxTextView.setTextColor(unfocus_color);
		rlMenuCxImageView.setVisibility(View.GONE);
		expandTabView.setVisibility(View.GONE);
	}

	/** -------------分类上课考勤组件对象监听 */
	private void initListener() {
		rlMenuTj.setOnClickListener(this);
		rlMenuCx.setOnClickListener(this);
		rlMenuFl.setOnClickListener(this);
		ivSelectDate.setOnClickListener(this);

		lvKqCount.setOnRefreshListener(this);
		// Bottom auto-loading is off, and the more callback in onRefreshOrMore only ends the load.
		lvKqCount.setDoMoreWhenBottom(false);
		lvKqCount.setOnMoreListener(this);
	}

	/** 按钮监听 */
	@Override
	public void onClick(View v) {
		// Tapping the statistics tab again rebuilds the adapter on the same listKqTj and reruns
		// the query for the current searchDate.
		if (v.getId() == rlMenuTjId) {//点击统计查询
            Log.i(TAG, "---onClick----按统计查询");
			progressDialog = ProgressDialog
					.show(this, null, "正在查询，请稍候...");
			adapterKqTj = new KqXsTjAdapter(this, listKqTj, typeSk);
			lvKqCount.setAdapter(adapterKqTj);
			subThreadHandler.post(runnableGetKqTjCount);

		} else if (v.getId() == rlMenuFlId) {//点击分类查询
			Log.i(TAG, "---onClick----按分类查询");
			textColorVisibility();
			// The typeSk value travels to the next screen inside a Bundle. The advanced-query
			// branch below sends it as a plain extra instead.
			Intent intent = new Intent(this, KqXsFlActivity.class);
			Bundle bn = new Bundle();
			bn.putSerializable("typeSk", typeSk);
			intent.putExtras(bn);
			startActivityForResult(intent, 1);
			// Calling finish() right after the start closes this screen, so it will not receive
			// that screen's result.
			this.finish();
		} else if (v.getId() == rlMenuCxId) {//点击高级查询
			Log.i(TAG, "---onClick----高级查询");
			textColorVisibility();
			Intent intent = new Intent(this, KqXsCxActivity.class);
			intent.putExtra("typeSk", typeSk);

			startActivityForResult(intent, 1);
			this.finish();
		} else if (v.getId() == ivSelectDateId) {//点击选择日期
			// ChooseDateActivity opens on searchDate, and its "date" result comes back through
			// onActivityResult.
			Intent intent = new Intent(this, ChooseDateActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("initDate", searchDate);
			intent.putExtras(bundle);
			startActivityForResult(intent, 1);
		}
		// super.onClick runs for every view, including the ones handled above.
		super.onClick(v);
	}

	/**
	 * 
	 * onActivityResult：接收ChooseDateActivity传递过来的时间，并重新查询上课考勤统计
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// requestCode is not checked, so any OK result that carries a "date" extra takes this
		// path.
		if (resultCode == Activity.RESULT_OK) {
			String newSelectDate = data.getStringExtra("date");
			// An empty or unchanged date stops here without a new query, for example when the user
			// picks the day already shown.
			if (QwyUtil.isNullString(newSelectDate)
					|| searchDate.equals(newSelectDate)) {
				return;
			}
			searchDate = newSelectDate;
			tvCurrDate.setText(QwyUtil.dateFormatChinese(newSelectDate));
			// Old rows are cleared before the dialog appears, so the previous day's figures never
			// sit under the new date.
			listKqTj.clear();
			adapterKqTj.notifyDataSetChanged();
			progressDialog = ProgressDialog
					.show(this, null, "正在查询，请稍候...");
			subThreadHandler.post(runnableGetKqTjCount);
		}

	}

	@Override
	protected int getLayoutResId() {
		return R.layout.index_school_kqxs;
	}

	@Override
	protected void onDestroy() {
		// Stops the worker looper. A query that is already running finishes, but later posts to
		// subThreadHandler are not run.
		handlerThread.quit();
		super.onDestroy();
	}

	/**
	 * 
	 * dealResult(处理查询结果)
	 * 
	 * @param msg
	 */
	private void dealResult(Message msg) {
		try {
			Bundle bn = msg.getData();
			// An exception in the runnable arrives as -1. This return still passes through
			// finally, so the dialog and the refresh state are closed.
			if (msg.what == -1) {
				MyToast.showMyToast(SkKqXsActivity.this, "查询出现异常，请重新尝试");
				return;
			}
			String type = bn.getString(MyData.MSG_TYPE);

			String end = bn.getString("end");
			String message = bn.getString("message");

			if ("runnableGetKqTjCount".equals(type)) {
				if ("ok".equals(end)) {
					Log.i(TAG, "dealResult--1---runnableGetKqTjCount");
					kqxsTjListviem.setVisibility(View.VISIBLE);
					// The date label is replaced with the date text returned in the record,
					// overriding the text set from the picker.
					tvCurrDate.setText(kqTimeStatistical.getData());
					listKqTj.clear();
					listKqTj.addAll(kqTimeStatistical.getList());
					adapterKqTj.notifyDataSetChanged();
					MyToast.showMyToast(SkKqXsActivity.this, "刷新成功");
				} else {
					MyToast.showMyToast(SkKqXsActivity.this, message);
				}
				return;
			}
		} catch (Exception e) {
			Log.e(TAG, "dealResult----出错", e);
			MyToast.showMyToast(SkKqXsActivity.this, "查询出现异常，请重新尝试");
		} finally {
			// This block runs on every path, including early returns and exceptions, so a finished
			// query never leaves the dialog open.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// 关闭刷新状态
			SubjectUtil.closeTheRefresh(refresh, lvKqCount);
		}

	}

	// 是否主动触发了刷新的动作
	boolean isFresh = false;
	// 主动刷新的线程执行
	AtomicLong runnableLong = new AtomicLong();

	/**
	 * 
	 * onRefreshOrMore(刷新和加载更多的操作)
	 */
	@Override
	public boolean onRefreshOrMore(DynamicListView dynamicListView,
			boolean moreOrRefresh) {
		// A value of true means pull-to-refresh. SubjectUtil.closeTheRefresh then receives the
		// worker handler, the query runnable, runnableLong and the refresh views.
		if (moreOrRefresh) {
			// 刷新数据
			try {
				this.isFresh = true;
				synchronized (this.listKqTj.toString()) {
					SubjectUtil.closeTheRefresh(this.subThreadHandler,
							this.runnableGetKqTjCount, this.runnableLong,
							this.refresh, this.lvKqCount, this);
				}
			} catch (Exception e) {
				Log.e(TAG, "刷新学生考勤", e);
			}
		} else {
			// 加载更多
			refresh.shutdownScheduledExecutorService();
			// Loading more fetches nothing here, so the refresh scheduler is shut down above and
			// the list is told the load is done.
			lvKqCount.doneMore();
		}
		return false;
	}

}

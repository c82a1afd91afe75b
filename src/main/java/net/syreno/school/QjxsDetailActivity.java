/*
 * Shows one student leave request with its approval history and lets the current teacher approve
 * or reject it. onCreate or onNewIntent gets the record either as a serialized extra or as an id.
 * It then posts SearchStuLeaveRunnable to a background HandlerThread, which fetches the record and
 * its approvals through QjxsDataManager. The approval dialog's buttons post runnableCheck, which
 * submits the decision and writes the returned record to the local database. Both runnables pack
 * their result into a Message for the main-thread handler, whose dealResult refreshes the header,
 * the list and the approve button and dismisses the progress dialog. stuLeave, isAgree and
 * leaderAdvice are shared between the UI thread and the worker thread.
 */
package net.syreno.school;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.syreno.common.MyData;
import net.syreno.common.MyToast;
import net.syreno.common.PublicTopActivity;
import net.syreno.dataManager.QjxsDataManager;
import net.syreno.leader.R;
import net.syreno.orm.StuLeave;
import net.syreno.orm.StuLeaveaprove;
import net.syreno.orm.Teacher;
import net.syreno.overwrite.MyDialog;
import net.syreno.school.adapter.QjxsApprovalAdapter;
import net.syreno.sqlite.IndexSQLiteServer;
import net.syreno.sqlite.SQLiteDao;
import net.syreno.util.QwyUtil;
import net.syreno.util.ShowImage;

/**
 * 请假详情 index_school_qjxs_detail
 */
public class QjxsDetailActivity extends PublicTopActivity implements
		View.OnClickListener {
	/** -传递过来的记录--- */
	public static final String CHOOSE_RECORD = "choose_record";
	/** -告诉前一个activity，当前请假记录的新状态-- */
	public static final String NEW_STATUS = "new_status";
	/**
	 * Also used as the name of the worker HandlerThread and as the log tag.
	 */
	private static final String TAG = "QjxsDetailActivity";

	/**
	 * Held per instance; dismissal always targets the dialog shown last.
	 */
	private ProgressDialog progressDialog;
	/** --用户审批请假的对话框-- */
	private AlertDialog alertDialog;
	/** --请假详情头部-- */
	private TextView tvQjCause, tvStuName, tvGradeClass, tvQjType,
			tvQjStartTime, tvQjAddTime, tvQjParentAdvice, tvParentAdviceContent,
			tvQjDuration, tvQjStatus, tvAdviceLoading;
	private LinearLayout layoutQjDetail, layoutBtnSp;
	private ImageView ivParentAgree, ivStu;
	private Button btnSp;
	private ProgressBar pbAdviceLoading;
	/** --请假详情头部身上的请假记录-- */
	private StuLeave stuLeave;
	/** --请假审批列表-- */
	private QjxsApprovalAdapter adapter;
	private ListView lvApproval;
	/** --所有审批记录-- */
	private List<StuLeaveaprove> stuLeaveaproves = new ArrayList<StuLeaveaprove>();
	/** --数据库操作-- */
	private SQLiteDao sqLiteDao;

	/** --是否同意审批--的内部类用成员boolean变量控制 -- */
	private boolean isAgree;
	/** --子线程-- */
	private HandlerThread handlerThread = new HandlerThread(TAG);
	/** --教师审批意见-- */
	private String leaderAdvice;

	{
		// The thread is started in the instance initializer so that its looper exists before
		// subThreadHandler's field initializer calls getLooper(). That initializer appears further
		// down and so runs later in textual order, and getLooper() waits until the started thread
		// has prepared its looper.
		handlerThread.start();
	}

	/** --请假详情头部控件id-- */
	private int tvQjCauseId = R.id.tv_qj_cause;
	private int ivStuId = R.id.img_stu;
	private int tvStuNameId = R.id.tv_stu_name;
	private int tvGradeClassId = R.id.tv_qj_grade_class;
	private int tvQjTypeId = R.id.tv_qj_type;
	private int tvQjStartTimeId = R.id.tv_qj_start_time;
	private int tvQjAddTimeId = R.id.tv_qj_add_time;
	private int ivParentAgreeId = R.id.iv_parent_agree;
	private int tvQjParentAdviceId = R.id.tv_qj_parent_advice;
	private int tvParentAdviceContentId = R.id.tv_parent_advice_content;
	/**
	 * onClick compares the clicked view's id against this value to recognise the approve button.
	 */
	private int btnSpId = R.id.btn_sp;
	private int tvQjDurationId = R.id.tv_qj_duration;

	/** --listview的headerview--请假详情 里面的控件续写 -- */
	private int lvApprovalId = R.id.lv_approval;
	/**
	 * Looked up inside the inflated header view; initWidget makes this layout the ListView's
	 * header.
	 */
	private int layoutQjDetailId = R.id.layout_detail;
	private int layoutBtnSpId = R.id.layout_btn_sp;
	private int pbAdviceLoadingId = R.id.pb_qj_teacher_loading;
	private int tvAdviceLoadingId = R.id.tv_advice_loading;
	private int tvQjStatusId = R.id.tv_qj_status;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initWidget must run before initPageData, because initPageData writes into the views it
		// resolves.
		this.initWidget();
		this.initListener();

		// ---显示详情--
		// 先从intent中看是否有传递过来的请假记录
		stuLeave = (StuLeave) this.getIntent().getSerializableExtra(
				CHOOSE_RECORD);

		// When a whole record is passed in, the header is filled at once and only the approval
		// area shows its loading state; the worker then fetches the approvals by the same id.
		if (stuLeave != null) {
			this.initPageData(stuLeave);
			this.showLoadingAdvices();
			// 后台线程去查询
			subThreadHandler
					.post(new SearchStuLeaveRunnable(stuLeave.getId()));
		} else {
			// -------如果没有传来record则从intent获取参数bundle--------
			Bundle bundle = this.getIntent().getExtras();
			// If there is no record extra and no bundle at all, no load is started.
			if (bundle != null) {
				String stuLeaveId = bundle.getString("stuLeaveId");
				Log.i(TAG, "" + stuLeaveId);
				if (!QwyUtil.isNullAndEmpty(stuLeaveId)) {
					// A full-screen progress dialog is used here because nothing is displayed yet;
					// dealResult dismisses it in its finally block whatever the outcome.
					progressDialog = ProgressDialog.show(QjxsDetailActivity.this, null,
							"正在加载请假详情...");
					subThreadHandler
							.post(new SearchStuLeaveRunnable(stuLeaveId));
				} else {
					MyToast.showMyToast(this, "没有此条请假记录！");
					this.finish();
				}
			}
		}

	}

	/** --重写onNewIntent方法，按新的请假记录id重新加载-- */
	@Override
	protected void onNewIntent(Intent intent) {
		// Follows the same id-based path as onCreate when the activity receives a new intent; the
		// record already on screen stays until the new result arrives.
		try {
			super.onNewIntent(intent);
			Log.i(TAG, "----------onNewIntent---------");
			// Stored so that later getIntent() calls return this intent rather than the one the
			// activity was created with.
			this.setIntent(intent);
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				String stuLeaveId = bundle.getString("stuLeaveId");
				Log.i(TAG, "" + stuLeaveId);
				if (!QwyUtil.isNullAndEmpty(stuLeaveId)) {
					progressDialog = ProgressDialog.show(QjxsDetailActivity.this, null,
							"正在加载请假详情...");
					subThreadHandler
							.post(new SearchStuLeaveRunnable(stuLeaveId));
				} else {
					MyToast.showMyToast(this, "没有此条请假记录！");
					this.finish();
				}
			}

		} catch (Exception e) {
			Log.e(TAG, "onNewIntent----异常", e);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the worker looper; runnables still queued on subThreadHandler are discarded.
		handlerThread.quit();
	}

	/** --初始化控件-- */
	private void initWidget() {
		// The header is inflated without a parent, so its widgets are found through this view,
		// while the list, the button and the button bar come from the activity layout.
		View view = LayoutInflater.from(this).inflate(R.layout.index_school_qjxs_detail_header,
				null);
		// --请假详情头部控件初始化-->
		tvQjCause = (TextView) view.findViewById(tvQjCauseId);
		ivStu = (ImageView) view.findViewById(ivStuId);
		tvStuName = (TextView) view.findViewById(tvStuNameId);
		tvGradeClass = (TextView) view.findViewById(tvGradeClassId);
		tvQjType = (TextView) view.findViewById(tvQjTypeId);
		tvQjStartTime = (TextView) view.findViewById(tvQjStartTimeId);
		tvQjAddTime = (TextView) view.findViewById(tvQjAddTimeId);
		ivParentAgree = (ImageView) view.findViewById(ivParentAgreeId);
		tvQjParentAdvice = (TextView) view.findViewById(tvQjParentAdviceId);
		tvParentAdviceContent = (TextView) view
				.findViewById(tvParentAdviceContentId);

		tvQjDuration = (TextView) view.findViewById(tvQjDurationId);
		layoutQjDetail = (LinearLayout) view.findViewById(layoutQjDetailId);

		pbAdviceLoading = (ProgressBar) view.findViewById(pbAdviceLoadingId);
		tvAdviceLoading = (TextView) view.findViewById(tvAdviceLoadingId);

		tvQjStatus = (TextView) view.findViewById(tvQjStatusId);

		// --ListView-->
		lvApproval = (ListView) findViewById(lvApprovalId);

		btnSp = (Button) findViewById(btnSpId);
		layoutBtnSp = (LinearLayout) findViewById(layoutBtnSpId);
		// isSelectable is false, so the header row does not respond to clicks like an approval
		// row.
		lvApproval.addHeaderView(layoutQjDetail, null, false);

		// --设置适配器-->
		adapter = new QjxsApprovalAdapter(QjxsDetailActivity.this,
				stuLeaveaproves);
		lvApproval.setAdapter(adapter);

		// ---SQLiteDao 数据库初始化-------------------------->
		sqLiteDao = new SQLiteDao(QjxsDetailActivity.this);
	}

	/** --初始化监听器-- */
	private void initListener() {
		btnSp.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		try {
			int id = v.getId();
			// imgTopLeftId comes from PublicTopActivity; this branch returns the same result as
			// onBackPressed.
			if (imgTopLeftId == v.getId()) {
				// ----返回
				Intent intent = new Intent();
				if (stuLeave != null) {
					intent.putExtra(NEW_STATUS, stuLeave.getStatus());
				}
				this.setResult(RESULT_OK, intent);
				this.finish();
			} else if (id == btnSpId) {
				// An isAllow value of "0" means this teacher may not approve, so only a toast is
				// shown.
				if ("0".equals(stuLeave.getIsAllow())) {
					// ---------不能做出审批
					MyToast.showMyToast(this, "对不起，您没有权限审批");
				} else {
					// Prevents a second dialog from stacking while one is showing; a dismissed
					// dialog is replaced by a new one.
					if (alertDialog == null
							|| !(alertDialog.isShowing()))
					{
						// ---弹出同意不同意-------
						MyDialog my = new MyDialog(this);

						// Both buttons get a CheckButtonClick, which tells agree from disagree by
						// the clicked view's id.
						alertDialog = my.showIsAgreeQJ("审批请假",
								new CheckButtonClick(), new CheckButtonClick());
						alertDialog.show();
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "onClick---异常", e);
		}
	}

	/** --自定义审核按钮弹出的对话框中监听器，点击中的反映-- */
	class CheckButtonClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			EditText edtContent = (EditText) alertDialog
					.findViewById(R.id.qjtz_qjyj);
			// Newlines are removed, so an entry of "ok\nfine" is sent as "okfine".
			String content = edtContent.getText().toString()
					.replaceAll("\n", "");
			// ------获取到输入的值----
			leaderAdvice = content;
			int id = v.getId();
			if (id == R.id.dialog_agree) {
				isAgree = true;
			} else if (id == R.id.dialog_disagree) {
				isAgree = false;
			}

			// ----去发送请求-------审核假条（提交）---------------------
			progressDialog = ProgressDialog.show(QjxsDetailActivity.this, null,
					"正在提交审批，请稍候...");
			// The approval dialog stays open during submission; dealResult closes it only when end
			// is "ok" or "noData", so for other results the teacher can try again.
			subThreadHandler.post(runnableCheck);
		}

	}

	/** --定义返回键触发的事件-- */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		if (stuLeave != null) {
			intent.putExtra(NEW_STATUS, stuLeave.getStatus());
		}
		this.setResult(RESULT_OK, intent);
		this.finish();
	}

	/**
	 * --runnable审核假条runnableCheck-- 传入假条id（stuleaveid）、teacherName当前用户名字、
	 * date时间字符串、
	 * 审核结果（1通过 2不同意）、老师的意见--
	 */
	private Runnable runnableCheck = new Runnable() {
		@Override
		public void run() {
			try {
				String isAllow;
				// The decision is mapped to the server code: true becomes "1" and false becomes
				// "2".
				if (isAgree) {
					isAllow = "1";
				} else {
					isAllow = "2";
				}
				// 请假单请假单id(stuleaveid)) teacherName 时间date 是否允许isAllow 审批意见
				Map<String, Object> map = QjxsDataManager.checkByLeader(
						stuLeave.getId(), Teacher.getInstance().getName(),
						QwyUtil.fmDateTime.format(new Date()), isAllow,
						leaderAdvice);
				// The MSG_TYPE tag lets dealResult tell this result apart from a search result.
				map.put(MyData.MSG_TYPE, "runnableCheck");

				String end = (String) map.get("end");
				String message = (String) map.get("message");

				List<StuLeaveaprove> tempList = new ArrayList<StuLeaveaprove>();
				// For both "ok" and "error" the response may carry an updated record under "data";
				// it replaces stuLeave and is written to the local database.
				if ("ok".equalsIgnoreCase(end) || "error".equalsIgnoreCase(end)){
					 //-------data请假单------
					 String data = ""+map.get("data");
					 if(!QwyUtil.isNullAndEmpty(data)&& !"null".equalsIgnoreCase(data)){
						stuLeave = QjxsDataManager.jsonToStuLeave(data);
						// -------保存到数据库中---- 获取数据库操作类实例
						IndexSQLiteServer sqlServer = new IndexSQLiteServer(
								QjxsDetailActivity.this);
						// ---打开数据库------
						sqlServer.openDataBase();
						sqlServer.isExistsStuLeaveAndAdd(stuLeave);
						// 关闭数据库
						sqlServer.closeDataBase();
					 }
	
					if ("ok".equalsIgnoreCase(end)) {
						String spListArr = ""+ map.get("data2");
						message="审核成功";
						// The approval list is read from "data2" here, while
						// SearchStuLeaveRunnable reads it from "data".
						List<StuLeaveaprove> resultList = QwyUtil.createGson()
								.fromJson(
										spListArr,
										new TypeToken<List<StuLeaveaprove>>() {
										}.getType());
						if (!QwyUtil.isNullAndEmpty(resultList)) {
							tempList.addAll(resultList);
						}
					}
				} else if ("noData".equals(end)) {
					// For "noData" the record is marked failed with status "-1" and stored, so the
					// refreshed header shows "失败".
					stuLeave.setStatus("-1");
					// -----将新的stuLeave存入数据库------

					// 获取数据库操作类实例
					IndexSQLiteServer sqlServer = new IndexSQLiteServer(QjxsDetailActivity.this);
					// ---打开数据库------
					sqlServer.openDataBase();
					sqlServer.isExistsStuLeaveAndAdd(stuLeave);
					// 关闭数据库
					sqlServer.closeDataBase();
					message = "审核失败,该请假记录已失效";
				}

				// The message is written back because mapParseToMessage builds the Message bundle
				// from the map.
				map.put("message", message);
				Message msg = QwyUtil.mapParseToMessage(map);
				// obj holds the approvals; it stays an empty list unless end is "ok", and
				// initPageDataAndSpRecords then keeps the list already shown.
				msg.obj = tempList;
				handler.sendMessage(msg);
			} catch (Exception e) {
				Log.e(TAG, "runnableCheck----出错", e);
				// A what of -1 with no MSG_TYPE makes dealResult show the submit-failure toast.
				handler.sendEmptyMessage(-1);
			}
		}
	};

	/** --查询请假记录的runnable(实现Runnable)---- */
	private class SearchStuLeaveRunnable implements Runnable {
		private String stuLeaveId;

		public SearchStuLeaveRunnable(String stuLeaveId) {
			super();
			this.stuLeaveId = stuLeaveId;
		}

		@Override
		public void run() {
			try {
				// --打开数据库--
				sqLiteDao.openDataBase();
				
				Teacher teacher = Teacher.getInstance();
				String stuId = teacher.getId();
				String schoolcode = teacher.getSchoolcode();
				Map<String, Object> map = QjxsDataManager.getStuLeaveById(
						stuId, schoolcode, stuLeaveId);
				map.put(MyData.MSG_TYPE, "SearchStuLeaveRunnable");

				// -------sp审批记录------
				List<StuLeaveaprove> tempList = new ArrayList<StuLeaveaprove>();
				// If "end" is missing, toString() throws; the catch block then reports the failure
				// as a load error.
				String end = map.get("end").toString();
				if ("ok".equals(end)) {

					// -------根据key="data"取出List数据data------
					String data = ""+ map.get("data");

					List<StuLeaveaprove> resultList = QwyUtil.createGson()
							.fromJson(
									data,
									new TypeToken<List<StuLeaveaprove>>() {
									}.getType());
					if (!QwyUtil.isNullAndEmpty(resultList)) {
						tempList.addAll(resultList);
					}
				}

				Message msg = QwyUtil.mapParseToMessage(map);
				msg.obj = tempList;
				handler.sendMessage(msg);
			} catch (Exception e) {
				Log.e(TAG, "SearchStuLeaveRunnable----异常", e);
				Message errMsg = handler.obtainMessage(-1);
				// The error message is tagged with this runnable's type so that dealResult shows
				// the load-failure text instead of the submit-failure one.
				errMsg.getData().putString(MyData.MSG_TYPE, "SearchStuLeaveRunnable");
				handler.sendMessage(errMsg);
				return;
			} finally {
				// The database is closed on every path, including the early return from the catch
				// block.
				sqLiteDao.closeDataBase();
			}
		}
	}

	/** --子线程handler-- */
	private Handler subThreadHandler = new Handler(handlerThread.getLooper()) {

		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
			} catch (Exception e) {
				Log.e(TAG, "subThreadHandler----出错", e);
			}
		}
	};

	/** --主线程handler，处理子线程返回的结果-- */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		// This handler was created with the activity on the main thread, so dealResult runs there
		// and can update views.
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				QjxsDetailActivity.this.dealResult(msg);
			} catch (Exception e) {
				Log.e(TAG, "handler----出错", e);
			}
		};
	};

	/** --初始化数据到页面中-- */
	private void initPageDataAndSpRecords(StuLeave stuLeave,
			List<StuLeaveaprove> tempList) {
		// The header is always refreshed, but the approval list is replaced only when tempList has
		// entries.
		this.initPageData(stuLeave);
		if (!QwyUtil.isNullAndEmpty(tempList)) {
			stuLeaveaproves.clear();
			stuLeaveaproves.addAll(tempList);

			for (StuLeaveaprove stuLeaveaprove : stuLeaveaproves) {
				// If any approval's userid equals MyData.stuTeaId, the approve button is hidden.
				if (MyData.stuTeaId.equals(stuLeaveaprove.getUserid())) {
					this.hideSpBtn();
				}
			}
			adapter.notifyDataSetChanged();
		}
	}

	/** --初始化数据到页面中-- */
	private void initPageData(StuLeave stuLeave) {
		txtTopTitle.setText(stuLeave.getName());
		tvQjCause.setText(stuLeave.getCause());
		// ---------从服务器端获取并显示照片-----
		ShowImage.showServerPicByGlide(QjxsDetailActivity.this, ivStu, "stu", stuLeave.getStuNo(),
				"1");
		// ----设置其他参数-----------------------------------------
		tvStuName.setText(stuLeave.getName());
		tvGradeClass.setText(stuLeave.getGradeName() + stuLeave.getClassName());
		tvQjType.setText(stuLeave.getType());
		String startTime = stuLeave.getBeginDate() + " "
				+ stuLeave.getBeginTime();
		String endTime = stuLeave.getEndDate() + " " + stuLeave.getEndTime();
		tvQjStartTime.setText(startTime + " 至 " + endTime);
		tvQjAddTime.setText(QwyUtil.fmDateTime.format(stuLeave.getAddTime()));
		tvQjDuration.setText(QjxsDataManager.getStuleaveDuration(stuLeave) + "天");
		// isAgree codes are "0" not reviewed, "1" agreed and "2" refused; any other value leaves
		// the previous text and icon in place.
		if ("0".equals(stuLeave.getIsAgree())) {
			ivParentAgree.setVisibility(View.GONE);
			tvQjParentAdvice.setText("未审核");
		} else if ("1".equals(stuLeave.getIsAgree())) {
			tvQjParentAdvice.setText("家长已同意");
			ivParentAgree.setImageResource(R.drawable.icon_qjxs_jzty);
			ivParentAgree.setVisibility(View.VISIBLE);
			if (!QwyUtil.isNullString(stuLeave.getView())) {
				tvParentAdviceContent.setText(stuLeave.getView());
			}
		} else if ("2".equals(stuLeave.getIsAgree())) {
			tvQjParentAdvice.setText("家长已拒绝");
			ivParentAgree.setImageResource(R.drawable.icon_qjxs_jzjj);
			ivParentAgree.setVisibility(View.VISIBLE);
			if (!QwyUtil.isNullString(stuLeave.getView())) {
				tvParentAdviceContent.setText(stuLeave.getView());
			}
		}
		// Visibility is set apart from the branches above, so an empty parent comment hides the
		// field even after it was filled.
		if (QwyUtil.isNullString(stuLeave.getView())) {
			tvParentAdviceContent.setVisibility(View.GONE);
		} else {
			tvParentAdviceContent.setVisibility(View.VISIBLE);
		}

		// Example: status "0" with isAllow "1" shows the button; status "3" hides it whatever
		// isAllow is; status "0" with isAllow "0" hides it through both checks.
		if ("0".equals(stuLeave.getIsAllow())) {
			// -----不能审批，隐藏按钮--
			this.hideSpBtn();
		}
		// ---------不是审核中状态去掉按钮--------
		if (!"0".equals(stuLeave.getStatus())) {
			this.hideSpBtn();
		} else if (!"0".equals(stuLeave.getIsAllow())) {
			// -----显示按钮-----
			this.showSpBtn();
		}

		// ---根据请假状态status显示状态（0审批中 3成功保安未放行 4/5成功保安已放行 6/7已失效 -1失败）--
		if ("0".equals(stuLeave.getStatus())) {
			tvQjStatus.setText("审批中");
		} else if ("3".equals(stuLeave.getStatus())) {
			tvQjStatus.setText("成功，保安未放行");
		} else if ("4".equals(stuLeave.getStatus())
				|| "5".equals(stuLeave.getStatus())) {
			tvQjStatus.setText("成功，保安已放行");
		} else if ("6".equals(stuLeave.getStatus())
				|| "7".equals(stuLeave.getStatus())) {
			tvQjStatus.setText("已失效");
		} else if ("-1".equals(stuLeave.getStatus())) {
			tvQjStatus.setText("失败");
		}
		// A non-empty XjOperator replaces whatever status text was set above.
		if(!QwyUtil.isNullAndEmpty(stuLeave.getXjOperator())){
			tvQjStatus.setText("已取消请假");
		}
	}

	/** --显示按钮-- */
	private void showSpBtn() {
		layoutBtnSp.setVisibility(View.VISIBLE);
		// The 60dp bottom padding keeps the last rows above the button bar.
		lvApproval.setPadding(0, 0, 0, QwyUtil.dip2px(this, 60));
	}

	/** --隐藏按钮-- */
	private void hideSpBtn() {
		layoutBtnSp.setVisibility(View.GONE);
		lvApproval.setPadding(0, 0, 0, 0);
	}
	/** --设置导师处信息的加载状态--正在加载-- */
	private void showLoadingAdvices() {
		pbAdviceLoading.setVisibility(View.VISIBLE);
		tvAdviceLoading.setText("正在加载...");
		tvAdviceLoading.setVisibility(View.VISIBLE);
	}

	/** --设置导师处信息的加载状态--加载失败-- */
	private void showLoadingError() {
		pbAdviceLoading.setVisibility(View.GONE);
		tvAdviceLoading.setText("加载失败，请重新尝试");
		tvAdviceLoading.setVisibility(View.VISIBLE);
	}

	/** --隐藏-- */
	private void hideLoadingAdvices() {
		pbAdviceLoading.setVisibility(View.GONE);
		tvAdviceLoading.setVisibility(View.GONE);
	}

	/** 重写父类方法-设置布局index_school_qjxs_detail-- */
	@Override
	protected int getLayoutResId() {
		return R.layout.index_school_qjxs_detail;
	}

	/** ---------处理传递过来的信息并更新页面---------------------- */
	private void dealResult(Message msg) {
		try {
			Bundle bn = msg.getData();
			if (msg.what == -1) {
				if ("SearchStuLeaveRunnable".equals(bn.getString(MyData.MSG_TYPE))) {
					this.showLoadingError();
					MyToast.showMyToast(this, "加载请假详情出现异常，请重新尝试");
				} else {
					MyToast.showMyToast(this, "提交审批过程出现异常，请重新尝试");
				}
			} else {
				String type = bn.getString(MyData.MSG_TYPE);
				String end = bn.getString("end");
				String message = bn.getString("message");
				if ("runnableCheck".equals(type)) {
					MyToast.showMyToast(this, message);

					// For any other end value only the toast is shown and the approval dialog
					// stays open.
					if ("ok".equals(end) || "noData".equals(end)) {
						// 关闭对话框
						if (alertDialog != null) {
							if (alertDialog.isShowing()) {
								alertDialog.dismiss();
							}
						}

						// stuLeave at this point holds the record that runnableCheck may have
						// replaced on the worker thread.
						List<StuLeaveaprove> tempList = (List<StuLeaveaprove>) msg.obj;
						this.initPageDataAndSpRecords(stuLeave, tempList);

					}
				} else if ("SearchStuLeaveRunnable".equals(type)) {
					if ("ok".equalsIgnoreCase(end)) {
						this.hideLoadingAdvices();
						// In a search result, the record JSON comes under "data2" and the
						// approvals under "data".
						String data = bn.getString("data2");
						// -------data2请假单------
						stuLeave = QjxsDataManager.jsonToStuLeave(data);

						List<StuLeaveaprove> tempList = (List<StuLeaveaprove>) msg.obj;
						this.initPageDataAndSpRecords(stuLeave, tempList);

					} else {
						if ("noLogin".equalsIgnoreCase(end)) {
							MyToast.showMyToast(this, "登录无效,请重新登录");
							this.showLoadingError();
						} else {
							this.showLoadingError();
							if (!QwyUtil.isNullAndEmpty(bn
									.getString("message"))) {
								MyToast.showMyToast(this,
										bn.getString("message"));
							}
						}
					}
				}

			}
		} catch (Exception e) {
			Log.e(TAG, "dealResult----出错", e);
			MyToast.showMyToast(this, "提交审批过程出现异常，请重新尝试");
		} finally {
			// Runs after every message, errors included, and dismisses whichever progress dialog
			// was shown last.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}
	}
}

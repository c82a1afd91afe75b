/*
 * Shows a single bedtime record passed in the intent and lets the user open a make-up screen whose
 * returned note replaces the one shown. onCreate reads "comeFromFlag", "item" and the "JqDetails"
 * record, then fills the views in initPageData, whose finally block closes the progress dialog.
 * When the user leaves through the top-left icon or the back key,
 * setResultToJqXsClassDetailActivity returns the note now shown and the item index with RESULT_OK.
 * JqXsClassDetailActivity uses that index to update its row.
 */
package net.syreno.school;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Date;

import net.syreno.common.MyToast;
import net.syreno.common.PublicTopActivity;
import net.syreno.leader.R;
import net.syreno.orm.JqDetails;
import net.syreno.util.MyLog;
import net.syreno.util.QwyUtil;
import net.syreno.util.ShowImage;

public class JqXsDetailActivity extends PublicTopActivity implements View.OnClickListener {
	/**
	 * Extra name under which the record is passed to JqXsKqActivity.
	 */
	public static final String TO_JQXSKQACTIVITY = "to_JqXsKqActivity";
	private static final String TAG = "JqXsDetailActivity";
	private ProgressDialog progressDialog;
	private String comeFromFlag;//传递标记
	/**
	 * Index of this record in the caller's list, returned unchanged so the caller can find its
	 * row; -1 when absent.
	 */
	int item;
	/**
	 * Record received from the caller, shown here and forwarded to the make-up screen.
	 */
	JqDetails timeDetails;
	/** 图片 */
	private ImageView ivStuImgImageView;
	private int ivStuImgImageViewId = R.id.iv_stu_img;
	/** 学生姓名 */
	private TextView tvStuNameTextView;
	private int tvStuNameTextViewId = R.id.tv_stu_name;
	/** 考勤状态 */
	private TextView tvKqStatusTextView;
	private int tvKqStatusTextViewId = R.id.tv_kq_status;
	/** 性别 */
	private TextView tvStuSexTextView;
	private int tvStuSexTextViewId = R.id.tv_stu_sex;
	/** 类型 */
	private TextView tvStuTypeTextView;
	private int tvStuTypeTextViewId = R.id.tv_stu_type;
	/** 所在学部 */
	private TextView tvStuDivisionTextView;
	private int tvStuDivisionTextViewId = R.id.tv_stu_division;
	/** 年级班级 */
	private TextView tvStuYesrClassTextView;
	private int tvStuYesrClassTextViewId = R.id.tv_stu_yesrClass;
	/** 班主任 */
	private TextView tvStuTeacherTextView;
	private int tvStuTeacherTextViewId = R.id.tv_stu_teacher;
	/** 所在宿舍 */
	private TextView tvStu_noteTextView;
	private int tvStu_noteTextViewId = R.id.tv_stu_note;
	/** 考勤日期.姓名 */
	private TextView tvStuDateNameTextView;
	private int tvStuDateNameTextViewId = R.id.tv_stu_dateName;
	/** 考勤日期 */
	private TextView tvStuDateTextView;
	private int tvStuDateTextViewId = R.id.tv_stu_date;
	/** 考勤时间.姓名 */
	private TextView tvStuTimeNameTextView;
	private int tvStuTimeNameTextViewId = R.id.tv_stu_timeName;
	/** 考勤时间 */
	private TextView tvStuTimeTextView;
	private int tvStuTimeTextViewId = R.id.tv_stu_time;
	/** 就寝备注 */
	private TextView tvStuQqNoteTextView;
	private int tvStuQqNoteTextViewId = R.id.tv_stu_jqNote;
	/** 就寝补录按钮 */
	private Button btnStuJqKqButton;
	private int btnStuJqKqButtonId = R.id.btn_jqKq;
	private ImageView imgTopLeft;
	private int imgTopLeftId = R.id.public_img_back;

	@Override
	protected int getLayoutResId() {
		return R.layout.index_school_jqxs_detail;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			txtTopTitle.setText("就寝详情");
			comeFromFlag=(String) getIntent().getSerializableExtra("comeFromFlag");
			Log.i(TAG, "传入的comeFromFlag============="+comeFromFlag);
			item=getIntent().getIntExtra("item", -1);
			Log.i(TAG, "传入的item============="+item);
			timeDetails = (JqDetails) getIntent().getSerializableExtra("JqDetails");
			Log.i(TAG, "个人就寝详情："+timeDetails);
			// Shown before the views are filled; dismissed by initPageData's finally block or by
			// the null branch below.
			progressDialog=ProgressDialog.show(this, null,"正在查询，请稍候...");
			initWidget();
			initListener();
			// finish() does not end this method, so the record below is still filled in before the
			// screen closes.
			if (item==-1) {
				finish();
			}
			if (timeDetails!=null) {
				initPageData(timeDetails);
			}else {
				MyToast.showMyToast(this, "就寝记录为空");
				progressDialog.dismiss();
				finish();
			}
		} catch (Exception e) {
			e.getLocalizedMessage();
			Log.e(TAG, e.getMessage(), e);
			MyLog.e(TAG, e.getMessage(), e);
			Log.e(TAG, "====onCreate====", e);
		}
	}

	private void initListener() {
		btnStuJqKqButton.setOnClickListener(this);
		imgTopLeft.setOnClickListener(this);
	}

	private void initWidget() {
		ivStuImgImageView = (ImageView) findViewById(ivStuImgImageViewId);
		tvStuNameTextView = (TextView) findViewById(tvStuNameTextViewId);
		tvKqStatusTextView = (TextView) findViewById(tvKqStatusTextViewId);
		tvStuSexTextView = (TextView) findViewById(tvStuSexTextViewId);
		tvStuTypeTextView = (TextView) findViewById(tvStuTypeTextViewId);
		tvStuDivisionTextView = (TextView) findViewById(tvStuDivisionTextViewId);
		tvStuYesrClassTextView = (TextView) findViewById(tvStuYesrClassTextViewId);
		tvStuTeacherTextView = (TextView) findViewById(tvStuTeacherTextViewId);
		tvStu_noteTextView = (TextView) findViewById(tvStu_noteTextViewId);
		tvStuDateNameTextView = (TextView) findViewById(tvStuDateNameTextViewId);
		tvStuDateTextView = (TextView) findViewById(tvStuDateTextViewId);
		tvStuTimeNameTextView = (TextView) findViewById(tvStuTimeNameTextViewId);
		tvStuTimeTextView = (TextView) findViewById(tvStuTimeTextViewId);
		btnStuJqKqButton = (Button) findViewById(btnStuJqKqButtonId);
		tvStuQqNoteTextView = (TextView) findViewById(tvStuQqNoteTextViewId);
		imgTopLeft = (ImageView) findViewById(imgTopLeftId);
	}

	private void initPageData(JqDetails kqTimeDetails) {
		try {
			Log.i(TAG, "id=" + kqTimeDetails.getId() + ",kqTimeDetails==" + kqTimeDetails);
			// 图片
			ShowImage.showServerPicByGlide(JqXsDetailActivity.this, ivStuImgImageView, "stu",kqTimeDetails.getStuNo(), "1");
			// 姓名
			tvStuNameTextView.setText(kqTimeDetails.getName());
			// 考勤状态
			if ("正常".equals(kqTimeDetails.getStatus())) {
				// Only the exact status "正常" is grey; any other value, null included, takes the
				// orange branch.
				int cor = getResources().getColor(R.color.gray_b3);
				tvKqStatusTextView.setTextColor(cor);
			} else {
				int cor = getResources().getColor(R.color.orange_fdae4a);
				tvKqStatusTextView.setTextColor(cor);
			}
			tvKqStatusTextView.setText(kqTimeDetails.getStatus());
			// 性别
			tvStuSexTextView.setText(kqTimeDetails.getSex());
			// 人员类型
			tvStuTypeTextView.setText("学生");
			// 所在学部
			if (!QwyUtil.isNullAndEmpty(kqTimeDetails.getDivisionName())) {
				// The division line is hidden when no division name is present.
				tvStuDivisionTextView.setVisibility(View.VISIBLE);
				tvStuDivisionTextView.setText("所在学部："+ kqTimeDetails.getDivisionName());
			} else {
				tvStuDivisionTextView.setVisibility(View.GONE);
			}
			// 年级班级
			tvStuYesrClassTextView.setText("年级班级："+kqTimeDetails.getYesr() + kqTimeDetails.getClass_());
			// 班主任
			String bzr = QwyUtil.objectToString(kqTimeDetails.getTeacherName());
			tvStuTeacherTextView.setText("班  主  任："+bzr);
			// 所在宿舍
			tvStu_noteTextView.setText("所在宿舍："+kqTimeDetails.getRoomNote());
			// 打卡日期
			String rdTime = QwyUtil.objectToString(kqTimeDetails.getRdTime());
			// The labels are always set; the values stay blank when there is no punch time.
			tvStuDateNameTextView.setText("打卡日期：");
			tvStuTimeNameTextView.setText("打卡时间：");
			if (!QwyUtil.isNullAndEmpty(rdTime)) {
				// rdTime is parsed as date-time and split into separate date and time texts; a
				// parse failure jumps to the catch, leaving the note below unset.
				Date dt = QwyUtil.fmDateTime.parse(rdTime);
				tvStuDateTextView.setText(QwyUtil.fmDate.format(dt));
				// The time text appends isIn and the machine number in parentheses after the
				// formatted time.
				tvStuTimeTextView.setText(QwyUtil.fmTime.format(dt) + "("
						+ QwyUtil.objectToString(kqTimeDetails.getIsIn())
						+ "，机器号："
						+ QwyUtil.objectToString(kqTimeDetails.getMachineNum())
						+ ")");
			} else {
				tvStuDateTextView.setText("");
				tvStuTimeTextView.setText("");
			}
			// 就寝备注
			tvStuQqNoteTextView.setText(QwyUtil.objectToString(kqTimeDetails.getNote()));
			

		} catch (Exception e) {
			e.getLocalizedMessage();
			Log.e(TAG, e.getMessage(), e);
			MyLog.e(TAG, e.getMessage(), e);
		} finally {
			//关闭对话框
			if (progressDialog != null) {
				// Runs even when filling the views throws, so the dialog never stays open.
				progressDialog.dismiss();
			}
		}

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {//就寝补录页
				// Request 1 is the make-up screen; its "note" replaces the shown note, and an
				// empty or missing one clears it, which is the text later sent back to the list.
				String note = data.getStringExtra("note");
				if (!QwyUtil.isNullAndEmpty(note)) {
					tvStuQqNoteTextView.setText(note);
				} else {
					tvStuQqNoteTextView.setText("");
				}
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		
		// Passes the flag, the record and the note currently shown to JqXsKqActivity.
		if (v.getId() == btnStuJqKqButtonId) {// 进入就寝补录页
			Intent intent = new Intent(this, JqXsKqActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("comeFromFlag", comeFromFlag);//传递标记
			bundle.putSerializable(TO_JQXSKQACTIVITY, timeDetails);
			bundle.putString("JqCgNote",tvStuQqNoteTextView.getText().toString());
			intent.putExtras(bundle);
			startActivityForResult(intent, 1);
		}
		if (v.getId()==imgTopLeftId) {//点击左上角图标
			// Returns the note and index to the list screen and closes this one.
			setResultToJqXsClassDetailActivity();
		}
		// The superclass handler still runs for every click, including after finish above.
		super.onClick(v);
	}

	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
			boolean flage;
			// Only the first back-key event (repeat count 0) is intercepted and consumed; repeats
			// and other keys get default handling.
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
				setResultToJqXsClassDetailActivity();
				flage=true;
			}else {
				flage=super.onKeyDown(keyCode, event);
			}
		return flage;
	}
	
	public void setResultToJqXsClassDetailActivity() {
		Intent intent = new Intent();
		// Sends the text now shown, so an edit from the make-up screen reaches the list; the
		// unchanged item index tells the caller which row to update.
		intent.putExtra("to_jqXsClassDetailActivity_note", tvStuQqNoteTextView.getText().toString());
		intent.putExtra("to_jqXsClassDetailActivity_item", item);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
	}


}

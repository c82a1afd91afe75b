/*
 * Shows one student's midday-rest attendance record, handed in through the Intent as a serialized
 * JqDetails, together with an item index and a comeFromFlag. onCreate reads the extras, binds the
 * views, then fills them in initPageData, while a progress dialog covers the load. The button
 * opens WxXsKqActivity with the record and the current note, and the note it sends back under
 * request code 1 replaces the shown note. Leaving through the back key or the top-left image hands
 * the note text and the item index back to the caller with RESULT_OK.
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

/**
 * Because onClick ends with super.onClick, the base class still sees every click after the two
 * checks here.
 */
public class WxXsDetailActivity extends PublicTopActivity
implements View.OnClickListener { 
	private static final String TAG = "WxXsDetailActivity";
	/**
	 * The value is the Bundle key under which onClick stores the record for WxXsKqActivity, which
	 * must read it with the same key.
	 */
	public static final String TO_WXXSKQACTIVITY = "TO_WxXsDetailActivity";
	private TextView tvStuDateTextView;
	private TextView tvStuTimeTextView;
	private TextView tvStuQqNoteTextView;
	private Button btnStuJqKqButton;
	private TextView tvStuSexTextView;
	private TextView tvStuTypeTextView;
	private TextView tvStuNameTextView;
	private TextView tvKqStatusTextView;
	private TextView tvStuDivisionTextView;
	private TextView tvStuYesrClassTextView;
	private TextView tvStuTeacherTextView;
	private TextView tvStu_noteTextView;
	private TextView tvStuDateNameTextView;
	private TextView tvStuTimeNameTextView;
	private String comeFromFlag;
	/**
	 * The caller's row index, or -1 when the extra is absent, and it is echoed back unchanged in
	 * setResultToWxXsClassDetailActivity.
	 */
	int item;
	/**
	 * The record being shown, which is also forwarded as-is to WxXsKqActivity.
	 */
	JqDetails timeDetails;
	/**
	 * Held per instance, so each screen keeps its own dialog reference.
	 */
	private ProgressDialog progressDialog;
	private ImageView ivStuImgImageView;
	/**
	 * The ids are kept as fields so that onClick can match v.getId() against btnStuJqKqButtonId
	 * and imgTopLeftId.
	 */
	private int ivStuImgImageViewId = R.id.iv_stu_img;
	private int tvStuNameTextViewId = R.id.tv_stu_name;
	private int tvKqStatusTextViewId = R.id.tv_kq_status;
	private int tvStuSexTextViewId = R.id.tv_stu_sex;
	private int tvStuTypeTextViewId = R.id.tv_stu_type;
	private int tvStuDivisionTextViewId = R.id.tv_stu_division;
	private int tvStuYesrClassTextViewId = R.id.tv_stu_yesrClass;
	private int tvStuTeacherTextViewId = R.id.tv_stu_teacher;
	private int tvStu_noteTextViewId = R.id.tv_stu_note;
	private int tvStuDateNameTextViewId = R.id.tv_stu_dateName;
	private int tvStuDateTextViewId = R.id.tv_stu_date;
	private int tvStuTimeNameTextViewId = R.id.tv_stu_timeName;
	private int tvStuTimeTextViewId = R.id.tv_stu_time;
	private int tvStuQqNoteTextViewId = R.id.tv_stu_jqNote;
	private int btnStuJqKqButtonId = R.id.btn_jqKq;
	private ImageView imgTopLeft;
	private int imgTopLeftId = R.id.public_img_back;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			
			// txtTopTitle is inherited from PublicTopActivity and is used only after
			// super.onCreate.
			txtTopTitle.setText("午休详情");
			
			comeFromFlag = (String) getIntent().getSerializableExtra("comeFromFlag");
			Log.i(TAG,	"传入的comeFromFlag=============" + comeFromFlag);
			
			item = getIntent().getIntExtra("item", -1);
			Log.i(TAG,"传入的item=============" + item);
			
			timeDetails = (JqDetails) getIntent().getSerializableExtra("JqDetails");
			Log.i(TAG, "个人午休详情：" + timeDetails);
			
			// Dismissed in initPageData's finally block when timeDetails is non-null, otherwise
			// before the screen closes.
			progressDialog = ProgressDialog.show(this, null, "正在查询，请稍候...");
			
			this.initWidget();
			this.initListener();
			// finish() only asks for the screen to close and does not return, so the steps below
			// still run and a present record is still shown and the dialog dismissed.
			if(item == -1){
				this.finish();
			}
			if(timeDetails != null){
				this.initPageData(timeDetails);
			}else{
				MyToast.showMyToast(this, "午休记录为空");
				if(progressDialog != null){
					progressDialog.dismiss();
				}
				this.finish();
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

	/**
	 * Each view is filled in order; an exception stops at that step, leaving the later views as
	 * the layout set them, and the dialog is still dismissed in finally.
	 */
	private void initPageData(JqDetails kqTimeDetails) {
		try {
			Log.i(TAG, "id=" + kqTimeDetails.getId() + ",kqTimeDetails==" + kqTimeDetails);
			ShowImage.showServerPicByGlide(this, ivStuImgImageView,"stu", kqTimeDetails.getStuNo(), "1");
			
			tvStuNameTextView.setText(kqTimeDetails.getName());
			
			//考勤状态
			int cor;
			// The literal is on the left, so a null status takes the orange branch, and so does
			// any text other than this exact value.
			if("正常".equals(kqTimeDetails.getStatus())){
				cor = getResources().getColor(R.color.gray_b3);
				tvKqStatusTextView.setTextColor(cor);
			}else{
				cor = getResources().getColor(R.color.orange_fdae4a);
				tvKqStatusTextView.setTextColor(cor);
			}
			
			tvKqStatusTextView.setText(kqTimeDetails.getStatus());
			
			tvStuSexTextView.setText(kqTimeDetails.getSex());
			tvStuTypeTextView.setText("学生");
			// The division row is hidden entirely when the name is null or empty, rather than
			// shown with only its label.
			if (!QwyUtil.isNullAndEmpty(kqTimeDetails.getDivisionName())) {
				tvStuDivisionTextView.setVisibility(View.VISIBLE);
				tvStuDivisionTextView.setText("所在学部：" + kqTimeDetails.getDivisionName());
			}else{
				tvStuDivisionTextView.setVisibility(View.GONE);
			}
			tvStuYesrClassTextView.setText("年级班级：" + kqTimeDetails.getYesr() + kqTimeDetails.getClass_());
			String bzr = QwyUtil.objectToString(kqTimeDetails.getTeacherName());
			tvStuTeacherTextView.setText("班  主  任：" + bzr);
			tvStu_noteTextView.setText("所在宿舍：" + kqTimeDetails.getRoomNote());
			
			
			
			// rdTime is parsed with fmDateTime, then split into a date text and a time text; if it
			// does not parse, the ParseException jumps to the catch, so the date, time and note
			// views are left unfilled.
			String rdTime = QwyUtil.objectToString(kqTimeDetails.getRdTime());
			tvStuDateNameTextView.setText("打卡日期：");
			tvStuTimeNameTextView.setText("打卡时间：");
			if (!QwyUtil.isNullAndEmpty(rdTime)) {
				Date dt = QwyUtil.fmDateTime.parse(rdTime);
				tvStuDateTextView.setText(QwyUtil.fmDate.format(dt));
				// The time is followed by the in/out value and the machine number in parentheses.
				tvStuTimeTextView.setText(QwyUtil.fmTime.format(dt)+
						"("+QwyUtil.objectToString(kqTimeDetails.getIsIn())
						+"，机器号："+QwyUtil.objectToString(kqTimeDetails.getMachineNum())+")");
			}else{
				tvStuDateTextView.setText("");
				tvStuTimeTextView.setText("");
			}
			tvStuQqNoteTextView.setText(QwyUtil.objectToString(kqTimeDetails.getNote()));
		} catch (Exception e) {
			e.getLocalizedMessage();
			Log.e(TAG, e.getMessage(), e);
			MyLog.e(TAG, e.getMessage(), e);
		}finally{
			if(progressDialog != null){
				progressDialog.dismiss();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result of the button's launch, request code 1, is handled; a null or empty note
		// clears the view instead of keeping the old text.
		if(resultCode == RESULT_OK && requestCode == 1){
			String note = data.getStringExtra("note");
			if(!QwyUtil.isNullAndEmpty(note)){
				tvStuQqNoteTextView.setText(note + "");
			}else{
				tvStuQqNoteTextView.setText("");
			}
		}
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.index_school_wxxs_detail;
	}

	@Override
	public void onClick(View v) {
		// Passes the record under TO_WXXSKQACTIVITY and the current note text. The result comes
		// back through request code 1.
		if(v.getId() == btnStuJqKqButtonId){
			Intent intent = new Intent(this, WxXsKqActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("comeFromFlag", comeFromFlag);
			bundle.putSerializable(WxXsDetailActivity.TO_WXXSKQACTIVITY, timeDetails);
			// The text currently on screen is sent, so a note already returned by an earlier round
			// is what the editor starts from.
			bundle.putString("JqCgNote", tvStuQqNoteTextView.getText().toString());
			intent.putExtras(bundle);
			this.startActivityForResult(intent, 1);
		}
		// The result is set and finish is called before super.onClick runs.
		if(v.getId() == imgTopLeftId){
			this.setResultToWxXsClassDetailActivity();
		}
		super.onClick(v);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event, with a repeat count of 0, is consumed and returns a result;
		// repeats of a held key and all other keys go to the base class.
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			this.setResultToWxXsClassDetailActivity();
			flag = true;
		}else{
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * Always reports RESULT_OK with the on-screen note and the original item index, even when
	 * nothing was changed, and the caller reads them under these two keys.
	 */
	public void setResultToWxXsClassDetailActivity() {
		Intent intent = new Intent();
		intent.putExtra("to_jqXsClassDetailActivity_note", tvStuQqNoteTextView.getText().toString());
		intent.putExtra("to_jqXsClassDetailActivity_item", item);
		this.setResult(RESULT_OK, intent);
		this.finish();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}

}

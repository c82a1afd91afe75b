/*
 * Displays one student's attendance record, received as a serialized RoomKqTimeDetails from the
 * class detail list. onCreate shows a progress dialog, binds the views, then fills them in
 * initPageData; a missing record shows a toast and closes the screen. The punch date and time are
 * split from a single timestamp and left blank for statuses that carry no punch.
 */
package net.syreno.school;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Date;

import net.syreno.common.MyToast;
import net.syreno.common.PublicTopActivity;
import net.syreno.leader.R;
import net.syreno.orm.RoomKqTimeDetails;
import net.syreno.util.MyLog;
import net.syreno.util.QwyUtil;
import net.syreno.util.ShowImage;

public class KqXsDetailActivity extends PublicTopActivity
{
	private static final String TAG = "KqXsDetailActivity";
	
	/**
	 * Owned by this instance of the screen.
	 */
	private ProgressDialog progressDialog;
	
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
	
	private ImageView ivStuImgImageView;
	private TextView tvStuNameTextView;
	private TextView tvKqStatusTextView;
	private TextView tvStuSexTextView;
	private TextView tvStuTypeTextView;
	private TextView tvStuDivisionTextView;
	private TextView tvStuYesrClassTextView;
	private TextView tvStuTeacherTextView;
	private TextView tvStu_noteTextView;
	
	private TextView tvStuDateNameTextView;
	private TextView tvStuDateTextView;
	private TextView tvStuTimeNameTextView;
	private TextView tvStuTimeTextView;
	
	/**
	 * Set once in onCreate from the "RoomKqTimeDetails" extra, the key KqXsClassDetailActivity
	 * uses when it opens this screen.
	 */
	RoomKqTimeDetails timeDetails;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Exceptions anywhere in setup, including super.onCreate, are only logged, and the screen
		// stays open.
		try
		{
			super.onCreate(savedInstanceState);
			
			txtTopTitle.setText("考勤详情");
			
			timeDetails = (RoomKqTimeDetails)getIntent().getSerializableExtra("RoomKqTimeDetails");
			Log.i(TAG, "个人考勤详情：" + timeDetails);
			
			// Dismissed in the finally block of initPageData when a record is present, otherwise
			// before the screen finishes.
			progressDialog = ProgressDialog.show(this, null, "正在查询，请稍候...");
			
			// Must run before initPageData, which writes to these views.
			initWidget();
			
			if(timeDetails != null)
			{
				initPageData(timeDetails);
			}
			else
			{
				MyToast.showMyToast(KqXsDetailActivity.this, "考勤记录为空");
				progressDialog.dismiss();
				finish();
			}
		}
		catch(Exception e)
		{
			e.getLocalizedMessage();
			Log.e(TAG, e.getMessage(), e);
			MyLog.e(TAG, e.getMessage(), e);
			
			Log.e(TAG, "====onCreate====", e);
		}
		
	}
	
	private void initWidget()
	{
		ivStuImgImageView = (ImageView)findViewById(ivStuImgImageViewId);
		tvStuNameTextView = (TextView)findViewById(tvStuNameTextViewId);
		tvKqStatusTextView = (TextView)findViewById(tvKqStatusTextViewId);
		tvStuSexTextView = (TextView)findViewById(tvStuSexTextViewId);
		tvStuTypeTextView = (TextView)findViewById(tvStuTypeTextViewId);
		tvStuDivisionTextView = (TextView)findViewById(tvStuDivisionTextViewId);
		tvStuYesrClassTextView = (TextView)findViewById(tvStuYesrClassTextViewId);
		tvStuTeacherTextView = (TextView)findViewById(tvStuTeacherTextViewId);
		tvStu_noteTextView = (TextView)findViewById(tvStu_noteTextViewId);
		
		tvStuDateNameTextView = (TextView)findViewById(tvStuDateNameTextViewId);
		tvStuDateTextView = (TextView)findViewById(tvStuDateTextViewId);
		tvStuTimeNameTextView = (TextView)findViewById(tvStuTimeNameTextViewId);
		tvStuTimeTextView = (TextView)findViewById(tvStuTimeTextViewId);
	}
	
	/**
	 * An exception in any step stops the remaining fields from being filled, but the finally block
	 * still dismisses the dialog.
	 */
	private void initPageData(RoomKqTimeDetails kqTimeDetails)
	{
		try
		{
			Log.i(TAG, "id=" + kqTimeDetails.getId() + ",kqTimeDetails==" + kqTimeDetails);
			
			// 显示头像图片
			ShowImage.showServerPicByGlide(KqXsDetailActivity.this, ivStuImgImageView, "stu", kqTimeDetails.getStuNo(), "1");
			
			tvStuNameTextView.setText(kqTimeDetails.getName());// 姓名
			// Only the exact status "正常" is shown in gray; every other status, including null, is
			// shown in orange.
			if("正常".equals(kqTimeDetails.getStatus()))
			{
				int cor = getResources().getColor(R.color.gray_b3);// 灰色
				tvKqStatusTextView.setTextColor(cor);
			}
			else
			{
				int cor = getResources().getColor(R.color.orange_fdae4a);// 橙色
				tvKqStatusTextView.setTextColor(cor);
			}
			tvKqStatusTextView.setText(kqTimeDetails.getStatus());// 状态
			
			tvStuSexTextView.setText(kqTimeDetails.getSex());
			tvStuTypeTextView.setText("学生");
			
			// The division line is hidden when the name is null or empty.
			if(QwyUtil.isNullAndEmpty(kqTimeDetails.getDivisionName()) == false)
			{
				tvStuDivisionTextView.setVisibility(View.VISIBLE);
				tvStuDivisionTextView.setText("所在学部：" + kqTimeDetails.getDivisionName());
			}
			else
			{
				tvStuDivisionTextView.setVisibility(View.GONE);
			}
			
			// Year and class are concatenated with no separator.
			tvStuYesrClassTextView.setText("年级班级：" + kqTimeDetails.getYesr() + kqTimeDetails.getClass_());
			
			tvStuTeacherTextView.setText("班  主  任：" + kqTimeDetails.getTeacherName());
			tvStu_noteTextView.setText("考勤时间：" + kqTimeDetails.getNote() + "考勤");
			
			// For the four statuses listed below, the timestamp is cleared so that both punch
			// fields show empty.
			String rdTime = QwyUtil.objectToString(kqTimeDetails.getRdTime());
			if("请假".equals(kqTimeDetails.getStatus()))
			{
				rdTime = "";
			}
			else
				if("就寝未归".equals(kqTimeDetails.getStatus()))
				{
					rdTime = "";
				}
				else
					if("挂失".equals(kqTimeDetails.getStatus()))
					{
						rdTime = "";
					}
					else
						if("旷课".equals(kqTimeDetails.getStatus()))
						{
							rdTime = "";
						}
			
			tvStuDateNameTextView.setText("打卡日期：");
			tvStuTimeNameTextView.setText("打卡时间：");
			
			if(QwyUtil.isNullAndEmpty(rdTime) == false)
			{
				// A value that fmDateTime cannot parse throws here; the catch then leaves the date
				// and time fields unset.
				Date dt = QwyUtil.fmDateTime.parse(rdTime);
				tvStuDateTextView.setText(QwyUtil.fmDate.format(dt));
				tvStuTimeTextView.setText(QwyUtil.fmTime.format(dt));
			}
			else
			{
				tvStuDateTextView.setText("");
				tvStuTimeTextView.setText("");
			}
		}
		catch(Exception e)
		{
			e.getLocalizedMessage();
			Log.e(TAG, e.getMessage(), e);
			MyLog.e(TAG, e.getMessage(), e);
		}
		finally
		{
			if(progressDialog != null)
			{
				progressDialog.dismiss();
			}
		}
	}
	
	@Override
	protected int getLayoutResId()
	{
		return R.layout.index_school_kqxs_detail;
	}
}

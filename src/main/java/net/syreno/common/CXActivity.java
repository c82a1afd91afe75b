/*
 * Base screen for queries filtered by a start date and an end date, each shown in a TextView.
 * onCreate finds both views and sends their clicks to onClick. onClick records which field was
 * tapped in isStartDate and rebuilds the single date dialog. onCreateDialog seeds the picker from
 * that field's yyyy-MM-dd text and bounds it by the other field's date. onDateSetListener writes
 * the chosen date back, unless the clear button emptied the field.
 */
package net.syreno.common;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import java.text.ParseException;

import net.syreno.leader.R;
import net.syreno.util.QwyUtil;

/**
 * 公用查询模板
 */
public abstract class CXActivity extends PublicTopActivity{
	private static final String TAG="CXActivity";
	
	protected TextView txtStartDate;//开始时间
	
	protected TextView txtEndDate;//结束时间
	
	private boolean isStartDate=true;
	
	/** 开始时间ViewId */
	protected int txtStartDateId=R.id.cx_startDate;
	  /** 结束时间ViewId */
	protected int txtEndDateId =R.id.cx_endDate;
	
	 private static final int DATE_ID = 1;
	 
	 /**
	  * Set by the clear button so that onDateSetListener writes no date; it is reset each time a
	  * dialog is built.
	  */
	 boolean isClean=false;
	 
	 @Override
		protected void onCreate(Bundle savedInstanceState) {
			try {
				 super.onCreate(savedInstanceState);
				 
				 initWidget();
				 
				 initListener();
			} catch (Exception e) {
				Log.e(TAG, "onCreate----出错", e);
			}
		}
	 private void initWidget(){
		 txtStartDate=(TextView)findViewById(txtStartDateId);
		 
		 txtEndDate=(TextView)findViewById(txtEndDateId);
	 }
	 
	 /**
	  *  初始化监听器
	  */
	 private void initListener(){
		 txtStartDate.setOnClickListener(this);
		 
		 txtEndDate.setOnClickListener(this);
	 }
	 
	 /**
	  * 时间的点击事件
	  */
	 @Override
		public void onClick(View v) {
		 try {
			int id=v.getId();//得到当前控件的ID
			if(txtStartDateId==id){
				isStartDate=true;
				// removeDialog discards the cached dialog so that onCreateDialog runs again and
				// picks up the current field values and bounds.
				removeDialog(DATE_ID);
				showDialog(DATE_ID);
			}else if(txtEndDateId==id){
				isStartDate=false;
				removeDialog(DATE_ID);
				showDialog(DATE_ID);
			}
		} catch (Exception e) {
			Log.e(TAG, "onClick----点击事件出错", e);
		}
	}
	 
	 @Override
	 @SuppressLint("NewApi") 
	 protected Dialog onCreateDialog(int id) {
		 try {
			isClean=false;
			DatePickerDialog datePickerDialog=null;
			switch(id){
			case DATE_ID:
				 try {
					 if(isStartDate==true){
   						String startDate=txtStartDate.getText().toString();//得到当前控件的值
   						
   						if(!QwyUtil.isNullAndEmpty(startDate)){
   							// The month part 03 becomes index 2 because DatePicker months start at
   							// 0. When the field is empty, myYear, myMonth and myDay keep whatever
   							// they already hold.
   							String[] times=startDate.split("-");
   							
   							myYear = Integer.parseInt(times[0]);
   							myMonth = Integer.parseInt(times[1])-1;
		   					myDay = Integer.parseInt(times[2]);
   						}
   						
   						datePickerDialog= new DatePickerDialog(this,onDateSetListener,myYear,myMonth,myDay);
   						
   						DatePicker datePicker=datePickerDialog.getDatePicker();
   						
						String maxDate=txtEndDate.getText().toString();//得到当前控件的值
						
						if(!QwyUtil.isNullAndEmpty(maxDate)){
							// The end date's timestamp becomes the picker's maximum. A
							// ParseException is logged below, and the dialog is still returned
							// without that bound.
							datePicker.setMaxDate(QwyUtil.fmDate.parse(maxDate).getTime());
						}
	    				   
	   					 }else{
	   						String endDate=txtEndDate.getText().toString();//得到当前控件的值
	   						
	   						if(!QwyUtil.isNullAndEmpty(endDate)){
	   							String[] times=endDate.split("-");
	   							
	   							myYear = Integer.parseInt(times[0]);
	   							myMonth = Integer.parseInt(times[1])-1;
			   					myDay = Integer.parseInt(times[2]);
	   						}
	   						
	   						datePickerDialog= new DatePickerDialog(this,onDateSetListener,myYear,myMonth,myDay);
	   						
	   						DatePicker datePicker=datePickerDialog.getDatePicker();
	   						
							String minDate=txtStartDate.getText().toString();//得到当前控件的值
							
							if(!QwyUtil.isNullAndEmpty(minDate)){
								datePicker.setMinDate(QwyUtil.fmDate.parse(minDate).getTime());
							}
	    				} 
				} catch (ParseException e) {
					Log.e(TAG, "onCreateDialog--case 1:--点击事件出错", e);
				}
				 
				 // The negative button empties the field being edited and sets isClean, so a later
				 // onDateSet only removes the dialog instead of writing a date back.
				 datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getText(R.string.public_clean),
							new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								 if(isStartDate==true){
							    		txtStartDate.setText("");
							    	 }else{
								    		txtEndDate.setText("");
								    	 }
									isClean= true;
							}
						});//清空按钮
				 
				 return datePickerDialog;
			// Id 2 builds a picker at fixed values with a clear button that has no listener; this
			// class itself only shows DATE_ID.
			case 2:
				 datePickerDialog = new DatePickerDialog(this,
						onDateSetListener,
						2011,
						7,
						20);
	    		 datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getText(R.string.public_clean),(DialogInterface.OnClickListener) null);//清空按钮
	    		 
	    		 return datePickerDialog;
			}
		} catch (Exception e) {
			Log.e(TAG, "onCreateDialog----点击事件出错", e);
		}
		 return null;
	    }

	DatePickerDialog.OnDateSetListener onDateSetListener= new DatePickerDialog.OnDateSetListener() {
		
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				try {
					if(isClean==true){
						removeDialog(DATE_ID);
					}else{
							// Adding 100 and then dropping the first character pads to two digits:
							// month index 2 gives 103, then "03"; day 15 gives 115, then "15".
							String time=year + "-" + new StringBuilder().append(monthOfYear + 1 + 100).toString().substring(1) + "-"
							+ new StringBuilder().append(dayOfMonth + 100).toString().substring(1);
							System.out.println(time);
							
							if(isStartDate==true){
								txtStartDate.setText(time);
							}else{
								txtEndDate.setText(time);
							}
							removeDialog(DATE_ID);
						}
				} catch (Exception e) {
					Log.e(TAG, "onDateSetListener----出错", e);
				}
			}
		};
}

/*
 * Date-picker screen that hands one chosen day back to its caller. onCreate seeds the picker from
 * the initDate extra and limits it to dates up to now, and onClick turns the picker's fields back
 * into a yyyy-MM-dd string.
 */
package net.syreno.choosedate;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

import net.syreno.common.BaseActivity;
import net.syreno.leader.R;
import net.syreno.util.QwyUtil;

/**
 * 选择日期
 * <p>
 * Started for a result: extra "initDate" (yyyy-MM-dd, may be empty or missing: today) is the date
 * shown first; 确定 returns RESULT_OK with extra "date" (yyyy-MM-dd), 取消 or back RESULT_CANCELED.
 * Dates after today cannot be chosen.
 */
public class ChooseDateActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "ChooseDateActivity";

	/**
	 * Ids are kept in fields so onClick can compare the clicked view against them.
	 */
	private int datePickerId = R.id.choose_date_picker, btnOkId = R.id.choose_date_ok, btnCancelId = R.id.choose_date_cancel;
	private DatePicker datePicker;
	private Button btnOk, btnCancel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_date);
		datePicker = (DatePicker) findViewById(datePickerId);
		btnOk = (Button) findViewById(btnOkId);
		btnCancel = (Button) findViewById(btnCancelId);
		btnOk.setOnClickListener(this);
		btnCancel.setOnClickListener(this);

		Calendar calendar = Calendar.getInstance();
		String initDate = getIntent().getStringExtra("initDate");
		if (!QwyUtil.isNullString(initDate)) {
			try {
				calendar.setTime(QwyUtil.fmDate.parse(initDate));
			} catch (Exception e) {
				// On a parse failure calendar still holds the current time, so the picker falls
				// back to today.
				Log.e(TAG, "initDate----格式不对：" + initDate, e);
			}
		}
		// Caps the picker at the current moment; it is set before updateDate places the initial
		// date.
		datePicker.setMaxDate(System.currentTimeMillis());
		datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == btnOkId) {
			Calendar calendar = Calendar.getInstance();
			// clear() zeroes the time fields so the result is midnight of the picked day. Months
			// are zero-based in both picker and Calendar, e.g. picking 5 March gives month 2 and
			// formats as ...-03-05.
			calendar.clear();
			calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
			Date date = calendar.getTime();
			Intent intent = new Intent();
			intent.putExtra("date", QwyUtil.fmDate.format(date));
			setResult(RESULT_OK, intent);
			finish();
		} else if (id == btnCancelId) {
			setResult(RESULT_CANCELED);
			finish();
		}
	}
}

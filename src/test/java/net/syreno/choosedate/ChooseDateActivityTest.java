/*
 * Drives ChooseDateActivity under Robolectric. Each test starts the activity with an initDate
 * extra, taps one of its two buttons through pick, and then reads the result code and result
 * intent from the activity's shadow. The confirm test covers both a given date and an empty
 * initDate, which falls back to today's date in the same yyyy-MM-dd pattern.
 */
package net.syreno.choosedate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.syreno.leader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

/**
 * The date picker hands back the date it was given (or today) as yyyy-MM-dd, the form its 17
 * callers compare and parse; cancelling hands back nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class ChooseDateActivityTest {

	/**
	 * Builds a new activity on every call and sets it up fully, so no pick sees state left by an
	 * earlier one.
	 */
	private ShadowActivity pick(String initDate, int buttonId) {
		Intent intent = new Intent().putExtra("initDate", initDate);
		Activity activity = Robolectric.buildActivity(ChooseDateActivity.class, intent).setup().get();
		// Clicking the real view runs the button's own listener, which sets the result the shadow
		// then reports.
		activity.findViewById(buttonId).performClick();
		return Shadows.shadowOf(activity);
	}

	@Test
	public void confirmReturnsTheDateAsYearMonthDay() {
		ShadowActivity chosen = pick("2024-02-29", R.id.choose_date_ok);
		assertEquals(Activity.RESULT_OK, chosen.getResultCode());
		assertEquals("2024-02-29", chosen.getResultIntent().getStringExtra("date"));

		// The expected date is computed right after the pick, with the pattern the activity must
		// return.
		ShadowActivity today = pick("", R.id.choose_date_ok);
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()),
				today.getResultIntent().getStringExtra("date"));
	}

	@Test
	public void cancelReturnsNoDate() {
		ShadowActivity cancelled = pick("2024-02-29", R.id.choose_date_cancel);
		assertEquals(Activity.RESULT_CANCELED, cancelled.getResultCode());
		// A cancel leaves the result intent null, not an empty intent.
		assertNull(cancelled.getResultIntent());
	}
}

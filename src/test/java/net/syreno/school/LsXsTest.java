/*
 * Robolectric tests for 留宿考勤, driven through the helpers that JqXsTest shares: tap, tapRow,
 * rowsOf, item and last. One test opens the day's per-building statistics, opens a building's
 * students, stores a check note and follows it back up through activity results, then changes the
 * date. The other test walks from division to grade to class, checks that the counts add up, and
 * checks the menu tabs. Activity results are delivered by hand with receiveResult, using the start
 * intent saved from last before the next tap replaces it.
 */
package net.syreno.school;

import static net.syreno.Harness.waitFor;
import static net.syreno.school.JqXsTest.item;
import static net.syreno.school.JqXsTest.last;
import static net.syreno.school.JqXsTest.row;
import static net.syreno.school.JqXsTest.rows;
import static net.syreno.school.JqXsTest.rowsOf;
import static net.syreno.school.JqXsTest.tap;
import static net.syreno.school.JqXsTest.tapRow;
import static net.syreno.school.JqXsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Spinner;

import java.util.Arrays;
import java.util.Date;

import net.syreno.Harness;
import net.syreno.MainFragmentActivity;
import net.syreno.leader.R;
import net.syreno.orm.LsDetails;
import net.syreno.orm.LsStatisticalparameter;
import net.syreno.util.QwyUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 留宿考勤 from the start against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LsXsTest {
	/**
	 * Today in the app's own date format, compared with each statistics row's date.
	 */
	final String today = QwyUtil.fmDate.format(new Date());

	@Before
	public void setUp() {
		Harness.start();
	}

	/**
	 * Opens 留宿考勤 after the main screen's sync. The sync must finish first because the 分类 screen
	 * lists the units it stored.
	 */
	static LsXsFlZjmActivity levels() {
		MainFragmentActivity main = Harness.login(Harness.LEADER, Harness.PASSWORD);
		Harness.waitForSync(main); // 分类 lists the units the sync stored
		return rowsOf(Harness.<LsXsFlZjmActivity>openModule(main, "留宿考勤"), 3);
	}

	static int count(String n) {
		// Counts come back as strings. A value that is not a number throws NumberFormatException
		// and fails the test.
		return Integer.parseInt(n);
	}

	@Test
	public void theDaysStaysPerBuildingOpenTheirStudentsAndAStudentsCheckNote() {
		LsXsFlZjmActivity levels = levels();
		LsXsDormitoryTjActivity home = rowsOf(tap(levels, levels.findViewById(R.id.rl_menu_tj)), 3);
		LsStatisticalparameter all = item(home, 0), boys = item(home, 1), girls = item(home, 2);
		assertEquals(Arrays.asList("全部情况", "男生宿舍楼", "女生宿舍楼"), Arrays.asList(all.getStrName(), boys.getStrName(), girls.getStrName()));
		assertEquals(today, girls.getData());
		assertEquals("登记留宿" + all.getYingJiuQin() + "人", text(home, R.id.jqxs_tj_item_detail));
		// The whole-school total must equal the boys' total plus the girls' total.
		assertEquals(count(all.getYingJiuQin()), count(boys.getYingJiuQin()) + count(girls.getYingJiuQin()));
		// Tapping the 未归 cell of row 2 (the girls' buildings) lists those students. Their number
		// must match that row's WeiGui count.
		LsXsTjClassDetailActivity out = rowsOf(tap(home, row(home, 2).findViewById(R.id.jqxs_tj_item_wg_linearLayout)), 1);
		assertEquals(count(girls.getWeiGui()), rows(out));
		LsDetails stay = item(out, 0);
		assertEquals("未归", stay.getStatus());

		JqXsDetailActivity detail = tapRow(out, 0);
		assertEquals(stay.getName(), text(detail, R.id.tv_stu_name));
		// The intent that started the detail screen is saved here, because the next tap replaces
		// last.
		Intent toDetail = last;
		JqXsKqActivity kq = tap(detail, detail.findViewById(R.id.btn_jqKq));
		((Spinner) kq.findViewById(R.id.spinner_cg_result)).setSelection(2);
		Harness.idle();
		kq.findViewById(R.id.cg_result_commit).performClick();
		waitFor("the note stored", kq::isFinishing);
		assertEquals("提交成功", Harness.lastToast());
		// Robolectric does not pass results between activities, so the check screen's result is
		// handed to the detail screen by hand.
		shadowOf(detail).receiveResult(last, Activity.RESULT_OK, shadowOf(kq).getResultIntent());
		detail.findViewById(R.id.public_img_back).performClick();
		// Pressing back on the detail screen sets its result, which is then passed to the student
		// list under the saved start intent.
		shadowOf(out).receiveResult(toDetail, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
		String note = "确认该生没有就寝--查寝人:王建国(电话:13800000001)";
		assertEquals(note, ((LsDetails) item(out, 0)).getNote());
		// Opening the girls' cell again loads the list afresh, so the note has to come from the
		// server rather than from the updated row.
		LsXsTjClassDetailActivity again = rowsOf(tap(home, row(home, 2).findViewById(R.id.jqxs_tj_item_wg_linearLayout)), 1);
		assertEquals(note, ((LsDetails) item(again, 0)).getNote());

		home.findViewById(R.id.iv_select_date).performClick();
		String weekAgo = QwyUtil.fmDate.format(QwyUtil.getTimeAddDay(new Date(), -7L));
		// Answers the date chooser's start intent with a date seven days back, which makes the
		// screen reload for that day.
		shadowOf(home).receiveResult(Harness.nextStarted(home), Activity.RESULT_OK, new Intent().putExtra("date", weekAgo));
		waitFor("the rows of a week ago", () -> rows(home) == 3 && weekAgo.equals(((LsStatisticalparameter) item(home, 2)).getData()));
	}

	@Test
	public void byDivisionGradeAndClassAndTheQueryTab() {
		LsXsFlZjmActivity levels = levels();
		// Division level row 0 lists two divisions. The first one opens three rows: its total and
		// its two grades.
		LsXsTjActivity d1 = rowsOf(tapRow(rowsOf(tapRow(levels, 0), 2), 0), 3);
		assertEquals(3, rows(d1));
		LsStatisticalparameter all = item(d1, 0), g1 = item(d1, 1), g2 = item(d1, 2);
		assertEquals(Arrays.asList(today, today, today), Arrays.asList(all.getData(), g1.getData(), g2.getData()));
		assertEquals(count(all.getYingJiuQin()), count(g1.getYingJiuQin()) + count(g2.getYingJiuQin()));
		// The first grade's detail link opens its classes. Row 2 is the second class.
		LsXsTjActivity classes = rowsOf(tap(d1, row(d1, 1).findViewById(R.id.jqxs_tj_item_detail)), 3);
		assertEquals("初一2班", ((LsStatisticalparameter) item(classes, 2)).getStrName());

		// The class level (row 2) lists six classes. The first one opens two rows, and row 1 holds
		// the class itself.
		LsXsTjActivity c1 = rowsOf(tapRow(rowsOf(tapRow(levels, 2), 6), 0), 2);
		LsStatisticalparameter c1row = item(c1, 1);
		assertEquals("初一1班", c1row.getStrName());
		// The 应就寝 cell lists one student for each expected head in that class.
		LsXsTjClassDetailActivity students = rowsOf(tap(c1, row(c1, 1).findViewById(R.id.jqxs_tj_item_yjq_linearLayout)), 1);
		assertEquals(count(c1row.getYingJiuQin()), rows(students));

		levels.findViewById(R.id.rl_menu_fl).performClick(); // its own tab: the screen stays
		// Tapping the tab of the screen already shown starts nothing and keeps the screen open.
		assertNull(shadowOf(levels).getNextStartedActivity());
		assertFalse(levels.isFinishing());
		tap(levels, levels.findViewById(R.id.rl_menu_cx));
		// The query tab opens the same query screen that 就寝 uses.
		assertEquals(JqxsCxActivity.class.getName(), last.getComponent().getClassName());
	}
}

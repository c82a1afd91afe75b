/*
 * Robolectric tests for 午休考勤, using the JqXsTest helpers and the same hand-delivered activity
 * results as the other 考勤 tests. One test follows the day's statistics to the late students and
 * stores a note that shows on the detail screen, in the list and after a reload. Another test
 * walks division, grade and class, and checks with addsUp that each summary row equals the sum of
 * the rows below it. The last test applies status and dormitory filters on the query screen, pages
 * through the results and opens a record.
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import net.syreno.Harness;
import net.syreno.MainFragmentActivity;
import net.syreno.leader.R;
import net.syreno.orm.JqDetails;
import net.syreno.orm.JqStatisticalParameter;
import net.syreno.orm.RoomKqTimeFlListViemItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 午休考勤 from the start against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WxXsTest {
	@Before
	public void setUp() {
		Harness.start();
	}

	/** 午休考勤 from the grid, after the main screen's sync (分类 and 查询 read the local database) when synced. */
	static WxXsDormitoryActivity home(boolean synced) {
		MainFragmentActivity main = Harness.login(Harness.LEADER, Harness.PASSWORD);
		if (synced) {
			Harness.waitForSync(main);
		}
		return Harness.openModule(main, "午休考勤");
	}

	/** Opens filter tab i of the query screen and gives the menu it shows. */
	static View menu(Activity cx, int i) {
		((ViewGroup) cx.findViewById(R.id.expandtab_view)).getChildAt(i).performClick();
		// The chosen tab's menu opens in a popup window. Its first child is the menu itself,
		// either a plain list or a two-level layout.
		return ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(0);
	}

	@Test
	public void theDaysStatisticsOpenTheirStudentsAndAStudentsNoteIsStored() {
		WxXsDormitoryActivity home = rowsOf(home(false), 3);
		assertEquals("午休统计", text(home, R.id.public_title));
		JqStatisticalParameter all = item(home, 0), boys = item(home, 1), girls = item(home, 2);
		assertEquals("女生宿舍楼", girls.getStrName());
		// The whole-school total must equal the boys' total plus the girls' total.
		assertEquals(Integer.parseInt(all.getYingJiuQin()), Integer.parseInt(boys.getYingJiuQin()) + Integer.parseInt(girls.getYingJiuQin()));
		// The boys' building row (row 1) opens per-floor statistics. There are two rows, the
		// second being floor 2.
		WxXsTjDetailActivity floors = rowsOf(tap(home, row(home, 1).findViewById(R.id.jqxs_tj_item_detail)), 2);
		assertEquals("男生宿舍楼2层", ((JqStatisticalParameter) item(floors, 1)).getStrName());
		// The girls' 迟到 cell is kept so it can be tapped again at the end to reload from the
		// server.
		View cell = row(home, 2).findViewById(R.id.jqxs_tj_item_cd_linearLayout);
		WxXsClassDetailActivity late = rowsOf(tap(home, cell), 1);
		// The number of late students listed must equal the row's ChiDao count.
		assertEquals(girls.getChiDao(), String.valueOf(rows(late)));

		WxXsDetailActivity detail = tapRow(late, 0);
		// The start intents of the detail and check screens are saved, because each tap replaces
		// last.
		Intent toDetail = last;
		assertEquals(((JqDetails) item(late, 0)).getName(), text(detail, R.id.tv_stu_name));
		WxXsKqActivity kq = tap(detail, detail.findViewById(R.id.btn_jqKq));
		Intent toKq = last;
		((Spinner) kq.findViewById(R.id.spinner_cg_result)).setSelection(1);
		Harness.idle();
		kq.findViewById(R.id.cg_result_commit).performClick();
		waitFor("the note stored", kq::isFinishing);
		assertEquals("提交成功", Harness.lastToast());
		String note = "确认该生已就寝--查寝人:王建国(电话:13800000001)";
		shadowOf(detail).receiveResult(toKq, Activity.RESULT_OK, shadowOf(kq).getResultIntent());
		assertEquals(note, text(detail, R.id.tv_stu_jqNote));
		// Opening the check screen again fills its note field with only the result text, the part
		// before "--".
		assertEquals("确认该生已就寝", text(tap(detail, detail.findViewById(R.id.btn_jqKq)), R.id.cg_result_note));
		detail.findViewById(R.id.public_img_back).performClick();
		shadowOf(late).receiveResult(toDetail, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
		// The list row shows the returned note with a 备注： prefix.
		assertEquals("备注：" + note, ((TextView) row(late, 0).findViewById(R.id.tv_kq_note)).getText().toString());
		assertEquals(note, ((JqDetails) item(rowsOf(tap(home, cell), 1), 0)).getNote());
	}

	@Test
	public void byDivisionGradeAndClassTheCountsAddUp() {
		WxXsDormitoryActivity home = home(true);
		WxXsFlZjmActivity levels = rowsOf(tap(home, home.findViewById(R.id.rl_menu_fl)), 3);
		// Division path: level row 0 lists two divisions. The first opens three rows, and their
		// counts are checked to add up.
		WxXsTjDetailActivity division = addsUp(rowsOf(tapRow(rowsOf(tapRow(levels, 0), 2), 0), 3));
		assertEquals("初中部", ((JqStatisticalParameter) item(division, 0)).getStrName());
		// Grade level row 1 lists four grades. The first opens two rows, and its summary row
		// carries the grade's own name.
		WxFlDetailActivity grades = rowsOf(tapRow(levels, 1), 4);
		WxXsTjDetailActivity grade = addsUp(rowsOf(tapRow(grades, 0), 2));
		assertEquals(((RoomKqTimeFlListViemItem) item(grades, 0)).getName(), ((JqStatisticalParameter) item(grade, 0)).getStrName());
		WxXsFlClassDeailTjActivity c = rowsOf(tapRow(rowsOf(tapRow(levels, 2), 6), 0), 1);
		// The class header's 应就寝 count must equal the number of students listed.
		assertEquals(String.valueOf(rows(c)), text(c, R.id.jqxs_tj_item_yjq));
	}

	/** The summary row's count is the sum of the counts of the rows below it. */
	static <T extends Activity> T addsUp(T a) {
		// Adds up rows 1 to n-1. For three rows with 20 and 15, row 0 must read "35". The
		// comparison is between strings, so the text must match exactly.
		int sum = 0;
		for (int i = 1; i < rows(a); i++) {
			sum += Integer.parseInt(((JqStatisticalParameter) item(a, i)).getYingJiuQin());
		}
		assertEquals(((JqStatisticalParameter) item(a, 0)).getYingJiuQin(), String.valueOf(sum));
		return a;
	}

	@Test
	public void theQueryFiltersByDormitoryAndStatusLoadsMoreAndOpensARecord() {
		WxXsDormitoryActivity home = home(true);
		final WxXsCxActivity cx = tap(home, home.findViewById(R.id.rl_menu_cx));
		((ListView) menu(cx, 3)).performItemClick(null, 0, 0);
		rowsOf(cx, 10);
		// Row index 10 is one past the last loaded record, which is the footer. Clicking it loads
		// the next 10.
		row(cx, rows(cx)).performClick();
		waitFor("page 2", () -> rows(cx) == 20);
		// The total covers all 36 records, not just the 20 loaded.
		assertEquals("共36条", text(cx, R.id.tv_record_sum));

		View dorm = menu(cx, 2);
		((ListView) dorm.findViewById(R.id.expand_tab_first)).performItemClick(null, 2, 2);
		((ListView) dorm.findViewById(R.id.expand_tab_second)).performItemClick(null, 0, 0);
		rowsOf(cx, 10);
		assertEquals("共18条", text(cx, R.id.tv_record_sum));
		((ListView) menu(cx, 3)).performItemClick(null, 5, 5);
		waitFor("the girls' 未归", () -> "共2条".equals(text(cx, R.id.tv_record_sum)) && rows(cx) == 2);
		for (int i = 0; i < 2; i++) {
			JqDetails d = item(cx, i);
			assertEquals("未归", d.getStatus());
			// Each record's room text starts with the building name, which confirms that the
			// dormitory filter held.
			assertTrue(d.getRoomNote().startsWith("女生宿舍楼"));
		}
		WxXsDetailActivity detail = tapRow(cx, 1);
		assertFalse(detail.isFinishing());
		assertEquals(((JqDetails) item(cx, 1)).getName(), text(detail, R.id.tv_stu_name));
	}
}

/*
 * Exercises the 学生就寝 module from login. home logs in with a phone, opens the module and waits for
 * its first list row. The helpers read the module's list by counting adapter rows minus header and
 * footer views. tap and tapRow click a view or row, open the activity it started, and keep that
 * activity's Intent in the static last. Tests read last right after the tap, to hand a result back
 * through receiveResult later. Lists fill after the tap returns, so every check on them waits
 * through waitFor polling. The tests cover the statistics per building and per grade, the by-class
 * view, the query with a status filter and paging, and storing a check note.
 */
package net.syreno.school;

import static net.syreno.Harness.nextStarted;
import static net.syreno.Harness.open;
import static net.syreno.Harness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;
import java.util.Date;

import net.syreno.Harness;
import net.syreno.common.MyData;
import net.syreno.overwrite.DynamicListView;
import net.syreno.leader.R;
import net.syreno.orm.JqDetails;
import net.syreno.orm.JqStatisticalParameter;
import net.syreno.orm.RoomKqTimeFlListViemItem;
import net.syreno.sqlite.IndexSQLiteServer;
import net.syreno.util.QwyUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 学生就寝 from the start against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class JqXsTest {
	@Before
	public void setUp() {
		// Each test starts again from Harness.start and logs in anew through home.
		Harness.start();
	}

	static JqXsDormitoryActivity home(String phone) {
		// Waits for at least one row, the summary row a day shows even when it has no records.
		return rowsOf(Harness.<JqXsDormitoryActivity>openModule(Harness.login(phone, Harness.PASSWORD), "学生就寝"), 1);
	}

	static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.dynamic_listview);
	}

	static int rows(Activity a) {
		ListView l = list(a);
		// The adapter count includes header and footer views, such as the 加载更多 footer. Both are
		// subtracted so only data rows count: an adapter of 12 with one header and one footer
		// holds 10 rows.
		return l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	@SuppressWarnings("unchecked")
	static <T> T item(Activity a, int i) {
		// Data row i sits after the header views in the adapter. The cast is unchecked, so a wrong
		// T fails only where the caller uses the value.
		return (T) list(a).getAdapter().getItem(list(a).getHeaderViewsCount() + i);
	}

	/** Row i's view (i == rows(a): the footer 加载更多). */
	static View row(Activity a, int i) {
		ListView l = list(a);
		// getView is called with a null convertView, so the adapter builds a new view for that
		// position and its click listeners are set on it.
		return l.getAdapter().getView(l.getHeaderViewsCount() + i, null, l);
	}

	static <T extends Activity> T rowsOf(final T a, final int n) {
		// Waits for at least n rows, not exactly n; callers assert exact counts afterwards where
		// they need them.
		waitFor(n + " rows", () -> rows(a) >= n);
		return a;
	}

	/** The Intent of the screen tap/tapRow opened last. */
	static Intent last;

	/** Taps view v of screen a and opens the screen it starts. */
	static <T extends Activity> T tap(Activity a, View v) {
		v.performClick();
		// last must be read before the next tap or tapRow, which overwrites it.
		return open(last = nextStarted(a));
	}

	static <T extends Activity> T tapRow(Activity a, int i) {
		ListView l = list(a);
		int p = l.getHeaderViewsCount() + i;
		// Passes the row's own view, its adapter position including headers, and its item id, as a
		// real tap hands them to the item listener.
		l.performItemClick(row(a, i), p, l.getAdapter().getItemId(p));
		return open(last = nextStarted(a));
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** A day without records shows the one summary row, also after a pull. */
	@Test
	public void aPullOnAnEmptyDayKeepsOneSummaryRow() {
		JqXsDormitoryActivity home = home(Harness.LEADER);
		home.findViewById(R.id.iv_select_date).performClick();
		// A date 30 days ahead has no records, so the home list shows only its single summary row.
		String later = QwyUtil.fmDate.format(QwyUtil.getTimeAddDay(new Date(), 30L));
		shadowOf(home).receiveResult(nextStarted(home), Activity.RESULT_OK, new Intent().putExtra("date", later));
		waitFor("the empty day's summary", () -> rows(home) == 1);
		boolean[] changed = { false };
		// The observer flags the adapter's next change. This tells when the pull's answer has been
		// applied, since the row count stays 1 throughout.
		list(home).getAdapter().registerDataSetObserver(new DataSetObserver() {
			public void onChanged() {
				changed[0] = true;
			}
		});
		// Calls the list callback directly with true, instead of simulating the gesture.
		home.onRefreshOrMore((DynamicListView) list(home), true);
		waitFor("the pull's answer", () -> changed[0]);
		assertEquals(1, rows(home));
	}

	@Test
	public void statisticsPerBuildingCountTheStudentsTheyList() {
		JqXsDormitoryActivity home = rowsOf(home(Harness.LEADER), 3);
		assertEquals("统计", text(home, R.id.rl_menu_tj_textView));
		JqStatisticalParameter all = item(home, 0), boys = item(home, 1), girls = item(home, 2);
		assertEquals(Arrays.asList("男生宿舍楼", "女生宿舍楼"), Arrays.asList(boys.getStrName(), girls.getStrName()));
		// The counts are strings, so they are parsed first. The all-buildings row must equal the
		// sum of the two buildings.
		assertEquals(Integer.parseInt(all.getYingJiuQin()), Integer.parseInt(boys.getYingJiuQin()) + Integer.parseInt(girls.getYingJiuQin()));
		// The girls' building's cell lists its students, and their number must equal that row's
		// count.
		JqXsClassDetailActivity students = rowsOf(tap(home, row(home, 2).findViewById(R.id.jqxs_tj_item_s_linearLayout)), 1);
		assertEquals(girls.getShiJiuQin(), String.valueOf(rows(students)));
		// The detail cell of the boys' building lists its floors, and the second row names its
		// second floor.
		JqXsTjDetailActivity floors = rowsOf(tap(home, row(home, 1).findViewById(R.id.jqxs_tj_item_detail)), 2);
		assertEquals("男生宿舍楼2层", ((JqStatisticalParameter) item(floors, 1)).getStrName());

		// every student of the day: a second page, then another date starts again at page 1
		final JqXsClassDetailActivity day = rowsOf(tap(home, row(home, 0).findViewById(R.id.jqxs_tj_item_yjq_linearLayout)), 10);
		// Index rows(day) is the footer right after the last data row, so this taps load-more.
		row(day, rows(day)).performClick();
		waitFor("page 2", () -> rows(day) > 10);
		// After page 2 the list holds every student of the day, as many as the all-buildings
		// count.
		assertEquals(all.getYingJiuQin(), String.valueOf(rows(day)));
		day.findViewById(R.id.iv_select_date).performClick();
		String yesterday = QwyUtil.fmDate.format(QwyUtil.getTimeAddDay(new Date(), -1L));
		shadowOf(day).receiveResult(nextStarted(day), Activity.RESULT_OK, new Intent().putExtra("date", yesterday));
		// A new date puts the list back to a first page of exactly 10 rows, dated yesterday.
		waitFor("yesterday's first page", () -> rows(day) == 10);
		assertTrue(((JqDetails) item(day, 0)).getRdTime().startsWith(yesterday));
	}

	@Test
	public void aGradeLeadersStatisticsGoByGradeThenClass() {
		// This phone's home is grouped by grade and needs at least five rows. The second row is
		// the first grade of its division.
		JqXsDormitoryActivity home = rowsOf(home("13800000003"), 5);
		assertEquals("按年级查看", text(home, R.id.rl_menu_tj_textView));
		assertEquals("初中部初一", ((JqStatisticalParameter) item(home, 1)).getStrName());
		JqXsTjDetailActivity grade = rowsOf(tap(home, row(home, 1).findViewById(R.id.jqxs_tj_item_detail)), 2);
		JqStatisticalParameter c1 = item(grade, 0);
		assertEquals("初一1班", c1.getStrName());
		JqXsClassDetailActivity late = rowsOf(tap(grade, row(grade, 0).findViewById(R.id.jqxs_tj_item_cd_linearLayout)), 1);
		// The class's late cell opens as many students as that class's count. The first of them
		// must have one of the three listed statuses.
		assertEquals(c1.getChiDao(), String.valueOf(rows(late)));
		assertTrue(Arrays.asList("迟到", "请假", "挂失").contains(((JqDetails) item(late, 0)).getStatus()));
	}

	@Test
	public void byClassShowsTheClassTotalsAndItsStudents() {
		JqXsDormitoryActivity home = home(Harness.LEADER);
		// Advancing the main looper by 3 seconds lets the delayed sync run without a real wait.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the main screen syncs 3 s after it starts
		// Polls the local database until classes are stored, opening and closing it on every try
		// so no handle stays open.
		waitFor("classes in the local database", () -> {
			IndexSQLiteServer db = new IndexSQLiteServer(home);
			db.openDataBase();
			try {
				return db.getClassList(MyData.SCHOOL_CODE, null).size() > 0;
			} finally {
				db.closeDataBase();
			}
		});
		JqXsFlZjmActivity levels = rowsOf(tap(home, home.findViewById(R.id.rl_menu_fl)), 3);
		// The third row of the levels list leads to six classes. The first class's screen is
		// checked against that class's name, and its count cell against the rows it lists.
		JqFlDetailActivity classes = rowsOf(tapRow(levels, 2), 6);
		JqXsFlClassDeailTjActivity c = rowsOf(tapRow(classes, 0), 1);
		assertEquals(((RoomKqTimeFlListViemItem) item(classes, 0)).getName(), text(c, R.id.public_title));
		assertEquals(String.valueOf(rows(c)), text(c, R.id.jqxs_tj_item_yjq));
		assertEquals("挂失", text(c, R.id.jqxs_tj_item_jql_name));
	}

	@Test
	public void theQueryFiltersByStatusLoadsMoreAndOpensARecord() {
		JqXsDormitoryActivity home = home(Harness.LEADER);
		final JqxsCxActivity cx = tap(home, home.findViewById(R.id.rl_menu_cx));
		((ViewGroup) cx.findViewById(R.id.expandtab_view)).getChildAt(3).performClick();
		ListView status = (ListView) ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(0);
		// Picks the fifth entry of the status menu; every record listed afterwards must have one
		// of the three statuses checked below.
		status.performItemClick(null, 4, 4);
		rowsOf(cx, 10);
		row(cx, rows(cx)).performClick();
		waitFor("page 2", () -> rows(cx) > 10);
		// After load-more, the total shown must equal the number of rows now listed.
		assertEquals("共" + rows(cx) + "条", text(cx, R.id.tv_record_sum));
		for (int i = 0; i < rows(cx); i++) {
			assertTrue(Arrays.asList("迟到", "请假", "挂失").contains(((JqDetails) item(cx, i)).getStatus()));
		}
		JqXsDetailActivity detail = tapRow(cx, 0);
		// The detail screen must still be open after it loads the tapped record.
		assertFalse(detail.isFinishing());
		assertEquals(((JqDetails) item(cx, 0)).getName(), text(detail, R.id.tv_stu_name));
	}

	@Test
	public void aCheckNoteIsStoredAndShownOnTheDetailAndInTheList() {
		JqXsDormitoryActivity home = home(Harness.LEADER);
		View cell = row(home, 0).findViewById(R.id.jqxs_tj_item_yjq_linearLayout);
		JqXsClassDetailActivity students = rowsOf(tap(home, cell), 1);
		JqXsDetailActivity detail = tapRow(students, 0);
		// Kept now because the next tap overwrites last. It later carries the detail's result back
		// to the students list.
		Intent toDetail = last;
		final JqXsKqActivity kq = tap(detail, detail.findViewById(R.id.btn_jqKq));
		Intent toKq = last;
		((Spinner) kq.findViewById(R.id.spinner_cg_result)).setSelection(1);
		// Idling lets the spinner's selection reach the screen before commit reads it.
		Harness.idle();
		kq.findViewById(R.id.cg_result_commit).performClick();
		// The check screen finishes once the note has been stored.
		waitFor("the note stored", kq::isFinishing);
		assertEquals("提交成功", Harness.lastToast());
		String note = "确认该生已就寝--查寝人:王建国(电话:13800000001)";
		// Hands the finished check screen's result to the detail screen, which then shows the note
		// with the checker's signature appended after "--".
		shadowOf(detail).receiveResult(toKq, Activity.RESULT_OK, shadowOf(kq).getResultIntent());
		assertEquals(note, text(detail, R.id.tv_stu_jqNote));
		// editing it again starts from the note without the signature
		assertEquals("确认该生已就寝", text(tap(detail, detail.findViewById(R.id.btn_jqKq)), R.id.cg_result_note));
		// Going back sets the detail's result, which the students list receives through toDetail
		// and then shows with the 备注： prefix.
		detail.findViewById(R.id.public_img_back).performClick();
		shadowOf(students).receiveResult(toDetail, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
		assertEquals("备注：" + note, ((TextView) row(students, 0).findViewById(R.id.tv_kq_note)).getText().toString());
		// Opening the students list again from home reloads it, and the stored record must carry
		// the signed note.
		assertEquals(note, ((JqDetails) item(rowsOf(tap(home, cell), 1), 0)).getNote());
	}
}

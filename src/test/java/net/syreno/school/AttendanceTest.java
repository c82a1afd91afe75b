package net.syreno.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.syreno.Harness;
import net.syreno.MainFragmentActivity;
import net.syreno.leader.R;
import net.syreno.orm.RoomKqTimeDetails;
import net.syreno.orm.RoomKqTimeStatisticalParameter;
import net.syreno.util.QwyUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** 学生考勤 (typeSk "0") and 上课考勤 (typeSk "1"): statistics, 分类, 查询, from the login on. */
@RunWith(RobolectricTestRunner.class)
public class AttendanceTest {
	MainFragmentActivity main;

	@Before
	public void login() {
		Harness.start();
		main = Harness.login(Harness.LEADER, Harness.PASSWORD);
		Harness.waitForSync(main); // the 分类 lists come from the divisions, grades and classes it stores
	}

	/** The day's rows per segment; a count opens exactly its students, a student his detail; 详情 one level down. */
	@Test
	public void dayStatistics() {
		drillDown(Harness.openModule(main, "学生考勤"), "考勤统计", "早上考勤");
		drillDown(Harness.openModule(main, "上课考勤"), "上课考勤统计", "上午第一节考勤");
	}

	void drillDown(Activity a, String title, String first) {
		assertEquals(title, text(a, R.id.public_title));
		RoomKqTimeStatisticalParameter seg = (RoomKqTimeStatisticalParameter) rows(a).get(0);
		assertEquals(first, seg.getStrName());
		Activity late = tap(a, 0, R.id.kqxt_tj_cd_linearLayout);
		assertEquals(first + "--迟到", text(late, R.id.public_title));
		List<Object> students = rows(late);
		assertEquals(seg.getCd(), students.size());
		RoomKqTimeDetails one = (RoomKqTimeDetails) students.get(0);
		Activity detail = item(late, 0);
		assertEquals(one.getName(), text(detail, R.id.tv_stu_name));
		assertEquals("迟到", text(detail, R.id.tv_kq_status));
		int yd = 0;
		for (Object o : rows(tap(a, 0, R.id.kqxt_tj_detail))) {
			assertEquals("1", ((RoomKqTimeStatisticalParameter) o).getType());
			yd += ((RoomKqTimeStatisticalParameter) o).getYd();
		}
		assertEquals(seg.getYd(), yd);
	}

	/** 分类 → 按班级 → a class: that class's statistics of the same kind; the 统计 tab goes back to that kind. */
	@Test
	public void byLevel() {
		byClass(Harness.openModule(main, "学生考勤"), 3, KqXsActivity.class);
		byClass(Harness.openModule(main, "上课考勤"), 2, SkKqXsActivity.class);
	}

	void byClass(Activity a, int segments, Class<?> back) {
		rows(a);
		a.findViewById(R.id.rl_menu_fl).performClick();
		Activity fl = Harness.open(Harness.nextStarted(a));
		assertEquals(3, rows(fl).size());
		Activity classes = item(fl, 2);
		assertEquals("选择班级", text(classes, R.id.public_title));
		assertEquals(6, rows(classes).size());
		Activity tj = item(classes, 0);
		assertEquals("初中部初一1班", text(tj, R.id.public_title));
		List<Object> rows = rows(tj);
		assertEquals(segments, rows.size());
		for (Object o : rows) {
			assertEquals("C1", ((RoomKqTimeStatisticalParameter) o).getClassId());
			assertEquals("3", ((RoomKqTimeStatisticalParameter) o).getType());
		}
		fl.findViewById(R.id.rl_menu_tj).performClick();
		assertEquals(back.getName(), started(fl));
	}

	/** 查询 with each filter and load-more, for both kinds; the 统计 tab goes back to the kind's statistics. */
	@Test
	public void query() {
		Activity a = Harness.openModule(main, "学生考勤");
		int today = total(a);
		Activity cx = query(a);
		pick(cx, 3, 0);
		assertEquals("共" + today + "条", text(cx, R.id.tv_record_sum));
		assertEquals(10, rows(cx).size());
		ListView lv = list(cx);
		lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).performClick();
		Harness.waitFor("page 2", () -> items(lv).size() == 20);
		pick(cx, 2, 2);
		pick(cx, 0, 1, 1, 1); // 初中部, its first grade (the grades come in descending order: 初二), its first class
		List<Object> rows = rows(cx);
		assertTrue(rows.size() > 0);
		for (Object o : rows) {
			RoomKqTimeDetails r = (RoomKqTimeDetails) o;
			assertEquals("中午 初二1班", r.getNote() + " " + r.getYesr() + r.getClass_());
		}
		assertEquals(((RoomKqTimeDetails) rows.get(0)).getName(), text(item(cx, 0), R.id.tv_stu_name));
		cx.findViewById(R.id.rl_menu_tj).performClick();
		assertEquals(KqXsActivity.class.getName(), started(cx));

		a = Harness.openModule(main, "上课考勤");
		today = total(a);
		Activity sk = query(a);
		pick(sk, 3, 0);
		assertEquals("共" + today + "条", text(sk, R.id.tv_record_sum));
		sk.findViewById(R.id.rl_menu_tj).performClick();
		assertEquals(SkKqXsActivity.class.getName(), started(sk));
	}

	/** Status filter: each status lists only records of that label, as many as the day's statistics count. */
	@Test
	public void statusFilter() {
		Activity a = Harness.openModule(main, "学生考勤");
		int[] sums = new int[7];
		for (Object o : rows(a)) {
			RoomKqTimeStatisticalParameter p = (RoomKqTimeStatisticalParameter) o;
			int[] n = {p.getYd(), p.getSd(), p.getCd(), p.getZt(), p.getQx(), p.getQj(), p.getGs()};
			for (int i = 0; i < 7; i++) {
				sums[i] += n[i];
			}
		}
		Activity cx = query(a);
		String[] labels = {null, "正常", "迟到", "早退", "旷课", "请假", "挂失"};
		for (int i = 0; i < 7; i++) {
			pick(cx, 3, i);
			assertEquals("共" + sums[i] + "条", text(cx, R.id.tv_record_sum));
			for (Object o : items(list(cx))) {
				assertTrue(labels[i] == null || labels[i].equals(((RoomKqTimeDetails) o).getStatus()));
			}
		}
	}

	/** Date range: 不限 is today; N days back from today up to today (the seed has older punches 3, 20 and 200 days back). */
	@Test
	public void dateRange() {
		Activity a = Harness.openModule(main, "学生考勤");
		int today = total(a);
		a.findViewById(R.id.iv_select_date).performClick();
		Intent pickDate = Harness.nextStarted(a);
		String yesterday = QwyUtil.fmDate.format(QwyUtil.getTimeAddDay(new Date(), -1L));
		assertEquals(QwyUtil.fmDate.format(new Date()), pickDate.getStringExtra("initDate"));
		shadowOf(a).receiveResult(pickDate, Activity.RESULT_OK, new Intent().putExtra("date", yesterday));
		assertEquals(QwyUtil.dateFormatChinese(yesterday), text(a, R.id.tv_curr_date));
		int before = total(a);
		Activity cx = query(a);
		int[] expected = {today, today + before, today + before + 2, today + before + 3, today + before + 3, today + before + 4};
		for (int i = 0; i < expected.length; i++) {
			pick(cx, 1, i);
			assertEquals("共" + expected[i] + "条", text(cx, R.id.tv_record_sum));
		}
	}

	// ---- helpers

	/** Sum of 需打卡 over the statistics rows shown. */
	static int total(Activity a) {
		int n = 0;
		for (Object o : rows(a)) {
			n += ((RoomKqTimeStatisticalParameter) o).getYd();
		}
		return n;
	}

	static Activity query(Activity a) {
		rows(a);
		a.findViewById(R.id.rl_menu_cx).performClick();
		Activity cx = Harness.open(Harness.nextStarted(a));
		loaded();
		assertEquals("共0条", text(cx, R.id.tv_record_sum));
		return cx;
	}

	/** Opens tab `tab` of the filter bar and taps the given rows of its menu (one per column). */
	static void pick(Activity cx, int tab, int... at) {
		ViewGroup bar = (ViewGroup) cx.findViewById(R.id.expandtab_view);
		bar.getChildAt(tab).performClick();
		View menu = ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(0);
		int[] columns = {R.id.expand_tab_first, R.id.expand_tab_second, R.id.expand_tab_third};
		for (int i = 0; i < at.length; i++) {
			ListView lv = menu instanceof ListView ? (ListView) menu : (ListView) menu.findViewById(columns[i]);
			lv.performItemClick(null, at[i], at[i]);
		}
		loaded();
	}

	static String started(Activity a) {
		return Harness.nextStarted(a).getComponent().getClassName();
	}

	/** Taps view `id` in row `row` of the list and returns the screen it opens. */
	static Activity tap(Activity a, int row, int id) {
		ListView lv = list(a);
		lv.getAdapter().getView(row + lv.getHeaderViewsCount(), null, lv).findViewById(id).performClick();
		return Harness.open(Harness.nextStarted(a));
	}

	/** Taps row i of the screen's list and returns the screen it opens. */
	static Activity item(Activity a, int i) {
		ListView lv = list(a);
		lv.performItemClick(null, i + lv.getHeaderViewsCount(), i);
		return Harness.open(Harness.nextStarted(a));
	}

	static ListView list(Activity a) {
		View v = a.findViewById(R.id.lv_count_items);
		return (ListView) (v != null ? v : a.findViewById(R.id.dynamic_listview));
	}

	/** Waits until the screen's query is done, then returns the rows of its list. */
	static List<Object> rows(Activity a) {
		loaded();
		return items(list(a));
	}

	static void loaded() {
		Harness.waitFor("the query", () -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d == null || !d.isShowing();
		});
	}

	static List<Object> items(ListView lv) {
		ListAdapter ad = lv.getAdapter();
		ad = ad instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) ad).getWrappedAdapter() : ad;
		List<Object> out = new ArrayList<Object>();
		for (int i = 0; i < ad.getCount(); i++) {
			out.add(ad.getItem(i));
		}
		return out;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}

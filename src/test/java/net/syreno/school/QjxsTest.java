/*
 * Robolectric tests for the 请假学生 module: the overview card's counts, the approval lists, the
 * statistics drill-down, the filtered search, and the approval rules. The helpers work with lists
 * that have one header and one footer, so row(i) is adapter position i+1 and rows() leaves those
 * two out of the count. tap and tapRow click a view, then open the activity the click started.
 * toast waits for an exact toast text. Each test logs in with a different account to see that
 * account's leaves.
 */
package net.syreno.school;

import static net.syreno.Harness.lastToast;
import static net.syreno.Harness.nextStarted;
import static net.syreno.Harness.open;
import static net.syreno.Harness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.time.LocalDate;

import net.syreno.Harness;
import net.syreno.MainFragmentActivity;
import net.syreno.leader.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** 请假学生 from the start, and the approval's rules. */
@RunWith(RobolectricTestRunner.class)
public class QjxsTest {
	@Before
	public void setUp() {
		Harness.start();
	}

	/** Logs in, opens 请假学生 and returns its card once the three counts are in. */
	static View home(String phone) {
		// Shortcut that logs in with the shared password and then opens the card.
		return home(Harness.login(phone, Harness.PASSWORD));
	}

	static View home(MainFragmentActivity main) {
		ListView list = (ListView) Harness.openModule(main, "请假学生").findViewById(R.id.dynamic_listview);
		// Item 1 is null until the three counts have loaded, so a non-null item means the card can
		// be read.
		waitFor("the counts", () -> list.getAdapter().getItem(1) != null);
		return list.getAdapter().getView(1, null, list);
	}

	static String text(View v, int id) {
		// An id of 0 means v is the TextView itself, as used for a filter tab's header.
		return ((TextView) (id == 0 ? v : v.findViewById(id))).getText().toString();
	}

	static String text(Activity a, int id) {
		// Looks views up in the decor view, so it reaches anything in the activity's window.
		return text(a.getWindow().getDecorView(), id);
	}

	/** Waits for n rows (besides header and footer). */
	static ListView rows(Activity a, int n) {
		ListView list = (ListView) a.findViewById(R.id.dynamic_listview);
		// Two is taken off the adapter count for the header and footer. For n=1 the wait ends when
		// the count is 3.
		waitFor(n + " rows", () -> list.getAdapter().getCount() - 2 == n);
		return list;
	}

	static View row(ListView list, int i) {
		return list.getAdapter().getView(i + 1, null, list);
	}

	static <T extends Activity> T tapRow(ListView list, int i) {
		// Uses the adapter position i+1 and its id, as a real tap on data row i would.
		list.performItemClick(row(list, i), i + 1, list.getItemIdAtPosition(i + 1));
		// The list's context is the activity that hosts it, which is where the started intent is
		// recorded.
		return open(nextStarted((Activity) list.getContext()));
	}

	static <T extends Activity> T tap(View v) {
		v.performClick();
		return open(nextStarted((Activity) v.getContext()));
	}

	static void toast(String text) {
		waitFor("toast " + text, () -> text.equals(lastToast()));
	}

	static void more(ListView list) {
		// The last adapter position is the footer. Clicking it asks for the next page.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
	}

	/** Pulls the list down and lets go. */
	static void pull(ListView list) {
		// Calls onTouchEvent directly with a 1990 px downward drag (y from 10 to 2000) over 100
		// ms, which releases well past any pull-to-refresh threshold.
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 2000, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 2000, 0));
	}

	/**
	 * Phone login of the grade-leader account used by the tests that need its leaves.
	 */
	static final String GRADE_LEADER = "13800000003";

	@Test
	public void overviewShowsTheThreeCounts() {
		View card = home(GRADE_LEADER);
		// One leave waiting, none agreed and one refused for this account.
		assertEquals("1", text(card, R.id.tv_wsp_sum));
		assertEquals("0", text(card, R.id.tv_yty_sum));
		assertEquals("1", text(card, R.id.tv_yjj_sum));
	}

	@Test
	public void approvalListsLoadRefreshAndPage() {
		View card = home(GRADE_LEADER);
		Activity waiting = tap(card.findViewById(R.id.rl_qjxs_dnsp));
		ListView list = rows(waiting, 1);
		assertEquals("徐天宇", text(row(list, 0), R.id.tv_stu_name));
		assertEquals("时长：3天", text(row(list, 0), R.id.tv_qj_duration));
		// The list's only record has already loaded, so asking for more gives the no-more toast.
		more(list);
		toast("没有更多的记录");
		pull(list);
		toast("操作成功");
		// The refresh in the first pull reloads the same single record.
		rows(waiting, 1);
		pull(list);
		// A second pull with nothing new gives a different toast from the first.
		toast("当前已是最新数据");
		Activity refused = tap(card.findViewById(R.id.rl_qjxs_nyjj));
		assertEquals("孙雨桐", text(row(rows(refused, 1), 0), R.id.tv_stu_name));
	}

	@Test
	public void statisticsByDayDrillDownToAClass() {
		Activity tj = tap(home(Harness.LEADER).findViewById(R.id.rl_qjxs_qjtj));
		toast("刷新成功");
		// The day's total of 6 splits across two divisions. The first division has 4, its first
		// grade has 4, and that grade's first class has 3.
		assertEquals("6", text(tj, R.id.tv_all_sum));
		ListView divisions = rows(tj, 2);
		assertEquals("请假人次 4", text(row(divisions, 0), R.id.tv_all_sum));
		Activity grades = tap(row(divisions, 0).findViewById(R.id.tv_check_detail));
		ListView g = rows(grades, 2);
		assertEquals("请假人次 4", text(row(g, 0), R.id.tv_all_sum));
		Activity classes = tap(row(g, 0).findViewById(R.id.tv_check_detail));
		ListView c = rows(classes, 2);
		assertEquals("请假人次 3", text(row(c, 0), R.id.tv_all_sum));
		Activity leaves = tap(row(c, 0).findViewById(R.id.tv_all_sum));
		// The class's 3 leaves open as 3 rows.
		rows(leaves, 3);

		tj.findViewById(R.id.iv_select_date).performClick();
		Intent pick = nextStarted(tj);
		Activity chooser = open(pick);
		LocalDate day = LocalDate.now().minusDays(1);
		((DatePicker) chooser.findViewById(R.id.choose_date_picker)).updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
		chooser.findViewById(R.id.choose_date_ok).performClick();
		// Robolectric does not deliver results, so the chooser's result code and intent are handed
		// to the statistics screen.
		shadowOf(tj).receiveResult(pick, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
		waitFor("yesterday's totals", () -> "3".equals(text(tj, R.id.tv_all_sum)));
		assertEquals("0", text(tj, R.id.tv_notchecked_sum));
		assertEquals("3", text(tj, R.id.tv_checked_sum));
	}

	@Test
	public void searchFollowsItsFilters() {
		MainFragmentActivity main = Harness.login(Harness.LEADER, Harness.PASSWORD);
		// Four seconds of main-looper time lets the main screen's delayed sync start. The wait
		// then ends once the sync has stored its time in preferences.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		waitFor("the classes synced", () -> !main.getSharedPreferences("updateDivisionGradeClassListTime", 0).getAll().isEmpty());
		Activity tj = tap(home(main).findViewById(R.id.rl_qjxs_qjtj));
		QjxsCxActivity cx = tap(tj.findViewById(R.id.rl_menu_cx));
		// The query tab replaces the statistics screen instead of stacking on top of it.
		assertTrue(tj.isFinishing());
		((ListView) tabMenu(cx, 2)).performItemClick(null, 4, 4);
		ListView list = rows(cx, 1);
		assertEquals("共1条", text(cx, R.id.tv_record_sum));
		assertEquals("高晨曦", text(row(list, 0), R.id.tv_stu_name));
		// The tab header shows the option chosen.
		assertEquals("7天以上", text(((ViewGroup) cx.findViewById(R.id.expandtab_view)).getChildAt(2), 0));
		View classify = tabMenu(cx, 0);
		((ListView) classify.findViewById(R.id.expand_tab_first)).performItemClick(null, 1, 1);
		((ListView) classify.findViewById(R.id.expand_tab_second)).performItemClick(null, 0, 0);
		toast("暂无数据");
		assertEquals("共0条", text(cx, R.id.tv_record_sum));
	}

	static View tabMenu(Activity cx, int i) {
		((ViewGroup) cx.findViewById(R.id.expandtab_view)).getChildAt(i).performClick();
		// The filter menu opens in a popup window, and the menu is that window's first child.
		return ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(0);
	}

	/** The detail's header, once the steps are in. */
	static View header(QjxsDetailActivity detail) {
		ListView steps = (ListView) detail.findViewById(R.id.lv_approval);
		View header = steps.getAdapter().getView(0, null, steps);
		// The loading text is hidden once the approval steps have loaded, so the header is
		// complete.
		waitFor("the approval steps", () -> header.findViewById(R.id.tv_advice_loading).getVisibility() == View.GONE);
		return header;
	}

	/**
	 * Opens the approval dialog, types the opinion and presses the agree or disagree button. The
	 * dialog is returned so that a caller can check it is still showing.
	 */
	static AlertDialog decide(QjxsDetailActivity detail, String opinion, int button) {
		detail.findViewById(R.id.btn_sp).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.qjtz_qjyj)).setText(opinion);
		d.findViewById(button).performClick();
		return d;
	}

	@Test
	public void refusingMovesTheLeaveFromWaitingToRefused() {
		View card = home(Harness.CLASS_TEACHER);
		// The class teacher has two leaves waiting. The second row is the one refused here.
		ListView waiting = rows(tap(card.findViewById(R.id.rl_qjxs_dnsp)), 2);
		assertEquals("陈晓明", text(row(waiting, 1), R.id.tv_stu_name));
		QjxsDetailActivity detail = tapRow(waiting, 1);
		View header = header(detail);
		assertEquals("审批中", text(header, R.id.tv_qj_status));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.layout_btn_sp).getVisibility());

		decide(detail, "请先就医", R.id.dialog_disagree);
		toast("审核成功");
		// After the refusal the leave's status turns to 失败 and the approval buttons are hidden.
		assertEquals("失败", text(header, R.id.tv_qj_status));
		assertEquals(View.GONE, detail.findViewById(R.id.layout_btn_sp).getVisibility());
		ListView steps = (ListView) detail.findViewById(R.id.lv_approval);
		// Step row 1 is this teacher's step, which now shows the refusal and its opinion.
		View mine = steps.getAdapter().getView(1, null, steps);
		assertEquals("已拒绝", text(mine, R.id.tv_sp_status));
		assertEquals("意见：请先就医", text(mine, R.id.tv_tea_advice));

		// Waiting drops from 2 to 1, and the refused list grows to 2 with this leave first.
		assertEquals("杨子轩", text(row(rows(tap(card.findViewById(R.id.rl_qjxs_dnsp)), 1), 0), R.id.tv_stu_name));
		ListView refused = rows(tap(card.findViewById(R.id.rl_qjxs_nyjj)), 2);
		assertEquals("陈晓明", text(row(refused, 0), R.id.tv_stu_name));
	}

	@Test
	public void aSecondApprovalOfTheSameLeaveIsRefused() {
		View card = home(Harness.LEADER);
		ListView waiting = rows(tap(card.findViewById(R.id.rl_qjxs_dnsp)), 1);
		waiting.performItemClick(row(waiting, 0), 1, waiting.getItemIdAtPosition(1));
		Intent leave = nextStarted((Activity) waiting.getContext());
		// Two detail screens for the same leave let one approval land while the other screen still
		// shows the leave as undecided.
		QjxsDetailActivity first = open(leave), second = open(leave);
		header(first);
		header(second);

		decide(second, "同意", R.id.dialog_agree);
		toast("审核成功");
		AlertDialog again = decide(first, "同意", R.id.dialog_agree);
		toast("该请假已审批，不能重复审批");
		// The dialog stays open after the server rejects the repeated approval.
		assertTrue(again.isShowing());
		again.dismiss();

		// With its only leave approved, this account's waiting list is empty.
		rows(tap(card.findViewById(R.id.rl_qjxs_dnsp)), 0);
		toast("没有更多的记录");
		// 徐天宇's leave still waits for his grade leader: the principal sees it without 审批
		QjxsDetailActivity notYet = open(new Intent(RuntimeEnvironment.getApplication(), QjxsDetailActivity.class).putExtra("stuLeaveId", "L02"));
		assertEquals("审批中", text(header(notYet), R.id.tv_qj_status));
		assertEquals(View.GONE, notYet.findViewById(R.id.layout_btn_sp).getVisibility());
		// The agreed list now holds 5 leaves.
		assertEquals("何子豪", text(row(rows(tap(card.findViewById(R.id.rl_qjxs_nyty)), 5), 0), R.id.tv_stu_name));
	}
}

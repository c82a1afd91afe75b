/*
 * Robolectric tests of the main screen: switching tabs, the module grid, the background sync after
 * login, and starting with no teacher loaded. Each test resets app state through Harness.start.
 * The first three log in through the real screens; the last builds MainFragmentActivity directly.
 * The tap helper idles the looper after each click so the tab switch has happened before title and
 * frame read the top bar and the content frame.
 */
package net.syreno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import net.syreno.leader.R;
import net.syreno.login.LoginActivity;
import net.syreno.orm.MyFunctions;
import net.syreno.orm.Teacher;
import net.syreno.sqlite.IndexSQLiteServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The main screen's four tabs; the module grid; the sync after start; the main screen opened with no teacher loaded. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {
	@Before
	public void setUp() {
		Harness.start();
	}

	@Test
	public void switchesBetweenTheFourTabs() {
		MainFragmentActivity main = Harness.login(Harness.LEADER, Harness.PASSWORD);
		tap(main, R.id.index_bottom_message);
		assertEquals("消息中心", title(main));
		// The message and contact tabs show only this placeholder text in the frame.
		assertEquals("正在努力开发中，敬请期待...", ((TextView) frame(main)).getText().toString());
		tap(main, R.id.index_bottom_contact);
		assertEquals("通讯录", title(main));
		assertEquals(View.VISIBLE, main.findViewById(R.id.index_top_setting).getVisibility());
		assertEquals("正在努力开发中，敬请期待...", ((TextView) frame(main)).getText().toString());
		tap(main, R.id.index_bottom_more);
		// The more tab hides the whole top bar instead of retitling it.
		assertEquals(View.GONE, main.findViewById(R.id.index_top_layout).getVisibility());
		assertEquals(Teacher.getInstance().getName(), ((TextView) main.findViewById(R.id.more_user_name)).getText().toString());
		tap(main, R.id.index_bottom_school);
		assertEquals("学校管理", title(main));
		// The grid is rebuilt when the tab returns, so the test waits for it to appear again.
		Harness.waitFor("the grid again", () -> main.findViewById(R.id.index_school_gridView) != null);
	}

	@Test
	public void gridShowsTheShownModulesAndATapOpensTheModule() {
		MainFragmentActivity main = Harness.login(Harness.CLASS_TEACHER, Harness.PASSWORD);
		GridView grid = (GridView) main.findViewById(R.id.index_school_gridView);
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			names.append(((MyFunctions) grid.getAdapter().getItem(i)).getName()).append(' ');
		}
		// The exact names and their order for CLASS_TEACHER. The string ends with a space because
		// one is appended after every name.
		assertEquals("学校通知 学生考勤 学生就寝 请假学生 留言 上课考勤 留宿考勤 午休考勤 德育管理 ", names.toString());
		// Tapping the image of row 1, 学生考勤, must start KqXsActivity.
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.index_gridview_img).performClick();
		assertEquals("net.syreno.school.KqXsActivity", Harness.nextStarted(main).getComponent().getClassName());
	}

	@Test
	public void syncsTheSchoolsDivisionsAndDormitoriesAfterStart() {
		MainFragmentActivity main = Harness.login(Harness.LEADER, Harness.PASSWORD);
		// waitForSync advances the looper 3 s and waits for both sync timestamps. Only then are
		// the Studentclass and HostelRoom tables expected to hold rows.
		Harness.waitForSync(main);
		IndexSQLiteServer db = new IndexSQLiteServer(main).openDataBase();
		assertTrue(db.db.rawQuery("SELECT id FROM Studentclass", null).getCount() > 0);
		assertTrue(db.db.rawQuery("SELECT id FROM HostelRoom", null).getCount() > 0);
		db.closeDataBase();
	}

	@Test
	public void opensTheLoginScreenOnceWhenNoTeacherIsLoaded() {
		// Clears the static field named teacher in the first nested class that Teacher declares,
		// by reflection, before the screen is built.
		ReflectionHelpers.setStaticField(Teacher.class.getDeclaredClasses()[0], "teacher", null);
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		Intent it = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), it.getComponent().getClassName());
		// The second call returning null shows the login screen was started exactly once.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	private static void tap(MainFragmentActivity main, int id) {
		main.findViewById(id).performClick();
		Harness.idle();
	}

	private static String title(MainFragmentActivity main) {
		return ((TextView) main.findViewById(R.id.index_top_menu_name)).getText().toString();
	}

	private static View frame(MainFragmentActivity main) {
		// Child 0 of index_frameLayout is the content view of the current tab.
		return ((ViewGroup) main.findViewById(R.id.index_frameLayout)).getChildAt(0);
	}
}

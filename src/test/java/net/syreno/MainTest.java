package net.syreno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.syreno.leader.R;
import net.syreno.login.LoginActivity;
import net.syreno.orm.Teacher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** J9: the main screen's four tabs; the main screen opened with no teacher loaded. */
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
		assertEquals("正在努力开发中，敬请期待...", ((TextView) frame(main)).getText().toString());
		tap(main, R.id.index_bottom_contact);
		assertEquals("通讯录", title(main));
		assertEquals(View.VISIBLE, main.findViewById(R.id.index_top_setting).getVisibility());
		assertEquals("正在努力开发中，敬请期待...", ((TextView) frame(main)).getText().toString());
		tap(main, R.id.index_bottom_more);
		assertEquals(View.GONE, main.findViewById(R.id.index_top_layout).getVisibility());
		assertEquals(Teacher.getInstance().getName(), ((TextView) main.findViewById(R.id.more_user_name)).getText().toString());
		tap(main, R.id.index_bottom_school);
		assertEquals("学校管理", title(main));
		Harness.waitFor("the grid again", () -> main.findViewById(R.id.index_school_gridView) != null);
	}

	@Test
	public void opensTheLoginScreenOnceWhenNoTeacherIsLoaded() {
		ReflectionHelpers.setStaticField(Teacher.class.getDeclaredClasses()[0], "teacher", null);
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		Intent it = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), it.getComponent().getClassName());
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
		return ((ViewGroup) main.findViewById(R.id.index_frameLayout)).getChildAt(0);
	}
}

package net.syreno.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import android.widget.TextView;

import net.syreno.Harness;
import net.syreno.MainFragmentActivity;
import net.syreno.common.MyData;
import net.syreno.leader.R;
import net.syreno.orm.Teacher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	@Before
	public void setUp() {
		Harness.start();
	}

	@Test
	public void logsInFromTheLoginScreen() {
		MainFragmentActivity main = Harness.login(Harness.LEADER, Harness.PASSWORD);
		assertEquals("学校管理", ((TextView) main.findViewById(R.id.index_top_menu_name)).getText().toString());
		GridView grid = (GridView) main.findViewById(R.id.index_school_gridView);
		assertEquals(9, grid.getAdapter().getCount());
		assertEquals(Harness.LEADER, Teacher.getInstance().getPhone());
		assertTrue(MyData.subject_list != null);
	}
}

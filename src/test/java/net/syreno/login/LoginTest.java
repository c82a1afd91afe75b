/*
 * Covers login from a fresh start through Harness, including the refused cases. A successful login
 * is checked through the main screen's title and grid, the Teacher singleton, the Teacher table,
 * the MyData statics and two SharedPreferences files. A refused login is checked through the last
 * toast, a cleared password field and no started activity. waitForToast polls the toast count
 * because the login answer arrives after the tap returns.
 */
package net.syreno.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import net.syreno.Harness;
import net.syreno.MainFragmentActivity;
import net.syreno.common.MyData;
import net.syreno.leader.R;
import net.syreno.orm.Teacher;
import net.syreno.school.dygl.DYGLMainActivity;
import net.syreno.sqlite.IndexSQLiteServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Splash, login, auto-login, and the refused logins. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	@Before
	public void setUp() {
		// Every test begins from Harness.start, so each one runs from the same starting state.
		Harness.start();
	}

	@Test
	public void logsInFromTheLoginScreen() {
		MainFragmentActivity main = Harness.login(Harness.LEADER, Harness.PASSWORD);
		assertEquals("学校管理", text(main, R.id.index_top_menu_name));
		GridView grid = (GridView) main.findViewById(R.id.index_school_gridView);
		assertEquals(9, grid.getAdapter().getCount());
		Teacher teacher = Teacher.getInstance();
		assertEquals(Harness.LEADER, teacher.getPhone());
		IndexSQLiteServer db = new IndexSQLiteServer(main).openDataBase();
		// Exactly one Teacher row may exist for the logged-in phone, so storing the teacher twice
		// would fail this count.
		assertEquals(1, db.db.rawQuery("SELECT id FROM Teacher WHERE phone = ?", new String[] { Harness.LEADER }).getCount());
		db.closeDataBase();
		// The messaging connection must use the teacher's id as its user id.
		assertEquals(teacher.getId(), io.rong.standin.RongCloud.connectedUserId());
		assertEquals("3", MyData.teacherType); // 校长
		assertTrue(MyData.displayConfigMap.size() > 0);
		// The token is remembered in userRemember, while the PASSWORD key of myDataRemember stays
		// empty. The default "" makes a missing key count as empty too.
		assertTrue(main.getSharedPreferences("userRemember", 0).getString("Authorization", "").length() > 0);
		assertEquals("", main.getSharedPreferences("myDataRemember", 0).getString("PASSWORD", ""));
	}

	@Test
	public void autoLogsInWithTheRememberedLogin() {
		DYGLMainActivity dygl = Harness.openModule(Harness.login(Harness.CLASS_TEACHER, Harness.PASSWORD), "德育管理");
		assertEquals("初一1班", text(dygl, R.id.public_title)); // the default class, looked up at login
		String url = shadowOf((WebView) dygl.findViewById(R.id.id_dygl_web)).getLastLoadedUrl();
		// The URL doubles as the assertion message, so a failure prints it. G1 and C1 are the
		// grade and class of the teacher's default class.
		assertTrue(url, url.contains("&yesrId=G1&classId=C1&"));
		// Launching again fills in the remembered user name. Harness.main then goes on past the
		// login screen, and the login activity finishes.
		Activity login = Harness.launch();
		assertEquals(Harness.CLASS_TEACHER, text(login, R.id.login_username_edt));
		Harness.main(login);
		assertTrue(login.isFinishing());
	}

	@Test
	public void aRememberedLoginTheSchoolRefusesFallsBackToTheCoreLogin() {
		Harness.login(Harness.CLASS_TEACHER, Harness.PASSWORD);
		// commit writes the changed token before the next launch reads it.
		RuntimeEnvironment.getApplication().getSharedPreferences("userRemember", 0).edit()
				.putString("Authorization", "expired").commit();
		// Toasts are counted from here because the earlier login may already have shown some.
		int toasts = ShadowToast.shownToastCount();
		Activity login = Harness.launch();
		waitForToast(toasts + 1);
		assertEquals("登录失败，请检查用户名和密码！", Harness.lastToast());
		assertEquals("", text(login, R.id.login_password_edt));
	}

	@Test
	public void refusesAWrongPasswordAndAnEmptyField() {
		Activity login = Harness.launch();
		// typeAndTap fills both fields and taps login. A wrong password and an empty password both
		// show the same message and clear the password field.
		Harness.typeAndTap(login, Harness.LEADER, "wrong-password");
		waitForToast(1);
		assertEquals("登录失败，请检查用户名和密码！", Harness.lastToast());
		assertEquals("", text(login, R.id.login_password_edt));
		Harness.typeAndTap(login, Harness.LEADER, "");
		waitForToast(2);
		assertEquals("登录失败，请检查用户名和密码！", Harness.lastToast());
		// Neither refusal started another activity.
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void splashWarnsWithoutNetworkAndStillOpensTheLoginScreen() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is the no-connection case the splash checks for.
		shadowOf(cm).setActiveNetworkInfo(null);
		Activity splash = Harness.open(new Intent(RuntimeEnvironment.getApplication(), BackGroundActivity.class));
		Harness.alert("网络未连接,请确认您的网络连接后,再登录!");
		// Even after the alert, the splash still starts the next screen, and that screen must be
		// the login activity.
		assertTrue(Harness.open(Harness.nextStarted(splash)) instanceof LoginActivity);
	}

	private static void waitForToast(final int n) {
		// Waits until at least n toasts have been shown since the start, not n new ones.
		Harness.waitFor("toast " + n, () -> ShadowToast.shownToastCount() >= n);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}

/*
 * Robolectric tests drive the account flows end to end through the app's real screens using
 * Harness. Each test types into fields, taps views, and waits for the toast, dialog or started
 * Intent that the app produces from its background threads. The tests read and change StubServer's
 * data directly: the PHONE teacher's password, the release version, and AccountRoutes' sent codes
 * and WX binds. restore writes the password and the release version back after every test, so the
 * order in which tests run does not matter. The small helpers below reduce each test to a sequence
 * of screen actions.
 */
package net.syreno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import io.rong.standin.RongCloud;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import net.syreno.common.MyData;
import net.syreno.leader.R;
import net.syreno.leader.wxapi.WXEntryActivity;
import net.syreno.login.*;
import net.syreno.more.*;
import net.syreno.orm.MyFunctions;
import net.syreno.orm.Teacher;
import net.syreno.school.dygl.DYGLMainActivity;
import net.syreno.service.MQTTMessagePushService;
import net.syreno.stub.AccountRoutes;
import net.syreno.stub.StubServer;
import net.syreno.util.ShowImage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** From the start: forgotten password, change password, WeChat bind, switch class, 功能设置, 更多, update. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * This account's password is the one changed by the forgotten-password and more-tab tests.
	 */
	static final String PHONE = "13800000004";

	@Before
	public void setUp() {
		Harness.start();
	}

	@After
	public void restore() {
		// Three tests change this teacher's password. Writing Harness.PASSWORD back into its
		// StubServer record lets the next test log in with the seed password.
		StubServer.find("teachers", "phone", PHONE).addProperty("password", Harness.PASSWORD);
		// moreTabCleansTheCache… sets the release version to "1". This puts it back to "2" for the
		// tests that follow.
		release("2");
	}

	@Test
	public void resetsAForgottenPasswordWithTheSmsCode() throws Exception {
		Activity login = Harness.launch();
		login.findViewById(R.id.login_user_wjmm).performClick();
		FindPasswordActivity find = Harness.open(Harness.nextStarted(login));
		// Ten digits: the phone format check rejects the number before any code is requested.
		type(find, R.id.et_phone, "1380000000");
		tap(find, R.id.btn_get_code, "手机号码格式不正确");
		type(find, R.id.et_phone, PHONE);
		tap(find, R.id.btn_next, "验证码不能为空");
		tap(find, R.id.btn_get_code, "验证码已成功发送到手机，请查收");
		// Putting "x" in front of the code AccountRoutes recorded for PHONE produces a wrong code,
		// which exercises the server's wrong-code answer.
		type(find, R.id.et_validate_code, "x" + AccountRoutes.sentCode(PHONE));
		tap(find, R.id.btn_next, "验证码错误或已过期");
		type(find, R.id.et_validate_code, AccountRoutes.sentCode(PHONE));
		// The LOCK is taken by reflection. While it is held, the verification request cannot
		// complete, so the test sees the waiting state: the dialog is showing and btn_next is
		// disabled. Leaving the block lets the answer arrive and FindPasswordDoneActivity start.
		synchronized (ReflectionHelpers.getStaticField(StubServer.class, "LOCK")) {
			// the stand-in holds its answer: the countdown's ticks must not end the verification
			find.findViewById(R.id.btn_next).performClick();
			// Idles the main looper roughly every 50 ms for 1.5 s, about 30 passes, so the
			// countdown's ticks really run.
			for (long end = System.currentTimeMillis() + 1500; System.currentTimeMillis() < end; Thread.sleep(50)) {
				Harness.idle();
			}
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
			assertFalse(find.findViewById(R.id.btn_next).isEnabled());
		}
		FindPasswordDoneActivity done = Harness.open(Harness.nextStarted(find));
		tap(done, R.id.btn_modify, "密码不能为空");
		// The mismatch check fires before the length check. "abc" against "abd" gives the mismatch
		// toast, and a matching "abc" is then rejected for its length.
		type(done, R.id.et_new_password, "abc", R.id.et_confirm_password, "abd");
		tap(done, R.id.btn_modify, "两次输入的密码不一致");
		type(done, R.id.et_confirm_password, "abc");
		tap(done, R.id.btn_modify, "密码长度不合要求");
		type(done, R.id.et_new_password, "newpass88", R.id.et_confirm_password, "newpass88");
		// The success path submits through the title bar's right text. Its alert's positive button
		// then finishes the screen.
		done.findViewById(R.id.public_right_text).performClick();
		Harness.alert("密码修改成功，请前往登录。").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Harness.idle();
		assertTrue(done.isFinishing());
		// A full login with the new password proves the server stored it.
		Harness.login(PHONE, "newpass88");
	}

	@Test
	public void changesThePasswordFromTheMoreTab() {
		MainFragmentActivity main = more(Harness.login(PHONE, Harness.PASSWORD));
		main.findViewById(R.id.more_xgmm).performClick();
		XGMMActivity xgmm = Harness.open(Harness.nextStarted(main));
		type(xgmm, R.id.setting_old_password, "not-the-password", R.id.setting_new_password, "changed99",
				R.id.setting_new_password2, "changed99");
		// A wrong old password is rejected even though both new fields match.
		tap(xgmm, R.id.public_right_text, "原密码错误");
		type(xgmm, R.id.setting_old_password, Harness.PASSWORD);
		tap(xgmm, R.id.public_right_text, "密码修改成功,请重新登录");
		// A successful change restarts from BackGroundActivity and finishes the main screen.
		assertEquals(BackGroundActivity.class.getName(), Harness.nextStarted(xgmm).getComponent().getClassName());
		assertTrue(main.isFinishing());
		Activity login = Harness.launch();
		type(login, R.id.login_username_edt, PHONE, R.id.login_password_edt, Harness.PASSWORD);
		// The old password must now fail, and the next line shows the new one succeeding.
		tap(login, R.id.now_login, "登录失败，请检查用户名和密码！");
		Harness.typeAndTap(login, PHONE, "changed99");
		Harness.chooseAccount(0);
		Harness.main(login);
	}

	/** After a password change the next teacher to log in chats as himself, not as the teacher before. */
	@Test
	public void theNextTeacherAfterAPasswordChangeChatsAsHimself() {
		MainFragmentActivity main = more(Harness.login(PHONE, Harness.PASSWORD));
		main.findViewById(R.id.more_xgmm).performClick();
		XGMMActivity xgmm = Harness.open(Harness.nextStarted(main));
		type(xgmm, R.id.setting_old_password, Harness.PASSWORD, R.id.setting_new_password, "changed99",
				R.id.setting_new_password2, "changed99");
		tap(xgmm, R.id.public_right_text, "密码修改成功,请重新登录");
		// Waits until the password change has sent the app back to BackGroundActivity before a
		// different teacher logs in.
		Harness.nextStarted(xgmm); // back to the start
		Harness.login(Harness.CLASS_TEACHER, Harness.PASSWORD);
		String me = Teacher.getInstance().getId();
		// Polls until RongCloud's connected user id equals the id of the teacher now loaded. An IM
		// session left from the PHONE teacher would keep this from passing.
		Harness.waitFor("the IM connection as " + me, () -> me.equals(RongCloud.connectedUserId()));
	}

	@Test
	public void bindsWeChatToTheAccountAndLogsIn() {
		Activity login = Harness.launch();
		login.findViewById(R.id.login_wx).performClick();
		WXEntryActivity wx = Harness.open(Harness.nextStarted(login));
		// WXEntryActivity finishes itself and starts WxBindActivity, which is opened next.
		assertTrue(wx.isFinishing());
		WxBindActivity bind = Harness.open(Harness.nextStarted(wx));
		Harness.typeAndTap(bind, PHONE, Harness.PASSWORD);
		Harness.chooseAccount(0);
		MainFragmentActivity main = Harness.main(bind);
		// WX_BINDS is read by reflection. The bind must have recorded MyData.wx_openId against the
		// account id "A004".
		assertEquals("A004", ReflectionHelpers.<Map<String, String>>getStaticField(AccountRoutes.class, "WX_BINDS").get(MyData.wx_openId));
		assertTrue(login.isFinishing() && bind.isFinishing() && !main.isFinishing());
	}

	/** Types into fields: id, text, id, text... */
	static void type(Activity a, Object... idAndText) {
		// Arguments come in id and text pairs; for example, type(a, id1, "x", id2, "y") fills two
		// fields. An odd count fails at i + 1, and an id that is not an EditText fails the cast.
		for (int i = 0; i < idAndText.length; i += 2) {
			((EditText) a.findViewById((Integer) idAndText[i])).setText((String) idAndText[i + 1]);
		}
	}

	/** Taps the view and waits for the toast it brings. */
	static void tap(Activity a, int id, String toast) {
		// Counting toasts before the click means an earlier toast with the same text cannot
		// satisfy the wait. Only a new toast ends it, and its text is then compared.
		int n = ShadowToast.shownToastCount();
		a.findViewById(id).performClick();
		Harness.waitFor("toast " + toast, () -> ShadowToast.shownToastCount() > n);
		assertEquals(toast, Harness.lastToast());
	}

	@Test
	public void switchingTheClassChangesTheClassTheModulesUse() {
		MainFragmentActivity main = more(Harness.login(Harness.CLASS_TEACHER, Harness.PASSWORD));
		main.findViewById(R.id.more_qhbj).performClick();
		// The class chooser is the latest alert dialog. Row 1 is picked with a freshly built row
		// view, and its position and id are both 1.
		ListView list = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.mylistview_choose_class);
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		assertEquals("初一2班", text(main, R.id.more_class_name));
		school(main);
		DYGLMainActivity dygl = Harness.openModule(main, "德育管理");
		assertEquals("初一2班", text(dygl, R.id.public_title));
		// The module's web view must load a URL carrying the chosen class as the parameters
		// yesrId=G1 and classId=C2.
		assertTrue(shadowOf((WebView) dygl.findViewById(R.id.id_dygl_web)).getLastLoadedUrl().contains("&yesrId=G1&classId=C2&"));
	}

	@Test
	public void functionSettingsHideAModuleAndDefaultsRestoreIt() {
		MainFragmentActivity main = more(Harness.login(Harness.CLASS_TEACHER, Harness.PASSWORD));
		ActivityController<GNGLActivity> gngl = settings(main);
		GridView grid = (GridView) gngl.get().findViewById(R.id.index_gridView);
		// modules ends every name with a space, and split drops the empty tail. If 留言 were
		// missing, the index would be -1 and getView would fail.
		int i = Arrays.asList(modules(grid).split(" ")).indexOf("留言");
		grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
		// The settings screen is taken down through its controller, and the saved toast is then
		// expected.
		gngl.pause().stop().destroy();
		Harness.waitFor("保存成功", () -> "保存成功".equals(Harness.lastToast()));
		assertFalse(modules(school(main)).contains("留言"));

		gngl = settings(more(main));
		// Clearing the static flag first means only the defaults action setting it true can end
		// the wait below.
		GNGLActivity.isChangeSchool = false;
		gngl.get().findViewById(R.id.public_right_text).performClick();
		Harness.waitFor("the defaults", () -> GNGLActivity.isChangeSchool);
		gngl.pause().stop().destroy();
		// Each poll taps the school tab again and rebuilds the names, until the reloaded grid
		// contains 留言 again.
		Harness.waitFor("留言 again", () -> modules(school(main)).contains("留言"));
	}

	@Test
	public void moreTabCleansTheCacheShowsAboutAndVersionAndLogsOut() throws Exception {
		release("1"); // The same version as installed: no offer after start
		MainFragmentActivity main = Harness.login(Harness.LEADER, Harness.PASSWORD);
		Harness.waitForSync(main); // runs after the update check, on the same thread
		Harness.idle();
		// No update offer: the latest alert dialog has no jcgx_version view.
		assertNull(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.jcgx_version));
		more(main);
		File head = new File(ShowImage.getCacheUrl(main, ShowImage.HEAD_IMG_DIRECTORY), "a.jpg");
		head.getParentFile().mkdirs();
		// Writes 1 << 20 bytes (1,048,576), which the cache dialog shows as "(1.0M)".
		Files.write(head.toPath(), new byte[1 << 20]);
		AlertDialog d = dialog(main, R.id.more_qlhc);
		assertEquals("(1.0M)", text(d, R.id.qlhc_size_wjhc));
		// With no cache type ticked, cleaning deletes nothing.
		d.findViewById(R.id.qlhc_clean).performClick();
		assertTrue(head.exists()); // nothing ticked
		d = dialog(main, R.id.more_qlhc);
		d.findViewById(R.id.qlhc_qlwjhc).performClick();
		d.findViewById(R.id.qlhc_clean).performClick();
		assertFalse(head.exists());

		assertEquals("版本：1.0", text(dialog(main, R.id.more_gywm), R.id.aboutUs_version));
		main.findViewById(R.id.more_jcgx).performClick();
		// The manual check reports the current version rather than an offer, because the release
		// version is "1".
		Harness.waitFor("the version", () -> "掌上校园当前版本为【1.0】".equals(text(ShadowAlertDialog.getLatestAlertDialog(), R.id.jcgx_version)));

		// Confirming logout must stop MQTTMessagePushService and restart from BackGroundActivity.
		dialog(main, R.id.more_logout).findViewById(R.id.dialog_sure).performClick();
		assertEquals(MQTTMessagePushService.class.getName(),
				shadowOf(main.getApplication()).getNextStoppedService().getComponent().getClassName());
		assertEquals(BackGroundActivity.class.getName(), Harness.nextStarted(main).getComponent().getClassName());
		assertTrue(main.isFinishing());
		Activity login = Harness.launch();
		// After logout the login screen has an empty password field and does not move on to
		// another screen by itself.
		assertEquals("", text(login, R.id.login_password_edt));
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void offersANewerVersionAfterStart() {
		MainFragmentActivity main = Harness.login(Harness.LEADER, Harness.PASSWORD);
		// This test does not set the release version, so it depends on the server's value
		// differing from the installed one, and waits for the offer text.
		Harness.waitFor("the offer", () -> "掌上校园有新版本【1.1】是否更新？".equals(text(ShadowAlertDialog.getLatestAlertDialog(), R.id.jcgx_version)));
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("大小：8.5M", text(offer, R.id.jcgx_size));
		offer.findViewById(R.id.jcgx_update).performClick();
		Intent install = Harness.nextStarted(main);
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install Intent's data path must point to a non-empty downloaded file.
		assertTrue(new File(install.getData().getPath()).length() > 0);
	}

	static void release(String version) {
		// Writes the version field of the release object in StubServer's seed data.
		StubServer.seed().getAsJsonObject("release").addProperty("version", version);
	}

	static MainFragmentActivity more(MainFragmentActivity main) {
		main.findViewById(R.id.index_bottom_more).performClick();
		Harness.idle();
		return main;
	}

	/** Taps the 学校管理 tab and returns its grid once loaded. */
	static GridView school(MainFragmentActivity main) {
		main.findViewById(R.id.index_bottom_school).performClick();
		// The one-element array lets the lambda hand back the grid it found.
		GridView[] g = new GridView[1];
		Harness.waitFor("the grid", () -> (g[0] = (GridView) main.findViewById(R.id.index_school_gridView)) != null
				&& g[0].getAdapter().getCount() > 0);
		return g[0];
	}

	static String modules(GridView g) {
		// Each name is followed by a space, e.g. "学校通知 学生考勤 ", and callers match on that.
		String names = "";
		for (int i = 0; i < g.getAdapter().getCount(); i++) {
			names += ((MyFunctions) g.getAdapter().getItem(i)).getName() + " ";
		}
		return names;
	}

	static ActivityController<GNGLActivity> settings(MainFragmentActivity main) {
		main.findViewById(R.id.more_gngl).performClick();
		// The screen is built from the Intent that main started, under a controller so the test
		// can pause, stop and destroy it itself.
		ActivityController<GNGLActivity> c = Robolectric.buildActivity(GNGLActivity.class, Harness.nextStarted(main)).setup();
		Harness.waitFor("the modules", () -> ((GridView) c.get().findViewById(R.id.index_gridView)).getCount() > 0);
		return c;
	}

	static AlertDialog dialog(Activity a, int id) {
		a.findViewById(id).performClick();
		// Returns whichever alert dialog was shown last, which is assumed to be the one the click
		// opened.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String text(AlertDialog d, int id) {
		// Returns null when the dialog or the view is absent instead of throwing, so waitFor
		// conditions can poll before the dialog appears.
		View v = d == null ? null : d.findViewById(id);
		return v == null ? null : ((TextView) v).getText().toString();
	}
}

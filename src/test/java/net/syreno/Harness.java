package net.syreno;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import net.syreno.common.MyData;
import net.syreno.dataManager.LoginDataManager;
import net.syreno.leader.R;
import net.syreno.login.BackGroundActivity;
import net.syreno.orm.MyFunctions;
import net.syreno.stub.StubServer;
import net.syreno.util.QwyUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Test helpers (not a test): start the backend stand-in, start the app from its launcher, log in through the real
 * screens, open a module from the 学校管理 grid. The app's requests run on its own background threads, so each step
 * idles the main looper until what it waits for has happened (see {@link #waitFor}).
 */
public final class Harness {
	public static final String LEADER = "13800000001", CLASS_TEACHER = "13800000002", PASSWORD = "12345678";
	public static final long TIMEOUT = 15000;

	private Harness() {
	}

	/**
	 * Starts the backend stand-in (once per JVM) and installs the app as a phone would: grants its permissions.
	 * Each test is a fresh start of the app, but Robolectric keeps static fields between tests: the IM connection,
	 * which the app makes once per process, and the session data in MyData are dropped here.
	 */
	public static void start() {
		StubServer.start();
		Application app = RuntimeEnvironment.getApplication();
		LoginDataManager.rong = null;
		MyData.clearData(app, true);
		try {
			PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
			if (info.requestedPermissions != null) {
				shadowOf(app).grantPermissions(info.requestedPermissions);
			}
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs what is due on the main looper. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until cond holds; fails after TIMEOUT ms. */
	public static void waitFor(String what, Callable<Boolean> cond) {
		long end = System.currentTimeMillis() + TIMEOUT;
		try {
			while (true) {
				idle();
				if (Boolean.TRUE.equals(cond.call())) {
					return;
				}
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out waiting for " + what);
				}
				Thread.sleep(20);
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new AssertionError("while waiting for " + what, e);
		}
	}

	/** Waits until activity a has started another activity and returns that Intent. */
	public static Intent nextStarted(final Activity a) {
		final Intent[] it = new Intent[1];
		waitFor("an activity started by " + a.getClass().getSimpleName(), new Callable<Boolean>() {
			public Boolean call() {
				it[0] = shadowOf(a).getNextStartedActivity();
				return it[0] != null;
			}
		});
		return it[0];
	}

	/** Creates, starts and resumes the activity the intent names (as the system would on startActivity). */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Intent it) {
		try {
			Class<T> c = (Class<T>) Class.forName(it.getComponent().getClassName());
			T a = Robolectric.buildActivity(c, it).setup().get();
			idle();
			return a;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Starts the launcher activity (the splash) and returns the login screen it hands over to. */
	public static Activity launch() {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), BackGroundActivity.class.getName());
		Activity splash = open(main);
		return open(nextStarted(splash));
	}

	/** Logs in to the school server (as the account's school login does) with the seed password; returns the answer. */
	public static Map<String, Object> schoolLogin(String userid) {
		StubServer.start();
		MyData.HTTP = "http://127.0.0.1:18080";
		MyData.AUTHORIZATION = null;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userid", userid);
		params.put("password", PASSWORD);
		return QwyUtil.accessIntentByPost(MyData.U_SCHOOL_LOGIN(), params);
	}

	/** Types phone and password into the login screen and taps 立即登录. */
	public static void typeAndTap(Activity login, String phone, String password) {
		((EditText) login.findViewById(R.id.login_username_edt)).setText(phone);
		((EditText) login.findViewById(R.id.login_password_edt)).setText(password);
		login.findViewById(R.id.now_login).performClick();
	}

	/** Waits for the account chooser and picks its row i. */
	public static void chooseAccount(int i) {
		waitFor("the account chooser", new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				return d != null && d.isShowing() && d.findViewById(R.id.mylistview) != null;
			}
		});
		ListView list = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.mylistview);
		View row = list.getAdapter().getView(i, null, list);
		list.performItemClick(row, i, i);
	}

	/** From the launcher: types, taps, chooses the first account, and returns the main screen with its grid loaded. */
	public static MainFragmentActivity login(String phone, String password) {
		Activity login = launch();
		typeAndTap(login, phone, password);
		chooseAccount(0);
		return main(login);
	}

	/** Opens the main screen the login screen starts, and waits for its module grid. */
	public static MainFragmentActivity main(Activity login) {
		final MainFragmentActivity main = open(nextStarted(login));
		waitFor("the module grid", new Callable<Boolean>() {
			public Boolean call() {
				GridView g = (GridView) main.findViewById(R.id.index_school_gridView);
				return g != null && g.getAdapter() != null && g.getAdapter().getCount() > 0;
			}
		});
		return main;
	}

	/**
	 * Lets the main screen's background sync run (it starts 3 s after the screen, on the app's clock) and waits
	 * until divisions/grades/classes and dormitories are stored.
	 */
	public static void waitForSync(final MainFragmentActivity main) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		waitFor("the background sync", new Callable<Boolean>() {
			public Boolean call() {
				return main.getSharedPreferences("updateDivisionGradeClassListTime", 0).getAll().size() > 0
						&& main.getSharedPreferences("updateHostelInfoListTime", 0).getAll().size() > 0;
			}
		});
	}

	/** Taps the module's icon in the 学校管理 grid and returns the activity it starts. */
	public static <T extends Activity> T openModule(MainFragmentActivity main, String name) {
		GridView grid = (GridView) main.findViewById(R.id.index_school_gridView);
		ListAdapter adapter = grid.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (name.equals(((MyFunctions) adapter.getItem(i)).getName())) {
				adapter.getView(i, null, grid).findViewById(R.id.index_gridview_img).performClick();
				return open(nextStarted(main));
			}
		}
		throw new AssertionError("no module " + name + " in the grid");
	}

	/** The text of the latest toast, or null. */
	public static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Waits for a showing alert with this message, looked up among all shown dialogs: a progress dialog (an
	 * AlertDialog too) or a late dialog of an earlier test's main screen may be the latest one.
	 */
	public static AlertDialog alert(final String message) {
		final AlertDialog[] found = new AlertDialog[1];
		waitFor(message, new Callable<Boolean>() {
			public Boolean call() {
				for (Dialog d : ShadowDialog.getShownDialogs()) {
					if (d instanceof AlertDialog && d.isShowing()
							&& message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) {
						found[0] = (AlertDialog) d;
					}
				}
				return found[0] != null;
			}
		});
		return found[0];
	}
}

package net.syreno.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.HandlerThread;
import android.os.Vibrator;
import android.view.View;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import java.net.Socket;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;
import java.util.UUID;
import java.util.stream.Collectors;

import net.syreno.Harness;
import net.syreno.MainFragmentActivity;
import net.syreno.common.MyData;
import net.syreno.leader.R;
import net.syreno.sqlite.IndexSQLiteServer;
import net.syreno.stub.AccountRoutes;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Push messages, published as the backend would to the broker config.properties names (started if not running).
 * A test's first message is retained, to reach the service whenever its 10-s schedule subscribes; cleared after.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	static final String BROKER = ResourceBundle.getBundle("config").getString("mqttHost");
	List<String> retained = new ArrayList<String>();
	ServiceController<MQTTMessagePushService> service;

	@Before
	public void setUp() throws Exception {
		Harness.start();
		URI u = URI.create(BROKER);
		for (int i = 0; i < 100; i++) {
			try (Socket s = new Socket(u.getHost(), u.getPort())) {
				return;
			} catch (java.io.IOException e) {
				if (i == 0) {
					new ProcessBuilder("mosquitto", "-p", "" + u.getPort(), "-d").inheritIO().start().waitFor();
				}
				Thread.sleep(100);
			}
		}
	}

	@After
	public void tearDown() throws Exception {
		if (service != null) {
			service.destroy();
			// the service never quits its HandlerThread; a looper left running unsettles later tests' looper resets
			((HandlerThread) ReflectionHelpers.getField(service.get(), "handlerThread")).quit();
		}
		for (String topic : retained) {
			publish(topic, null);
		}
	}

	/** Logs in, then starts the push service the main screen asked for, as the system would. */
	MainFragmentActivity login(String phone) {
		MainFragmentActivity main = Harness.login(phone, Harness.PASSWORD);
		Intent it = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		service = Robolectric.buildService(MQTTMessagePushService.class, it).create().startCommand(0, 1);
		return main;
	}

	/** Publishes json URL-encoded; retained if it starts with "!"; null clears. */
	void publish(String topic, String json) throws Exception {
		MqttClient c = new MqttClient(BROKER, "backend-" + UUID.randomUUID(), new MemoryPersistence());
		c.connect();
		boolean keep = json == null || json.startsWith("!");
		if (json != null && keep) {
			json = json.substring(1);
			retained.add(topic);
		}
		c.publish(topic, json == null ? new byte[0] : URLEncoder.encode(json, "UTF-8").getBytes("UTF-8"), 1, keep);
		c.disconnect();
		c.close();
	}

	/** One item of a push: type (broadcast), subType, id, isBack, outline, outId. */
	static String item(String... v) {
		return String.format("{'type':'%s','subData':[{'subType':'%2$s','id':'%3$s','isBack':'%4$s','outline':'%5$s',"
				+ "'outId':'%6$s','stuMessageId':'M%3$s'}]}", (Object[]) v).replace('\'', '"');
	}

	static String push(String... v) {
		return "[" + item(v) + "]";
	}

	List<Notification> notifications(String text) {
		return shadowOf((NotificationManager) service.get().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()
				.stream().filter(x -> text.equals(x.extras.getString(Notification.EXTRA_TEXT))).collect(Collectors.toList());
	}

	/** Waits for the one notification with this text and title; returns the Intent it opens. */
	Intent notification(String title, String text) {
		Harness.waitFor("notification " + text, () -> notifications(text).size() == 1);
		Notification n = notifications(text).get(0);
		assertEquals(title, n.extras.getString(Notification.EXTRA_TITLE));
		return n.contentIntent == null ? null : shadowOf(n.contentIntent).getSavedIntent();
	}

	/** Waits until the NoticeMsg rows with this text are rows ("title|note"). */
	static void rows(String text, String... rows) {
		Harness.waitFor("NoticeMsg " + text, () -> {
			IndexSQLiteServer db = new IndexSQLiteServer(RuntimeEnvironment.getApplication()).openDataBase();
			List<String> found = new ArrayList<String>();
			try (Cursor c = db.db.rawQuery("SELECT title||'|'||note FROM NoticeMsg WHERE conmont = ?", new String[] { text })) {
				while (c.moveToNext())
					found.add(c.getString(0));
			}
			db.closeDataBase();
			return Arrays.asList(rows).equals(found);
		});
	}

	@Test
	public void aPushAfterLoginIsNotifiedStoredDottedAndAcknowledged() throws Exception {
		MainFragmentActivity main = login(Harness.LEADER);
		String id = "Q" + System.nanoTime(), outline = "请假 " + id;
		publish(Harness.LEADER, "!" + push("QjxsActivity", "请假通知", id, "1", outline, "L01"));
		Intent target = notification("请假通知", outline);
		assertEquals("net.syreno.school.QjxsDetailActivity", target.getComponent().getClassName());
		assertEquals("L01", target.getStringExtra("stuLeaveId"));
		Harness.waitFor("the red dot", () -> main.findViewById(R.id.index_bottom_message_wd).getVisibility() == View.VISIBLE);
		rows(outline, "请假通知|L01");
		Harness.waitFor("the acknowledgement", () -> AccountRoutes.acknowledged("T001", "QjxsActivity", id));
	}

	@Test
	public void eachKindOfNoticeHasItsTarget() throws Exception {
		MainFragmentActivity main = login(Harness.LEADER);
		String n = "" + System.nanoTime();
		// two leaves and two students: each notification opens its own
		String[][] k = { { "请假通知", "stuLeaveId", "L01", "L02" }, { "德育通知", "stuNo", "S01", "S02" } };
		for (int i = 0; i < 4; i++) {
			publish(Harness.LEADER, (i == 0 ? "!" : "") + push("x", k[i % 2][0], i + n, "0", i + " " + n, k[i % 2][2 + i / 2]));
			notification(k[i % 2][0], i + " " + n);
		}
		for (int i = 0; i < 4; i++) {
			assertEquals(k[i % 2][2 + i / 2], notification(k[i % 2][0], i + " " + n).getStringExtra(k[i % 2][1]));
		}
		Intent moral = notification("德育通知", "1 " + n);
		assertEquals("net.syreno.school.dygl.DYGLMainActivity", moral.getComponent().getClassName());
		assertEquals("tuisong", moral.getStringExtra("enterType"));
		rows("1 " + n, "德育通知|S01");
		publish(Harness.LEADER, push("BJGGActivity", "学校通知", "B" + n, "0", "学校 " + n, ""));
		assertNull(notification("学校通知", "学校 " + n));
		rows("学校 " + n, "学校通知|");
		// another kind while the app is in front: only a vibration
		Vibrator vib = (Vibrator) service.get().getSystemService(Context.VIBRATOR_SERVICE);
		publish(Harness.LEADER, push("xtl", "系统消息", "X" + n, "0", "维护 " + n, ""));
		Harness.waitFor("the vibration", () -> Arrays.equals(new long[] { 100, 500, 100, 500 }, shadowOf(vib).getPattern()));
		assertTrue(notifications("维护 " + n).isEmpty());
		// in the background its notification opens the main screen
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
		InstrumentationRegistry.getInstrumentation().callActivityOnStop(main);
		publish(Harness.LEADER, push("xtl", "系统消息", "Y" + n, "0", "升级 " + n, ""));
		assertEquals(MainFragmentActivity.class.getName(), notification("系统消息", "升级 " + n).getComponent().getClassName());
	}

	@Test
	public void aGradeLeaderGetsTheGradeTopicsUntilTheClassIsSwitched() throws Exception {
		MainFragmentActivity main = login("13800000003");
		topics("[1001@TEL, 1001@TEL@G1, 1001@TEL@GradeLeader@G1, 13800000003]");
		String n = "" + System.nanoTime();
		publish("1001@TEL@GradeLeader@G1", "!" + push("BJGGActivity", "学校通知", "G" + n, "0", "年级 " + n, ""));
		notification("学校通知", "年级 " + n);
		// 更多 → 切换班级: the class the grade leader teaches as class teacher (type 1)
		main.findViewById(R.id.index_bottom_more).performClick();
		Harness.idle();
		main.findViewById(R.id.more_qhbj).performClick();
		ListView list = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.mylistview_choose_class);
		int c = 0;
		while (!"1".equals(MyData.subject_list.get(c).getType()))
			c++;
		list.performItemClick(list.getAdapter().getView(c, null, list), c, c);
		topics("[1001@TEL, 13800000003]");
		publish("1001@TEL@GradeLeader@G1", push("BJGGActivity", "学校通知", "H" + n, "0", "年级2 " + n, ""));
		publish("13800000003", "!" + push("BJGGActivity", "学校通知", "C" + n, "0", "班级 " + n, ""));
		notification("学校通知", "班级 " + n);
		assertTrue(notifications("年级2 " + n).isEmpty());
	}

	/** Waits until the service subscribes to these topics (it logs them under "zwq" just before). */
	void topics(String list) {
		Harness.waitFor("the subscription to " + list, () -> {
			List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("zwq");
			return logs.size() > 0 && list.equals(logs.get(logs.size() - 1).msg);
		});
	}

	@Test
	public void refusedAcknowledgementsAreSentAgain() throws Exception {
		login(Harness.LEADER);
		long started = System.currentTimeMillis();
		String ok = "K" + System.nanoTime(), bad = "E" + ok;
		// the stand-in refuses an item without a type
		publish(Harness.LEADER, "![" + item("QjxsActivity", "请假通知", ok, "1", "请假 " + ok, "L01") + ","
				+ item("", "考勤通知", bad, "1", "考勤 " + bad, "S01") + "]");
		acks(ok, "QjxsActivity", 1);
		acks(bad, "", 1);
		// the service's own schedule sends the refused one again 15 s after it started; not the accepted one
		Thread.sleep(Math.max(0, started + 15000 - System.currentTimeMillis()));
		acks(bad, "", 2);
		assertEquals(1, AccountRoutes.acknowledgements("T001", "QjxsActivity", ok));
	}

	static void acks(String id, String type, int n) {
		Harness.waitFor(n + " acknowledgements of " + id, () -> AccountRoutes.acknowledgements("T001", type, id) == n);
	}
}

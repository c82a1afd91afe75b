/*
 * Exercises the 学校通知 list and publish screens, and provides static helpers that
 * SchoolNoticeReceiversTest reuses. openNotices starts the harness, logs in as the leader, waits
 * for the sync and for the first five notices. The list test loads more rows, opens a picture, and
 * pulls to refresh twice: once with nothing new, once after another notice is added through
 * SchoolNoticeDataManager. The publish test checks that nothing is sent before receivers are
 * chosen. It then picks pictures from the media store, chooses receivers, sets SMS and checks the
 * notice StubServer stored and the reloaded list.
 */
package net.syreno.xxtz;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.database.Cursor;
import android.os.*;
import android.provider.MediaStore.Images.Media;
import android.view.MotionEvent;
import android.view.View;
import android.widget.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.Collections;

import javax.imageio.ImageIO;

import net.syreno.Harness;
import net.syreno.MainFragmentActivity;
import net.syreno.common.MyData;
import net.syreno.dataManager.SchoolNoticeDataManager;
import net.syreno.leader.R;
import net.syreno.orm.SchoolNotice;
import net.syreno.stub.StubServer;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 学校通知: the list and publishing. */
@RunWith(RobolectricTestRunner.class)
public class SchoolNoticeTest {
	static SchoolNoticeActivity openNotices() {
		Harness.start();
		MainFragmentActivity main = Harness.login(Harness.LEADER, Harness.PASSWORD);
		Harness.waitForSync(main); // the divisions the receivers are chosen from
		SchoolNoticeActivity a = Harness.openModule(main, "学校通知");
		waitRows(a, 5);
		return a;
	}

	static void waitRows(SchoolNoticeActivity a, int n) {
		// The adapter has two extra rows, a header first and 加载更多 last, so n notices means a count
		// of n + 2.
		Harness.waitFor(n + " notices", () -> a.listView.getAdapter().getCount() - 2 == n);
	}

	static SchoolNotice row(SchoolNoticeActivity a, int i) {
		// Skips the header row.
		return (SchoolNotice) a.listView.getAdapter().getItem(i + 1);
	}

	/**
	 * A 1000-pixel downward drag at x = 10, down, move and up sharing one timestamp, which
	 * triggers pull-to-refresh.
	 */
	static void pull(ListView list) {
		long t = SystemClock.uptimeMillis();
		for (int e : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP }) {
			list.onTouchEvent(MotionEvent.obtain(t, t, e, 10, e == MotionEvent.ACTION_DOWN ? 0 : 1000, 0));
		}
	}

	static void assertPicture(String url) throws Exception {
		// The picture URL must be served with a JPEG content type.
		assertEquals("image/jpeg", new URL(url).openConnection().getContentType());
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Clicks the view, then opens whatever activity that click started, cast to the caller's
	 * expected type.
	 */
	static <T extends Activity> T opened(Activity from, int id) {
		from.findViewById(id).performClick();
		return Harness.open(Harness.nextStarted(from));
	}

	/** From's result, handed back as the system does: a copy. */
	static void result(Activity to, Activity from) {
		// Writing the result Intent to a Parcel and reading it back gives the receiver a copy, so
		// neither side sees the other's later changes; the position is rewound before reading.
		Parcel p = Parcel.obtain();
		shadowOf(from).getResultIntent().writeToParcel(p, 0);
		p.setDataPosition(0);
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), Intent.CREATOR.createFromParcel(p));
	}

	static void tick(ListView list, int i) {
		// Builds a fresh row view for position i, clicks its checkbox, then runs the work it
		// posted.
		list.getAdapter().getView(i, null, list).findViewById(R.id.id_receiver_checkbox).performClick();
		Harness.idle();
	}

	@Test
	public void listsNoticesWithRefreshMoreAndPictures() throws Exception {
		SchoolNoticeActivity a = openNotices();
		int all = StubServer.list("notices").size();
		ListAdapter ad = a.listView.getAdapter();
		ad.getView(ad.getCount() - 1, null, a.listView).performClick(); // 加载更多
		waitRows(a, all);

		int n6 = 0;
		while (!"午休纪律".equals(row(a, n6).getTitle())) {
			n6++;
		}
		// View positions include the header, hence n6 + 1.
		GridView grid = (GridView) ad.getView(n6 + 1, null, a.listView).findViewById(R.id.bjgg_gridview_img);
		assertEquals(MyData.bjggImg + "centre/N6_2.jpg", grid.getAdapter().getItem(1));
		assertPicture((String) grid.getAdapter().getItem(1));
		grid.performItemClick(null, 1, 1);
		// 2/2 shows the full view opened on the second of the two pictures.
		assertEquals("2/2", text(Harness.open(Harness.nextStarted(a)), R.id.image_pager_indicator)); // full view

		pull(a.listView);
		Harness.waitFor("the refresh", () -> "当前已是最新数据。".equals(Harness.lastToast()));
		// The second pull comes more than MyData.urlTime after the first.
		Thread.sleep(MyData.urlTime + 100); // published meanwhile by someone else
		assertEquals("ok", SchoolNoticeDataManager.addXXTZ(MyData.SCHOOL_CODE, "0", "other", "新通知", "内容", "0", "T003", "0", "", null, null,
				null, null, null, null, null, Collections.singletonMap("老师#D1#学部", "D1"), null, null).get("end"));
		pull(a.listView);
		waitRows(a, all + 1);
		assertEquals("新通知", row(a, 0).getTitle());

		// A broadcast with the BJGGActivity action, the one push messages for school notices use,
		// must show the refresh tip on the list.
		a.sendBroadcast(new Intent("BJGGActivity"));
		Harness.idle();
		assertEquals(View.VISIBLE, a.findViewById(R.id.index_refresh_tip).getVisibility());
	}

	@Test
	public void publishesWithPicturesOnlyOnceReceiversAreChosen() throws Exception {
		SchoolNoticeActivity list = openNotices();
		int before = StubServer.list("notices").size();
		SchoolNoticePublish p = opened(list, R.id.public_right_img);
		((EditText) p.findViewById(R.id.bjgg_fb_title)).setText("春游通知");
		((EditText) p.findViewById(R.id.bjgg_fb_details)).setText("周五春游，八点在校门集合。");
		// Publishing before any receiver is chosen; the wait and idle leave time for any send
		// before the count is checked.
		p.findViewById(R.id.public_right_text).performClick();
		Thread.sleep(500);
		Harness.idle();
		assertEquals(before, StubServer.list("notices").size()); // no receivers yet: nothing sent

		// Inserts three blank 800×600 JPEGs into the media store, each written to the file path
		// the store reports.
		for (int i = 0; i < 3; i++) { // the phone's pictures
			ContentValues v = new ContentValues();
			v.put(Media.DISPLAY_NAME, "p" + i + ".jpg");
			v.put(Media.RELATIVE_PATH, "DCIM/");
			Cursor c = p.getContentResolver().query(p.getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, v), null, null, null, null);
			c.moveToFirst();
			File f = new File(c.getString(c.getColumnIndex(Media.DATA)));
			f.getParentFile().mkdirs();
			ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "jpg", f);
		}
		GridView grid = (GridView) p.findViewById(R.id.bjgg_fb_img);
		grid.performItemClick(null, 0, 0);
		Activity sel = Harness.open(Harness.nextStarted(p));
		GridView pictures = (GridView) sel.findViewById(R.id.multi_image_grid);
		// Picks two pictures; after the result the publish grid counts 3 items, and the stored
		// notice carries 2 pictures.
		pictures.performItemClick(null, 1, 1);
		pictures.performItemClick(null, 3, 3);
		sel.findViewById(R.id.public_right_text).performClick();
		result(p, sel);
		assertEquals(3, grid.getCount());

		Activity c = opened(p, R.id.layout_choose_receivers);
		tick((ListView) c.findViewById(R.id.id_receiver_type_listview), 1); // 所有老师可见
		c.findViewById(R.id.id_complete).performClick();
		result(p, c);
		assertEquals("已选择2人", text(p, R.id.bjgg_fb_xzr));
		((CheckBox) p.findViewById(R.id.cb_bjgg_sms_remind)).setChecked(true);
		p.findViewById(R.id.public_right_text).performClick();
		Harness.waitFor("the publish", () -> p.isFinishing() && "发布成功".equals(Harness.lastToast()));
		// The new notice is appended at index before, with SMS on because of the ticked checkbox.
		assertEquals("1", StubServer.list("notices").get(before).getAsJsonObject().get("ifSendSms").getAsString());

		// Restarting the list reloads it, now with the new notice at the top.
		InstrumentationRegistry.getInstrumentation().callActivityOnRestart(list); // back on the list
		InstrumentationRegistry.getInstrumentation().callActivityOnStart(list);
		waitRows(list, 6);
		assertEquals("春游通知", row(list, 0).getTitle());
		String[] pics = row(list, 0).getImages().split(",");
		assertEquals(2, pics.length);
		assertPicture(MyData.bjggImg + "centre/" + pics[1]);
	}
}

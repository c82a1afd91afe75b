package net.syreno.xxtz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import javax.imageio.ImageIO;

import net.syreno.Harness;
import net.syreno.common.MyData;
import net.syreno.dataManager.SchoolNoticeDataManager;
import net.syreno.image.ImagePagerActivity;
import net.syreno.leader.R;
import net.syreno.multiimageselector.MultiImageSelectorActivity;
import net.syreno.orm.SchoolNotice;
import net.syreno.overwrite.DynamicListView;
import net.syreno.sqlite.IndexSQLiteServer;
import net.syreno.stub.StubServer;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 学校通知: the list (J37), publishing (J38), choosing receivers (J39). */
@RunWith(RobolectricTestRunner.class)
public class SchoolNoticeTest {
	@Before
	public void setUp() {
		Harness.start();
	}

	static SchoolNoticeActivity openNotices() {
		SchoolNoticeActivity a = Harness.openModule(Harness.login(Harness.LEADER, Harness.PASSWORD), "学校通知");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4)); // the main screen syncs the divisions after 3 s
		Harness.waitFor("the divisions", () -> {
			IndexSQLiteServer db = new IndexSQLiteServer(a).openDataBase();
			int n = db.getSchoolCodeList(MyData.SCHOOL_CODE).size();
			db.closeDataBase();
			return n == StubServer.list("divisions").size();
		});
		waitRows(a, 5);
		return a;
	}

	static void waitRows(SchoolNoticeActivity a, int n) {
		Harness.waitFor(n + " notices", () -> a.listView.getAdapter().getCount() - 2 == n);
	}

	static SchoolNotice row(SchoolNoticeActivity a, int i) {
		return (SchoolNotice) a.listView.getAdapter().getItem(i + 1);
	}

	static void pull(DynamicListView list) {
		long t = SystemClock.uptimeMillis();
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_MOVE, 1000 }, { MotionEvent.ACTION_UP, 1000 } }) {
			list.onTouchEvent(MotionEvent.obtain(t, t, e[0], 10, e[1], 0));
		}
	}

	static void assertPicture(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, c.getResponseCode());
		assertEquals("image/jpeg", c.getContentType());
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static <T extends Activity> T opened(Activity from, int id) {
		from.findViewById(id).performClick();
		return Harness.open(Harness.nextStarted(from));
	}

	/** Hands from's result to the activity that asked for it, as the system does: as a copy. */
	static void result(Activity to, Activity from) {
		Intent asked = shadowOf(to).getNextStartedActivityForResult().intent;
		Parcel p = Parcel.obtain();
		shadowOf(from).getResultIntent().writeToParcel(p, 0);
		p.setDataPosition(0);
		shadowOf(to).receiveResult(asked, shadowOf(from).getResultCode(), Intent.CREATOR.createFromParcel(p));
		p.recycle();
	}

	static void tick(ListView list, int i) {
		list.getAdapter().getView(i, null, list).findViewById(R.id.id_receiver_checkbox).performClick();
		Harness.idle();
	}

	@Test
	public void listsNoticesWithRefreshMoreAndPictures() throws Exception {
		SchoolNoticeActivity a = openNotices();
		int all = StubServer.list("notices").size();
		for (int i = 1; i < 5; i++) {
			assertTrue(row(a, i - 1).getInsertTime().after(row(a, i).getInsertTime()));
		}
		ListAdapter ad = a.listView.getAdapter();
		ad.getView(ad.getCount() - 1, null, a.listView).performClick(); // 加载更多
		waitRows(a, all);

		int n6 = 0;
		while (!"午休纪律".equals(row(a, n6).getTitle())) {
			n6++;
		}
		GridView grid = (GridView) ad.getView(n6 + 1, null, a.listView).findViewById(R.id.bjgg_gridview_img);
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals(MyData.bjggImg + "centre/N6_2.jpg", grid.getAdapter().getItem(1));
		assertPicture((String) grid.getAdapter().getItem(1));
		grid.performItemClick(null, 1, 1);
		Intent pager = Harness.nextStarted(a);
		assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
		assertEquals(1, pager.getIntExtra("image_index", -1));

		pull(a.listView);
		Harness.waitFor("the refresh", () -> "当前已是最新数据。".equals(Harness.lastToast()));
		Thread.sleep(MyData.urlTime + 100);
		HashMap<String, String> d1 = new HashMap<String, String>(Collections.singletonMap("老师#D1#学部", "D1"));
		assertEquals("ok", SchoolNoticeDataManager.addXXTZ(MyData.SCHOOL_CODE, "0", "other", "新通知", "内容", "0", "T003", "0", "",
				null, null, null, null, null, null, null, d1, null, null).get("end"));
		pull(a.listView);
		waitRows(a, all + 1);
		assertEquals("新通知", row(a, 0).getTitle());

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
		assertEquals("13/300", text(p, R.id.bjgg_fb_details_shu));
		p.findViewById(R.id.public_right_text).performClick();
		Thread.sleep(500);
		Harness.idle();
		assertEquals(before, StubServer.list("notices").size());

		for (int i = 0; i < 3; i++) { // the phone's pictures
			ContentValues v = new ContentValues();
			v.put(MediaStore.Images.Media.DISPLAY_NAME, "p" + i + ".jpg");
			v.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/");
			v.put(MediaStore.Images.Media.DATE_ADDED, 100 - i);
			Uri uri = p.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
			Cursor c = p.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			c.moveToFirst();
			File f = new File(c.getString(0));
			c.close();
			f.getParentFile().mkdirs();
			ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "jpg", f);
		}
		GridView grid = (GridView) p.findViewById(R.id.bjgg_fb_img);
		grid.performItemClick(null, 0, 0);
		MultiImageSelectorActivity sel = Harness.open(Harness.nextStarted(p));
		GridView all = (GridView) sel.findViewById(R.id.multi_image_grid);
		all.performItemClick(null, 1, 1);
		all.performItemClick(null, 3, 3);
		assertEquals("完成(2/9)", text(sel, R.id.public_right_text));
		sel.findViewById(R.id.public_right_text).performClick();
		result(p, sel);
		assertEquals(3, grid.getCount());

		SchoolNoticeChooseReceiversActivity c = opened(p, R.id.layout_choose_receivers);
		tick((ListView) c.findViewById(R.id.id_receiver_type_listview), 1); // 所有老师可见
		c.findViewById(R.id.id_complete).performClick();
		result(p, c);
		assertEquals("已选择2人", text(p, R.id.bjgg_fb_xzr));
		((CheckBox) p.findViewById(R.id.cb_bjgg_sms_remind)).setChecked(true);
		p.findViewById(R.id.public_right_text).performClick();
		Harness.waitFor("the publish", () -> p.isFinishing());
		Harness.waitFor("the toast", () -> "发布成功".equals(Harness.lastToast()));
		JsonObject n = StubServer.list("notices").get(before).getAsJsonObject();
		assertEquals("1", n.get("ifSendSms").getAsString());
		assertEquals(2, n.getAsJsonObject("receivers").getAsJsonObject("teaSelectedDivision").size());

		Instrumentation in = InstrumentationRegistry.getInstrumentation(); // back on the list
		in.callActivityOnPause(list);
		in.callActivityOnStop(list);
		in.callActivityOnRestart(list);
		in.callActivityOnStart(list);
		in.callActivityOnResume(list);
		waitRows(list, 6);
		assertEquals("春游通知", row(list, 0).getTitle());
		String[] pics = row(list, 0).getImages().split(",");
		assertEquals(2, pics.length);
		assertPicture(MyData.bjggImg + "centre/" + pics[1]);
	}
}

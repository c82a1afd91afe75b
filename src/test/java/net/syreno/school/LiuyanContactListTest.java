/*
 * Robolectric tests for the contact list reached from the 留言 screen's 通讯列表 button. Setup logs in
 * as the leader, opens the module and waits until the synced list reads exactly as ALL, so every
 * test starts from that state. The tests then check the pinyin order, the tap that opens a private
 * IM chat, the side bar and the filter, and an incremental sync driven by editing the server's
 * contact records. The helper names() turns the adapter into a list of names that can be compared
 * with the expected string.
 */
package net.syreno.school;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import io.rong.imlib.model.Conversation;
import io.rong.standin.RongCloud;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import net.syreno.Harness;
import net.syreno.leader.R;
import net.syreno.orm.Contact;
import net.syreno.sortlistview.SideBar;
import net.syreno.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The contact list synced from the server, sorted by pinyin; side bar, filter, a tap opens a private chat. */
@RunWith(RobolectricTestRunner.class)
public class LiuyanContactListTest {
	/**
	 * The nine names in their pinyin order, written as List.toString() renders them so that
	 * names(list).toString() can be compared directly.
	 */
	static final String ALL = "[陈晓明, 郭佳怡, 李芳, 刘思雨, 马俊杰, 王建国, 吴欣怡, 张伟, 赵敏]";
	private LiuyanActivity liuyan;
	private LiuyanContactListActivity contacts;
	private ListView list;

	@Before
	public void openContacts() {
		Harness.start();
		// The login must come before openModule, because the module is opened from the main screen
		// that login returns.
		liuyan = Harness.openModule(Harness.login(Harness.LEADER, Harness.PASSWORD), "留言");
		openFromLiuyan(ALL);
	}

	/** Taps 通讯列表 and waits until the server sync, posted 500 ms after onStart, shows the names expected. */
	private void openFromLiuyan(final String expected) {
		liuyan.findViewById(R.id.public_right_text).performClick();
		contacts = Harness.open(Harness.nextStarted(liuyan));
		list = (ListView) contacts.findViewById(R.id.contact_listview);
		// Moving the main looper's clock forward 500 ms is what lets the delayed sync post run.
		// Without it, the wait below would poll a list that never fills.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		Harness.waitFor("the synced contacts " + expected, new Callable<Boolean>() {
			public Boolean call() {
				// The whole rendered list is compared on each poll, so the wait ends only when
				// both the names and their order match.
				return names(list).toString().equals(expected);
			}
		});
	}

	/**
	 * Reads the adapter in its own order and casts each item to Contact. A row that is not a
	 * Contact throws ClassCastException and fails the test.
	 */
	static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((Contact) list.getAdapter().getItem(i)).getName());
		}
		return names;
	}

	@Test
	public void listsTheSchoolsContactsByPinyinAndATapOpensAPrivateChat() {
		assertEquals(ALL, names(list).toString());
		// Position 5 is the sixth name in ALL (index 0 to 5), so the chat should open for that
		// contact's id.
		list.performItemClick(null, 5, 5);
		RongCloud.Opened chat = RongCloud.lastOpened();
		assertEquals(Conversation.ConversationType.PRIVATE, chat.type);
		assertEquals("T001", chat.targetId);
		assertEquals("王建国", chat.title);
	}

	@Test
	public void theSideBarJumpsToALetterAndTheFilterNarrowsByNameOrPinyin() {
		SideBar bar = (SideBar) contacts.findViewById(R.id.sidrbar);
		long t = SystemClock.uptimeMillis();
		// 6.5/27 of the bar's height is the middle of slot 6 (counting from 0) out of 27 equal
		// slots. Touching the centre keeps rounding from landing on a neighbouring letter.
		float y = bar.getHeight() * 6.5f / 27; // "G"
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
		// The dialog TextView shows the touched letter while the finger is down.
		assertEquals("G", ((TextView) contacts.findViewById(R.id.dialog)).getText().toString());
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, y, 0));
		Harness.idle();
		// The list jumps to the first name under G, which is at index 1 of ALL.
		assertEquals(1, list.getFirstVisiblePosition());

		EditText filter = (EditText) contacts.findViewById(R.id.filter_edit);
		// Upper-case "ZH" matches the two names whose pinyin begins with zh, so the pinyin match
		// ignores case.
		filter.setText("ZH");
		assertEquals("[张伟, 赵敏]", names(list).toString());
		filter.setText("liu");
		assertEquals("[刘思雨]", names(list).toString());
		filter.setText("芳");
		assertEquals("[李芳]", names(list).toString());
		// Item positions now refer to the filtered list: position 0 is the only match, and its
		// chat opens with that contact's id.
		list.performItemClick(null, 0, 0);
		assertEquals("T002", RongCloud.lastOpened().targetId);
		filter.setText("");
		// An empty filter brings back all nine contacts.
		assertEquals(9, list.getAdapter().getCount());
	}

	@Test
	public void aLaterSyncBringsOnlyWhatChangedSinceTheLastOne() throws Exception {
		Thread.sleep(1100); // the server changes after the second the app has marked
		// The new record is a deep copy, so changing its id, name and time leaves the T003 record
		// untouched.
		JsonObject added = StubServer.find("contacts", "stuId", "T003").deepCopy();
		added.addProperty("stuId", "T009");
		added.addProperty("name", "欧阳娜");
		added.addProperty("updateTime", StubServer.now());
		JsonObject left = StubServer.find("contacts", "stuId", "T004");
		// The old status and time are saved so that the finally block can restore the shared
		// server records for later tests.
		String[] before = {StubServer.str(left, "status"), StubServer.str(left, "updateTime")};
		StubServer.list("contacts").add(added);
		// Status "1" removes T004 in the next sync. The expected list loses its last name, and the
		// new name sorts between the fifth and sixth.
		left.addProperty("status", "1");
		left.addProperty("updateTime", StubServer.now());
		try {
			openFromLiuyan("[陈晓明, 郭佳怡, 李芳, 刘思雨, 马俊杰, 欧阳娜, 王建国, 吴欣怡, 张伟]");
		} finally {
			// The added record is removed and T004 is restored even when the wait fails.
			StubServer.list("contacts").remove(added);
			left.addProperty("status", before[0]);
			left.addProperty("updateTime", before[1]);
		}
	}
}
